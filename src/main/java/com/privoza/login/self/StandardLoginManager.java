/*
 * Logs in, registers, auto-logs-in and unbinds username/password accounts. login and autoLogin
 * both go through loginInternal: login lowercases the name and hashes the password first, while
 * autoLogin reuses the name and hash already stored in a SelfUserInfo. Results of login and
 * register go through a UI wrapper of the caller's listener. A banned-account server code becomes
 * ACCOUNT_BANNED, other server codes become API_RESP_ERROR, and transport failures become
 * API_REQ_ERROR. On success a new SelfUserInfo is handed to the listener; this class does not
 * store it in UserInfoManager.
 */
package com.privoza.login.self;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.error.RequestException;
import com.cyrelia.common.net.sq.ServerState;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.PwdHashUtil;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.SqLoginError;
import com.privoza.login.SqLoginHttpUtil;
import com.privoza.login.base.ILoginListener;
import com.privoza.login.base.IUnBindListener;
import com.privoza.login.data.AccountHistoryBean;

public class StandardLoginManager {

    private static final String TAG = "【Login Standard】";

    /**
     * 自营用户名密码登录
     *
     * @param context  上下文，每次从开始登录的地方传入，后续回调时传回
     * @param uname    用户名，不能为null
     * @param pwd      密码，不能为null
     * @param listener 登录结果回调
     */
    public void login(final LoginContext context, final String uname,
                      final String pwd, final ILoginListener listener) {
        // Only null is rejected here; empty strings are still sent to the server. This early
        // failure goes to the unwrapped listener.
        if (uname == null || pwd == null) {
            listener.onFail(context, LoginType.STANDARD,
                    new SqLoginError(SqLoginError.ERROR_UNAME_PWD, "uname or pwd empty"));
            return;
        }

        // The lowercased name is both sent and used as the hash salt, so "Alice" and "alice" reach
        // the same account. This matches SelfAccountManager's hashing.
        loginInternal(context, uname.toLowerCase(), PwdHashUtil.getHashPwd(uname.toLowerCase(), pwd), listener);
    }

    /**
     * The name argument receives the lowercased user name from login, or the stored name from
     * autoLogin. The password argument is always an already-computed hash.
     */
    private void loginInternal(final LoginContext ctx, final String hashUname,
                               final String hashPwd, final ILoginListener listener) {
        // Marks the context as a login rather than a registration before the request starts.
        ctx.setRegisterAction(false);

        SqLogUtil.d(TAG + "调用自营登录, " + ctx);

        // Wrapped once; every outcome of the request goes through this wrapper.
        final ILoginListener uiListener = ILoginListener.UILoginListener.wrap(listener);

        LoginHttpHelper.login(hashUname, hashPwd, new SqHttpCallback<LoginHttpHelper.LoginData>() {
            @Override
            public void onSuccess(LoginHttpHelper.LoginData data) {
                // Stores the locally computed hash, so autoLogin can sign in again later without
                // the plain password. The uname comes from the server's response.
                UserInfo.SelfUserInfo userInfo
                        = new UserInfo.SelfUserInfo(data.uid, data.token, data.uname, hashPwd);

                // The firstLogin flag from the server is passed through unchanged.
                uiListener.onSuccess(ctx, userInfo, data.firstLogin);
            }

            @Override
            public void onSeverError(int code, String msg) {
                // The ban check runs first and returns, so banned accounts are not reported as
                // exceptions and get their own error code.
                if (ServerState.isAccountBanned(code)) {
                    SqLogUtil.w(TAG + "封禁玩家,提供官网客服入口");
                    uiListener.onFail(ctx, LoginType.STANDARD,
                            SqLoginError.httpRespError(SqLoginError.ACCOUNT_BANNED, code, msg));
                    return;
                }

                // Server errors carry no throwable, so a new RequestException is reported with the
                // code and message as context.
                BuglessAction.reportCatchException(new RequestException(), wrapStr(code, msg), BuglessActionType.LOGIN);

                uiListener.onFail(ctx, LoginType.STANDARD,
                        SqLoginError.httpRespError(SqLoginError.API_RESP_ERROR, code, msg));
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError e) {
                BuglessAction.reportCatchException(e, msg, BuglessActionType.LOGIN);
                uiListener.onFail(ctx, LoginType.STANDARD,
                        SqLoginError.httpReqError(SqLoginError.API_REQ_ERROR, e));
            }
        });
    }

