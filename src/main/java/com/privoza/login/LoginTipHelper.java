/*
 * Turns login outcomes into on-screen messages on the current activity. showSuccessTip picks a
 * message from the login action and the user's type and makes sure view work runs on the main
 * thread. Automatic login gets a top banner, and the other cases get a centred text toast built by
 * showToast. Both go through showToastView, which overlays the view on the activity and removes it
 * on the first touch or after 3.5 seconds. showFailTip maps error codes to text shown with
 * ToastView and appends the code pair. Each path that shows something first checks that the
 * current activity exists and is not finishing.
 */
package com.privoza.login;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.ui.widget.ToastView;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.SqLoginError;
import com.privoza.login.ui.widget.AutoLoginToastView;

class LoginTipHelper {

    /**
     * 展示登录成功提示
     * @param loginContext 业务
     * @param userInfo 用户信息
     */
    static void showSuccessTip(LoginContext loginContext, UserInfo userInfo, boolean isRegister) {
        SqLogUtil.d("LoginTipHelper#showSuccessTip " + loginContext + ", " + userInfo + ", register=" + isRegister);
        final String content;
        // Auto login shows its own top banner on the main thread and returns early.
        // The register text applies only to SelfUserInfo, PGS gets no tip, and any other type uses
        // the third-party text.
        if (loginContext.getLoginAction() == LoginContext.LoginAction.AUTO_LOGIN) {
            // Comparing the main looper with this thread's looper tells whether the caller is
            // already on the UI thread; otherwise the banner work is posted there.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                showAutoLoginSuccessTip(userInfo);
            } else {
                ThreadHelper.getInstance().postRunInUiThread(() -> showAutoLoginSuccessTip(userInfo));
            }
            return;
        } else if (userInfo instanceof UserInfo.SelfUserInfo && isRegister) {
            // 注册
            String uid = userInfo.uid;
            content = SqResUtilEx.getStringById(R.string.str_sy37_auto_reg_success, uid);
        } else if (LoginType.GUEST.equals(userInfo.type)) {
            // 游客登陆
            content = SqResUtilEx.getStringById(R.string.str_sy37_auto_login_tourist, userInfo.uid);
        } else if (LoginType.STANDARD.equals(userInfo.type)) {
            // 自营登录
            content = SqResUtilEx.getStringById(R.string.str_sy37_auto_login_success, userInfo.uid);
        } else if (LoginType.PGS.equals(userInfo.type)) {
            // A null content is filtered out by the isEmpty check below.
            content = null;
        } else {
            // 第三方登录成功
            content = SqResUtilEx.getStringById(R.string.str_sy37_auto_login_third_account, userInfo.name(), userInfo.type.capitalize(), userInfo.uid);
        }
        if (!TextUtils.isEmpty(content)) {
            // 显示登录成功的Toast
            if (Looper.getMainLooper() == Looper.myLooper()) {
                showToast(content);
            } else {
                ThreadHelper.getInstance().postRunInUiThread(() -> showToast(content));
            }
        }
    }

    private static void showAutoLoginSuccessTip(UserInfo userInfo) {
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            SqLogUtil.e("无效Activity, 无法显示自动登录提示");
            return;
        }

        final AutoLoginToastView view;
        AutoLoginToastView.Builder builder =
                new AutoLoginToastView.Builder(activity);
        builder.setBackgroundColor(SqResUtilEx.getColorById(R.color.sy37_color_bg_black))
                .setGravity(Gravity.TOP)
                .setVerb(14)
                .setLayout(R.layout.sy37_s_auto_login_layout);
        view = builder.build();
        // Marks the banner as the logged-in state, whereas the countdown layout in
        // AutoLoginViewManager passes false.
        view.setHasLogin(true);
        view.setContent(SqResUtilEx.getStringById(R.string.str_sy37_auto_login_success, userInfo.uid));
        showToastView(activity, view);
    }

    /**
     * 显示居中的Toast
     */
    private static void showToast(final String content) {
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            SqLogUtil.e("Activity无效, 无法显示toast: " + content);
            return;
        }

        AutoLoginToastView.Builder builder =
                new AutoLoginToastView.Builder(activity);
        builder.removeBackgroundColor()
                .addText(content)
                .setGravity(Gravity.CENTER)
                .setVerb(13)
                .setLayout(R.layout.sy37_s_toast_center_layout);

        final AutoLoginToastView toastView = builder.build();
        showToastView(activity, toastView);
    }

    private static void showToastView(Activity activity, AutoLoginToastView view) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Wrapping the toast in a full-screen RelativeLayout gives a touch target over the whole
        // content area, and one removal from the parent takes the overlay down.
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.addContentView(relativeLayout, layoutParams);
        // Returning false removes the overlay on the first touch without consuming the event.
        relativeLayout.setOnTouchListener((v, event) -> {
            if (relativeLayout.getParent() != null && relativeLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
            }
            return false;
        });
        // The parent check turns this delayed removal into a no-op when a touch already removed
        // the overlay, just as the touch path skips removal once the timer has fired.
        ThreadHelper.getInstance().postUiThreadDelayed(() -> {
            if (relativeLayout.getParent() != null && relativeLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
            }
        }, 3500L);
    }

    /**
     * 显示登录失败提示
     * @param e 错误信息
     */
    static void showFailTip(SqLoginError e) {
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            SqLogUtil.e("Activity无效, 无法显示toast: " + e);
            return;
        }

        String content;
        // Every branch tests e for null, so a null error falls through to the generic failure text
        // with no code suffix.
        if (e != null && e.code == SqLoginError.CANCEL) {
            content = SqResUtilEx.getStringById(R.string.str_sy37_login_cancel);
        } else if (e != null && e.code == SqLoginError.API_RESP_ERROR) {
            // The server message is shown with the two codes appended; for example originMsg "x",
            // code 5 and originCode 1001 give "x[5/1001]".
            content = e.originMsg + "[" + e.code + "/" + e.originCode + "]";
        } else if (e != null && e.code == SqLoginError.ERROR_AUTH_WEB_LOAD) {
            content = SqResUtilEx.getStringById(R.string.sy37_str_check_net_error) + "[" + e.code + "/" + e.originCode + "]";
        } else if (e != null && e.code == SqLoginError.ERROR_AUTH_OTHER) {
            // An auth error with no server message returns without showing anything.
            if (!TextUtils.isEmpty(e.originMsg)) {
                content = (e.originMsg + "[" + e.code + "/" + e.originCode + "]");
            } else {
                return;
            }
        } else {
            content = SqResUtilEx.getStringById(R.string.str_sy37_login_failed);
            if (e != null) {
                content += "[" + e.code + "/" + e.originCode + "]";
            }
        }
        ToastView.show(content);
    }
}
