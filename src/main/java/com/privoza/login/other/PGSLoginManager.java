/*
 * Runs PGS sign-in and account binding through an ILogin plugin looked up under "pgs". When no
 * plugin is found, login reports notSupport and checkBindAndBindPGS returns early. login gets a
 * token from the plugin, posts it through PGSHttpHelper.pgsLogin, and reports either a PgsUserInfo
 * or an SqLoginError to the ILoginListener. checkBindAndBindPGS runs a separate chain: it gets a
 * plugin token and asks the server about the binding. It then binds silently, does nothing, or
 * asks through a dialog before overriding another account's binding. Checking and binding each
 * call the plugin login again for a fresh token, and failures in this chain are only logged.
 */
package com.privoza.login.other;

import android.app.Activity;
import android.app.DialogFragment;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.ClientError;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.error.RequestException;
import com.cyrelia.common.net.sq.ServerState;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.ui.dialog.TipDialog;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.SqLoginError;
import com.cyrelia.login.base.ILogin;
import com.cyrelia.plugin.PluginManager;
import com.privoza.login.R;
import com.privoza.login.base.ILoginListener;

/**
 * PGS登录管理类
 */
@SuppressWarnings("WeakerAccess")
public class PGSLoginManager {
    static final String TAG = "【Login PGS】";
    /**
     * This is null when no plugin is registered. checkBind and bind dereference it unchecked, so
     * they must only be reached after an isEnable check, as checkBindAndBindPGS does.
     */
    private final ILogin mLogin;

    public PGSLoginManager() {
        mLogin = PluginManager.getInstance().getPlugin(ILogin.class, "pgs");
        if (mLogin == null) {
            SqLogUtil.w(TAG + "不支持PGS登录");
        }
    }

    public boolean isEnable() {
        return mLogin != null;
    }

    /**
     * PGS登录逻辑
     */
    public void login(final Activity act, final LoginContext ctx, final ILoginListener listener) {
        if (!isEnable()) {
            listener.onFail(ctx, LoginType.PGS, SqLoginError.notSupport(LoginType.PGS));
            return;
        }
        // 标记已尝试PGS登录
        ctx.setHasTryPgs(true);
        // 执行PGS登录
        mLogin.login(act, new ILogin.LoginCallback() {

            @Override
            public void onSuccess(String accessToken, String refreshToken, String token) {
                // Only the third argument goes to the server; accessToken and refreshToken are
                // dropped.
                oauthLogin(ctx, token, listener);
            }

            @Override
            public void onCancel(String clientId) {
                listener.onFail(ctx, LoginType.PGS, new SqLoginError(SqLoginError.CANCEL, "cancel"));
            }

            @Override
            public void onError(String clientId, int code, String msg) {
                // The plugin's error code is kept, and its message fills both text slots of the
                // ERROR_THIRD error.
                listener.onFail(ctx, LoginType.PGS,
                        new SqLoginError(SqLoginError.ERROR_THIRD, msg, code, msg));
            }
        });
    }

    /**
     * 登录鉴权逻辑
     *
     * @param ctx      上下文
     * @param token    token
     * @param listener 监听
     */
    private void oauthLogin(final LoginContext ctx, String token, final ILoginListener listener) {
        PGSHttpHelper.pgsLogin(token, new SqHttpCallback<PGSLoginData>() {
            @Override
            public void onSuccess(PGSLoginData data) {
                // The guest limit is stored before the success check, so it is applied even when
                // login then fails as unbound.
                UserInfoManager.getInstance().setGuestLimitType(data.guestLimit);
                // Success needs uid >= 0, so 0 passes, unlike OAuthData.isValid. It also needs a
                // non-empty token and should_login false. For example, uid 5 with a token but
                // should_login true falls through to the unbound failure.
                if (data.uid >= 0 && !TextUtils.isEmpty(data.token) && !data.shouldLogin) {
                    // The numeric uid becomes a string, and the login type comes from the server's
                    // login_type through LoginType.get.
                    UserInfo.PgsUserInfo userInfo = new UserInfo.PgsUserInfo(
                            String.valueOf(data.uid),
                            data.token, data.loginType());
                    userInfo.uname = data.uname;
                    userInfo.nickname = data.nickname;

                    listener.onSuccess(ctx, userInfo, false);
                } else {
                    SqLogUtil.w(TAG + "pgs未绑定, 登录失败");
                    listener.onFail(ctx, LoginType.PGS,
                            new SqLoginError(SqLoginError.ERROR_PGS_UNBIND, "pgs not bind"));
                }
            }

            @Override
            public void onSeverError(int code, String msg) {
                // Banned accounts fail without a crash report. Every other server code is reported
                // to BuglessAction and mapped to API_RESP_ERROR.
                if (ServerState.isAccountBanned(code)) {
                    listener.onFail(ctx, LoginType.PGS, SqLoginError.httpRespError(
                            SqLoginError.ACCOUNT_BANNED, code, msg));
                } else {
                    BuglessAction.reportCatchException(new RequestException(),
                            wrapStr(code, msg), BuglessActionType.LOGIN);
                    listener.onFail(ctx, LoginType.PGS, SqLoginError.httpRespError(
                            SqLoginError.API_RESP_ERROR, code, msg));
                }
            }

            @Override
            public void onRequestError(int i, String s, VolleyError volleyError) {
                // Transport failures are reported as well and mapped to API_REQ_ERROR with the
                // VolleyError attached.
                BuglessAction.reportCatchException(volleyError, s, BuglessActionType.LOGIN);
                listener.onFail(ctx, LoginType.PGS,
                        SqLoginError.httpReqError(SqLoginError.API_REQ_ERROR, volleyError));
            }
        });
    }