    /**
     * Sets the register flag before the request so the listener can tell a registration from a
     * login. The name is lowercased and used to salt the hash in the same way as login.
     */
    public void register(final LoginContext ctx, final String uname,
                         final String pwd, final ILoginListener listener) {
        ctx.setRegisterAction(true);

        SqLogUtil.d(TAG + "调用自营注册, " + ctx);

        final ILoginListener uiListener = ILoginListener.UILoginListener.wrap(listener);

        final String hashUname = uname.toLowerCase();
        final String hashPwd = PwdHashUtil.getHashPwd(uname.toLowerCase(), pwd);
        LoginHttpHelper.register(hashUname, hashPwd, new SqHttpCallback<LoginHttpHelper.RegisterData>() {
            @Override
            public void onSuccess(final LoginHttpHelper.RegisterData data) {
                // Holds the hash, not the plain password; history below receives the plain
                // password as entered.
                UserInfo.SelfUserInfo userInfo = new UserInfo.SelfUserInfo(data.uid, data.token, data.uname, hashPwd);
                //注册成功，更新自营账号的历史记录，传入的是明文密码
                AccountHistoryBean.insert(uname, pwd);

                // A new registration is always passed as a first login.
                uiListener.onSuccess(ctx, userInfo, true);
            }

            @Override
            public void onSeverError(int code, String msg) {
                // Handled the same way as in loginInternal: a ban is mapped to ACCOUNT_BANNED and
                // not reported as an exception.
                if (ServerState.isAccountBanned(code)) {
                    SqLogUtil.w(TAG + "封禁玩家,提供官网客服入口");
                    uiListener.onFail(ctx, LoginType.STANDARD,
                            SqLoginError.httpRespError(SqLoginError.ACCOUNT_BANNED, code, msg));
                    return;
                }

                SqLogUtil.e(TAG + "其他原因导致注册失败." + msg);
                BuglessAction.reportCatchException(new RequestException(),
                        wrapStr(code, msg), BuglessActionType.ACCOUNT_REG);
                uiListener.onFail(ctx, LoginType.STANDARD,
                        SqLoginError.httpRespError(SqLoginError.API_RESP_ERROR, code, msg));
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError e) {
                BuglessAction.reportCatchException(e, msg, BuglessActionType.ACCOUNT_REG);
                uiListener.onFail(ctx, LoginType.STANDARD,
                        SqLoginError.httpReqError(SqLoginError.API_REQ_ERROR, e));
            }
        });
    }

    /**
     * 自动登录
     *
     * @param context  上下文，每次从开始登录的地方传入，后续回调时传回
     * @param userInfo 用户信息，要和LoginType.STANDARD对应
     * @param listener 登录结果回调
     */
    public void autoLogin(final LoginContext context, final UserInfo userInfo,
                          final ILoginListener listener) {
        // Any info that is not a SelfUserInfo fails with notSupport for its own type, through the
        // unwrapped listener and with no request.
        if (!(userInfo instanceof UserInfo.SelfUserInfo)) {
            listener.onFail(context, userInfo.type, SqLoginError.notSupport(userInfo.type));
            return;
        }

        final UserInfo.SelfUserInfo selfUserInfo = (UserInfo.SelfUserInfo) userInfo;
        // Passes the stored hash straight through without hashing again; hashing an existing hash
        // would produce a value the server does not recognise.
        loginInternal(context, selfUserInfo.uname, selfUserInfo.hashedPwd, listener);
    }

    public void unBind(final IUnBindListener listener) {
        SqLogUtil.d(TAG + "自营解绑");

        final UserInfo currentUser = UserInfoManager.getInstance().getCurrentUser();
        // With no logged-in user, no request is sent and the listener receives NOT_LOGIN with code
        // 1.
        if (null == currentUser) {
            if (null != listener) {
                listener.onFail(SqLoginError.httpRespError(SqLoginError.NOT_LOGIN, 1, "Not Login"));
            }
            return;
        }

        // Sends the literal type "standard" together with the current user's token. The listener
        // may be null, so each outcome checks it.
        SqLoginHttpUtil.unBind("standard", currentUser.token, new SqHttpCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (null != listener) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onSeverError(int code, String msg) {
                if (null != listener) {
                    listener.onFail(
                            SqLoginError.httpRespError(SqLoginError.API_RESP_ERROR, code, msg));
                }
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError e) {
                if (null != listener) {
                    listener.onFail(SqLoginError.httpReqError(SqLoginError.API_REQ_ERROR, e));
                }
            }
        });
    }

    /**
     * 拼接服务端返回的状态码和信息，用于异常上报
     */
    private static String wrapStr(int code, String msg) {
        // Example: code 500 and msg "busy" give "code=500, msg=busy".
        return "code=" + code + ", msg=" + msg;
    }
}
