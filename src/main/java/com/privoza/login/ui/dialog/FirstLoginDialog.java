/*
 * Shows a full-screen first-login dialog with one button per available login type and routes each
 * tap to the matching login flow. onViewCreated wires the close, customer-service and push-consent
 * controls, then initLoginLayout asks SqLoginManager for the login types and adds a button for
 * each one that createLoginButton can build. Tapping the standard type replaces this dialog with
 * AccountLoginDialog, while any other type starts SqLoginManager's login for that type. onStart
 * makes the window transparent and full screen with the system UI hidden, and onKey turns a back
 * press into an exit-game prompt instead of closing the dialog.
 */
package com.privoza.login.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.customer.CustomerWebOpener;
import com.cyrelia.common.data.bean.SqPushProtocolBean;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.ui.dialog.BaseDialogFragment;
import com.cyrelia.common.ui.dialog.ExitGameDialog;
import com.cyrelia.common.util.PreventRepeatedClick;
import com.cyrelia.common.util.StatusBarUtil;
import com.privoza.login.R;
import com.privoza.login.SqLoginManager;
import com.privoza.login.ui.widget.FlowLayout;
import com.privoza.login.ui.widget.LoginButton;

import java.util.List;

public class FirstLoginDialog extends BaseDialogFragment {

    private FlowLayout mFlowLayout;
    private View mPushCbx;
    private boolean mHasClickPushCbx;
    /**
     * Holds the last exit prompt so that another back press while it is visible does not stack a
     * second one.
     */
    private ExitGameDialog exitGameDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sy37_dialog_first_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFlowLayout = view.findViewById(R.id.first_login_buttonLayout);
        view.findViewById(R.id.first_login_close).setOnClickListener(
                view1 -> dismissAllowingStateLoss());
        View csLayout = view.findViewById(R.id.customer_service_layout);
        TextView titleTv = view.findViewById(R.id.first_login_tv_title);
        View officialLogoIv = view.findViewById(R.id.first_login_logo);
        csLayout.setOnClickListener(v -> openCustomServices());
        // Without standard login, the logo and customer-service entry are made INVISIBLE rather
        // than GONE, so they keep their space, and the title is set to 20sp.
        if (!SqLoginManager.isStandardEnabled()) {
            officialLogoIv.setVisibility(View.INVISIBLE);
            titleTv.setTextSize(20.0f);
            csLayout.setVisibility(View.INVISIBLE);
        }

        View pushSpan = view.findViewById(R.id.first_login_push_span);
        SqPushProtocolBean pushProtocolBean = SqPushProtocolBean.getInstance();
        if (pushProtocolBean.needShow()) {
            EventReporter.getInstance().report("push_check_show");
            pushSpan.setVisibility(View.VISIBLE);
        } else {
            pushSpan.setVisibility(View.GONE);
        }
        mPushCbx = view.findViewById(R.id.first_login_push_cbx);

        // The box starts in the protocol's default state whether or not the span holding it is
        // shown.
        mPushCbx.setSelected(pushProtocolBean.isDefaultSelected());
        mPushCbx.setOnClickListener(v -> {
            pushProtocolBean.setUserClicked(true);
            // The recorded choice is the inverse of the state read before the toggle below, e.g. a
            // selected box records false, reports push_check_cancel and then clears its selection.
            pushProtocolBean.setUserSelected(!v.isSelected());
            if (v.isSelected()) {
                EventReporter.getInstance().reportBtnClick("push_check_cancel");
                v.setSelected(false);

            } else {
                EventReporter.getInstance().reportBtnClick("push_check_agree");
                v.setSelected(true);

            }
        });

        Context context = view.getContext();
        initLoginLayout(context);
    }

    private void initLoginLayout(Context context) {
        List<LoginType> loginTypeList = SqLoginManager.getLoginTypeList();

        int width = getDimenById(R.dimen.sy37_first_login_layout_btn_width);
        int height = getDimenById(R.dimen.sy37_first_login_layout_btn_height);

        // One params object is shared by every button, so all buttons get the same width and
        // height from the dimen resources.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.END_OF);

        for (final LoginType type : loginTypeList) {
            final LoginButton lb = createLoginButton(context, type);
            // A null button, for UNKNOWN or a type that set rejects, is skipped and gets no
            // listener.
            if (lb != null) {
                mFlowLayout.addView(lb, params);
                lb.setOnClickListener(v -> onClickLogin(v, type));
            }
        }
    }

    private void openCustomServices() {
        if (!PreventRepeatedClick.isFastDoubleClick(R.id.customer_service_layout)) {
            EventReporter.getInstance().reportBtnClick("first_cs");
            CustomerWebOpener.openWithCustomTab(getActivity(), UrlSqPlatform.CUSTOMER_SERVICE_BAN, false);
        }
    }

    private void onClickLogin(View v, LoginType type) {
        // The debounce key is the view's hash code, so each login button is throttled on its own;
        // the customer-service entry uses its view id as its key instead.
        if (PreventRepeatedClick.isFastDoubleClick(String.valueOf(v.hashCode()))) {
            SqLogUtil.w("连续点击" + v + ", 忽略点击");
            return;
        }
        if (LoginType.STANDARD.equals(type)) {
            EventReporter.getInstance().reportBtnClick("first_loginpage_official");
            showStandardLoginDialog();
        } else {
            // Non-standard types report an event named from the type's capitalize() result and
            // start login with a null second argument.
            EventReporter.getInstance().reportBtnClick("first_loginpage_" + type.capitalize());
            SqLoginManager.getInstance().login(type, null);
        }
    }

    private void showStandardLoginDialog() {
        try {
            // The new dialog is shown before this one is dismissed; if showing throws
            // IllegalArgumentException, the dismiss is skipped and this dialog stays open.
            showOtherDialogFragment(new AccountLoginDialog());
            dismissAllowingStateLoss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog and getWindow can return null, in which case the window is left as it is.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                StatusBarUtil.hideSystemUI(window);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // 设置窗口大小为全屏
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                 ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventReporter.getInstance().reportPageShow("初次登陆页面");
    }

    /**
     * 拦截返回键，弹出退出游戏的提示弹窗
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Acting only on ACTION_UP means one press, down plus up, shows at most one prompt.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                //只执行一次
                if (exitGameDialog == null || !exitGameDialog.isVisible()) {
                    //显示提示游戏弹窗
                    exitGameDialog = ExitGameDialog.newInstance(getStringById(R.string.str_sy37_exit_tip));
                    exitGameDialog.setCancelable(true);
                    showOtherDialogFragment(exitGameDialog);
                }
            }
            // Both the down and up events of back are consumed, so back never closes this dialog
            // directly.
            return true;
        } else {
            // Other keys return false and keep their default handling.
            return false;
        }
    }

    private LoginButton createLoginButton(Context context, LoginType loginType) {
        if (LoginType.UNKNOWN.equals(loginType)) {
            // UNKNOWN 不显示按钮
            return null;
        }

        final LoginButton loginButton = new LoginButton(context);
        loginButton.setBackgroundResource(R.drawable.sy37_selector_bg_login_btn);
        // set reports whether the button could be set up for this type; false drops the button so
        // no empty entry is added.
        boolean b = loginButton.set(loginType,
                                    R.dimen.sy37_first_login_layout_text_left_padding,
                                    R.dimen.sy37_first_login_layout_icon_left_padding);
        return b ? loginButton : null;
    }

}