    /**
     * A plugin failure or cancel becomes onRequestError with code -1 and a ClientError, so the
     * caller handles it on the same path as a network failure.
     */
    private void checkBind(final Activity activity, final SqHttpCallback<PGSCheckBindData> callback) {
        SqLogUtil.d(TAG + "检查绑定");
        mLogin.login(activity, new IPGSLoginTokenListener() {
            @Override
            void onFail(String msg) {
                callback.onRequestError(-1, msg, new ClientError());
            }

            @Override
            void onSuccess(String token) {
                PGSHttpHelper.pgsCheckBind(token, callback);
            }
        });
    }

    /**
     * Works the same way as checkBind, but the server call carries the login type passed in, which
     * bindPGS takes from the current user.
     */
    private void bind(final Activity activity, final LoginType loginType,
                      final SqHttpCallback<PGSBindData> callback) {
        SqLogUtil.d(TAG + "绑定");
        mLogin.login(activity, new IPGSLoginTokenListener() {
            @Override
            void onFail(String msg) {
                callback.onRequestError(-1, msg, new ClientError());
            }

            @Override
            void onSuccess(String token) {
                PGSHttpHelper.pgsBind(loginType, token, callback);
            }
        });
    }

    /**
     * Needs a live activity from SqAtyRef for the plugin login. If it is null or finishing, the
     * whole check is skipped after a log line.
     */
    public void checkBindAndBindPGS(final UserInfo userInfo) {
        if (!isEnable()) {
            return;
        }

        SqLogUtil.i(TAG + "pgs - 尝试绑定" + userInfo);
        // 检查绑定
        final Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            SqLogUtil.e(TAG + "无效Activity, 无法检查pgs绑定");
            return;
        }
        checkBind(activity, new SqHttpCallback<PGSCheckBindData>() {

            @Override
            public void onSuccess(PGSCheckBindData bindData) {
                // The server's two flags decide the next step. If the check fails, the callbacks
                // below only log, so no binding is attempted.
                showPGSBind(activity, userInfo, bindData.isBind, bindData.isSelf);
            }

            @Override
            public void onSeverError(int code, String msg) {
                SqLogUtil.w(TAG + "pgs - 检查绑定接口异常, " + wrapStr(code, msg));
            }

            @Override
            public void onRequestError(int i, String s, VolleyError volleyError) {
                SqLogUtil.w(TAG + "pgs - 检查绑定异常, " + s);
            }
        });
    }

    /**
     * Adapts ILogin.LoginCallback to two callbacks. Success keeps only the token, cancel becomes
     * onFail with a fixed message, and errors drop the code and pass only the message.
     */
    private abstract static class IPGSLoginTokenListener implements ILogin.LoginCallback {
        @Override
        public void onSuccess(String accessToken, String refreshToken, String token) {
            onSuccess(token);
        }

        @Override
        public void onCancel(String clientId) {
            onFail("取消");
        }

        @Override
        public void onError(String clientId, int code, String msg) {
            onFail(msg);
        }

        abstract void onFail(String msg);

        abstract void onSuccess(String token);
    }

    /**
     * The cases, traced: isBind false binds at once whatever isSelf is. isBind true with isSelf
     * true does nothing. isBind true with isSelf false shows the confirmation dialog.
     */
    private void showPGSBind(final Activity activity, final UserInfo userInfo,
                             boolean isBind, boolean isSelf) {
        // 未绑定, 直接静默绑定
        if (!isBind) {
            SqLogUtil.i(TAG + "pgs - 未绑定, 静默绑定");
            bindPGS(userInfo);
            return;
        }

        // 已经绑定自己, 不做任何操作
        if (isSelf) {
            SqLogUtil.w(TAG + "pgs - 已经绑定自己, 忽略");
            return;
        }

        // 绑定别人, 弹框询问是否覆盖绑定
        SqLogUtil.d(TAG + "pgs - 弹窗提示是否覆盖绑定");
        // The confirm button starts the bind and then dismisses the dialog, while cancel only
        // dismisses it. dismissAllowingStateLoss lets the dismissal go through even after the
        // activity's state was saved.
        TipDialog.showTipDialog(activity,
                SqResUtilEx.getStringById(R.string.str_sy37_pgs_bind_title),
                SqResUtilEx.getStringById(R.string.str_sy37_pgs_bind_text),
                SqResUtilEx.getStringById(R.string.str_sy37_pgs_bind_cancel),
                SqResUtilEx.getStringById(R.string.str_sy37_pgs_bind_sure),
                new TipDialog.TipButtonListener() {
                    @Override
                    public void onSureButtonClick(DialogFragment d) {
                        SqLogUtil.d(TAG + "pgs - 点击绑定");
                        bindPGS(userInfo);
                        d.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onCancel(DialogFragment d) {
                        SqLogUtil.w(TAG + "pgs - 点击取消");
                        d.dismissAllowingStateLoss();
                    }
                });
    }

    private void bindPGS(final UserInfo userInfo) {
        // The activity is looked up again rather than reused, so a later click in the dialog is
        // checked against the current activity. A null or finishing activity aborts the bind.
        final Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            SqLogUtil.e(TAG + "无效Activity, 无法绑定pgs");
            return;
        }

        // The bind result is only logged; isFirstBind is not read here.
        bind(activity, userInfo.type, new SqHttpCallback<PGSBindData>() {
            @Override
            public void onSuccess(PGSBindData bindData) {
                SqLogUtil.i(TAG + "pgs - 绑定成功");
            }

            @Override
            public void onSeverError(int code, String msg) {
                SqLogUtil.w(TAG + "pgs - 绑定失败, " + wrapStr(code, msg));
            }

            @Override
            public void onRequestError(int i, String s, VolleyError volleyError) {
                SqLogUtil.e(TAG + "pgs - 绑定失败, " + s);
            }
        });
    }

    /**
     * PGS登录接口返回数据
     */
    public static class PGSLoginData {

        /**
         * The raw login_type string is kept private and read only through loginType(), which maps
         * it with LoginType.get.
         */
        @SerializedName("login_type")
        private String loginType;
        @SerializedName("guest_limit")
        public int guestLimit;
        /**
         * A true value forces the unbound failure in oauthLogin even when uid and token are
         * present.
         */
        @SerializedName("should_login")
        public boolean shouldLogin;
        public long uid;
        public String uname;
        public String nickname;
        public String token;

        public LoginType loginType() {
            return LoginType.get(loginType);
        }

        @Override
        public String toString() {
            return ("loginType=" + loginType)
                    + ", guestLimit=" + guestLimit + ", shouldLogin=" + shouldLogin
                    + ", uid=" + uid + ", uname=" + uname + ", nickname=" + nickname
                    + ", token=" + token;
        }
    }

    /**
     * is_bind and is_self are the two inputs to showPGSBind's three-way choice.
     */
    public static class PGSCheckBindData {
        @SerializedName("is_bind")
        public boolean isBind;
        @SerializedName("is_self")
        public boolean isSelf;

        @Override
        public String toString() {
            return "isBind=" + isBind + ", isSelf=" + isSelf;
        }
    }

    /**
     * Parsed from the bind reply, but in this code it appears only in toString.
     */
    public static class PGSBindData {
        @SerializedName("is_first_bind")
        public boolean isFirstBind;

        @Override
        public String toString() {
            return "isFirstBind=" + isFirstBind;
        }
    }
}
