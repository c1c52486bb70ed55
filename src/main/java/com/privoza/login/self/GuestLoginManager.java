/*
 * Logs a guest into the account service, registering a new guest first when none is stored on the
 * device. login picks register or loginInternal from the result of GuestAccount.load(), and
 * autoLogin reuses loginInternal with a GuestUserInfo already held in memory. Both network paths
 * wrap the caller's listener, flag the shared LoginContext as a registration or a login before
 * sending, and turn each server or transport outcome into an onSuccess or onFail on that wrapped
 * listener. A banned account is passed on as ACCOUNT_BANNED with no exception report, while other
 * failures are also reported to BuglessAction.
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
import com.cyrelia.common.user.GuestAccount;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.SqLoginError;
import com.privoza.login.base.ILoginListener;

/**
 * 游客登陆管理类
 */

public class GuestLoginManager {
    private static final String TAG = "【Login Guest】";

    //游客登录
    public void login(final LoginContext ctx, ILoginListener listener) {
        // A null result means no stored guest, so a fresh guest is registered; otherwise the
        // stored uname and hashedPwd are reused for a plain login.
        GuestAccount guest = GuestAccount.load();
        if (guest == null) {
            SqLogUtil.w(TAG + "本地没有游客信息，注册游客");
            register(ctx, listener);
        } else {
            SqLogUtil.d(TAG + "本地有游客信息，游客登录。" + guest);
            loginInternal(ctx, guest.uname, guest.hashedPwd, listener);
        }
    }

    private void register(final LoginContext ctx, ILoginListener listener) {
        SqLogUtil.d(TAG + "调用游客注册, " + ctx);
        // Set before the request; loginInternal sets it back to false, so the flag on ctx follows
        // the most recent call made with it.
        ctx.setRegisterAction(true);
        final ILoginListener reportListener = ILoginListener.UILoginListener.wrap(listener);
        LoginHttpHelper.registerGuest(new SqHttpCallback<LoginHttpHelper.RegisterGuestData>() {
            @Override
            public void onSuccess(LoginHttpHelper.RegisterGuestData data) {
                // The server returns the generated credentials, including hashedPwd, which the
                // GuestUserInfo keeps for later logins; the first-login argument is always true on
                // this path.
                UserInfo.GuestUserInfo info = new UserInfo.GuestUserInfo(data.uid, data.token, data.uname,
                        data.hashedPwd);
                reportListener.onSuccess(ctx, info, true);
            }

            @Override
            public void onSeverError(int errno, String err) {
                // Banned accounts are passed on as ACCOUNT_BANNED without an exception report;
                // every other server error code is reported under ACCOUNT_REG and becomes
                // API_RESP_ERROR.
                if (ServerState.isAccountBanned(errno)) {
                    SqLogUtil.w(TAG + "封禁玩家,提供官网客服入口");
                    reportListener.onFail(ctx, LoginType.GUEST,
                            SqLoginError.httpRespError(SqLoginError.ACCOUNT_BANNED, errno, err));
                } else {
                    SqLogUtil.e(TAG + "其他原因导致游客注册失败." + err);
                    BuglessAction.reportCatchException(new RequestException(), wrapStr(
                            errno, err), BuglessActionType.ACCOUNT_REG);
                    reportListener.onFail(ctx, LoginType.GUEST,
                            SqLoginError.httpRespError(SqLoginError.API_RESP_ERROR, errno, err));
                }
            }

            @Override
            public void onRequestError(int errno, String err, VolleyError error) {
                // Reached when the request itself fails rather than the server rejecting it; the
                // VolleyError is both reported and wrapped into the API_REQ_ERROR result.
                BuglessAction.reportCatchException(error, err, BuglessActionType.ACCOUNT_REG);
                reportListener.onFail(ctx, LoginType.GUEST,
                        SqLoginError.httpReqError(SqLoginError.API_REQ_ERROR, error));
            }
        });
    }

    /**
     * 游客登陆
     */
    private void loginInternal(final LoginContext ctx, final String uname, final String hashPwd, ILoginListener listener) {
        ctx.setRegisterAction(false);
        SqLogUtil.d(TAG + "调用游客登录, " + ctx);
        final ILoginListener uiListener = ILoginListener.UILoginListener.wrap(listener);
        LoginHttpHelper.login(uname, hashPwd, new SqHttpCallback<LoginHttpHelper.LoginData>() {
            @Override
            public void onSuccess(LoginHttpHelper.LoginData data) {
                // The password hash comes from the caller, not the response, because LoginData
                // carries no password field.
                UserInfo.GuestUserInfo info = new UserInfo.GuestUserInfo(data.uid, data.token, data.uname,
                        hashPwd);
                // Stored before notifying the listener, so the guest limit is already in place
                // when onSuccess runs.
                UserInfoManager.getInstance().setGuestLimitType(data.guestLimit);
                uiListener.onSuccess(ctx, info, data.firstLogin);
            }

            @Override
            public void onSeverError(int errno, String err) {
                if (ServerState.isAccountBanned(errno)) {
                    SqLogUtil.w(TAG + "封禁玩家,提供官网客服入口");
                    uiListener.onFail(ctx, LoginType.GUEST,
                            SqLoginError.httpRespError(SqLoginError.ACCOUNT_BANNED, errno, err));
                } else {
                    // Same split as registration, but non-ban server errors are reported under
                    // LOGIN instead of ACCOUNT_REG.
                    BuglessAction.reportCatchException(new RequestException(), wrapStr(
                            errno, err), BuglessActionType.LOGIN);
                    uiListener.onFail(ctx, LoginType.GUEST,
                            SqLoginError.httpRespError(SqLoginError.API_RESP_ERROR, errno, err));
                }
            }

            @Override
            public void onRequestError(int errno, String err, VolleyError error) {
                BuglessAction.reportCatchException(error, err, BuglessActionType.LOGIN);
                uiListener.onFail(ctx, LoginType.GUEST,
                        SqLoginError.httpReqError(SqLoginError.API_REQ_ERROR, error));
            }
        });
    }

    /**
     * 游客自动登陆
     * 直接使用本地信息即可
     */
    public void autoLogin(final LoginContext ctx, UserInfo user, ILoginListener listener) {
        if (user instanceof UserInfo.GuestUserInfo) {
            UserInfo.GuestUserInfo guest = (UserInfo.GuestUserInfo) user;
            loginInternal(ctx, guest.uname, guest.hashedPwd, listener);
        } else {
            // Any non-guest UserInfo is rejected with a notSupport error carrying its own type;
            // this path calls the unwrapped listener.
            listener.onFail(ctx, user.type, SqLoginError.notSupport(user.type));
        }
    }

}
