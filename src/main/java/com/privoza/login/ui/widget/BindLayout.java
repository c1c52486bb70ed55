/*
 * Shows one row of account-binding information: an icon, a user label, a reward text, a BindButton
 * and a divider line. init inflates the row layout directly into this view. It routes taps on the
 * bind button to one outer listener, passing the whole BindLayout as the source, so a single
 * listener can handle several rows. setData fills the row from a BindModel. It looks up the icon
 * and default label for the model's LoginType in LoginUIResRepo, and forwards the model's state to
 * the button.
 */
package com.privoza.login.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sq.tool.logger.SQLog;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.login.ui.LoginUIRes;
import com.cyrelia.login.ui.LoginUIResRepo;
import com.privoza.login.R;

public class BindLayout extends RelativeLayout {

    private ImageView mIvAccount;
    private TextView mTvUser;
    private TextView mTvReward;
    private BindButton mBindButton;
    private View mLine;
    private OnClickListener mOnBindButtonClickListener;

    /**
     * The shorter constructors chain down to the three-argument one, so init runs exactly once per
     * instance.
     */
    public BindLayout(Context context) {
        this(context, null);
    }

    public BindLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BindLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BindLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setOnBindButtonClickListener(OnClickListener onBindButtonClickListener) {
        mOnBindButtonClickListener = onBindButtonClickListener;
    }

    public void setLineVisibility(boolean visible) {
        // INVISIBLE rather than GONE keeps the line's space, so row height stays the same either
        // way.
        mLine.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    private void init() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.sy37_widget_layout_account_bind, this, true);
        mIvAccount = contentView.findViewById(R.id.page_connect_iv_gp);
        mTvUser = contentView.findViewById(R.id.page_connect_tv_gp_user);
        mTvReward = contentView.findViewById(R.id.page_connect_tv_gp_reward);
        mBindButton = contentView.findViewById(R.id.page_connect_tv_gp_bind);
        mLine = contentView.findViewById(R.id.page_connect_iv_line_h);
        // The listener is read when the tap happens, so it can be set after init; a tap with no
        // listener does nothing.
        mBindButton.setOnClickListener(v -> {
            if (mOnBindButtonClickListener != null) {
                mOnBindButtonClickListener.onClick(BindLayout.this);
            }
        });
    }

    public void setData(BindModel model) {
        // A null model leaves whatever the row last showed.
        if (model == null) {
            return;
        }
        int icon;
        int text;
        LoginUIRes uiRes = LoginUIResRepo.getInstance().get(model.type);
        if(uiRes != null){
            icon = uiRes.bindIcon;
            text = uiRes.bindText;
        } else {
            SQLog.w("无" + model.type + "对应的ui资源, 绑定按钮显示异常");
            // -1 marks a missing resource; the checks below treat it as "show nothing".
            icon = -1;
            text = -1;
        }

        if (icon != -1) {
            mIvAccount.setImageResource(icon);
        } else {
            mIvAccount.setImageDrawable(null);
        }
        // Label precedence is the model's name, then the login type's default text, then an empty
        // string.
        if (!TextUtils.isEmpty(model.name)) {
            mTvUser.setText(model.name);
        } else if (text != -1) {
            mTvUser.setText(SqResUtilEx.getStringById(text));
        } else {
            mTvUser.setText("");
        }
        mTvReward.setText(model.reward);
        // BindButton.setState handles thread switching, so setData's button update is safe off the
        // UI thread, though the other views are set directly.
        mBindButton.setState(model.state);

    }

    /**
     * Only type is final; name, state and reward can be changed after construction. reward stays
     * null unless assigned.
     */
    public static class BindModel {
        public final LoginType type;
        public String name;
        public int state;
        public String reward;

        public BindModel(LoginType type, String name, int state) {
            this.type = type;
            this.name = name;
            this.state = state;
        }

        @Override
        public String toString() {
            // For example, state 1 renders as "<type>(<name>), state=1".
            return type + "(" + name + "), " + "state=" + state;
        }
    }
}
