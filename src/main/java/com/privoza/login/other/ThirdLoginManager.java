/*
 * Signs a user in through a third-party provider (Google, Facebook, or a plugin implementation
 * looked up by the login type's name), then trades the provider token with the server through
 * OAuthLoginHelper for a ThirdUserInfo. The provider is wrapped in one ThirdLoginEx built and
 * initialised with the application context in the constructor, and every later call delegates to
 * it. On their success paths, login, changeAccount and autoLogin each hand a token to oauthLogin.
 * loginAndBind and unBind instead run the provider's account switch and post the fresh token to
 * the bind or unbind endpoint, updating UserInfoManager's bind records only after the server
 * accepts. Callers must forward onActivityResult so provider flows that return through an Activity
 * result can finish.
 */
package com.privoza.login.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.base.SqError;
import com.cyrelia.common.data.bean.SqThirdLoginPassBean;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.error.RequestException;
import com.cyrelia.common.net.sq.ServerState;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.SqLoginError;
import com.cyrelia.login.base.FakeLogin;
import com.cyrelia.login.base.ILogin;
import com.cyrelia.login.base.LoginInfoCache;
import com.cyrelia.login.base.ThirdLoginEx;
import com.cyrelia.login.facebook.FacebookLogin;
import com.cyrelia.login.google.GooglePlayLogin;
import com.cyrelia.plugin.PluginManager;
import com.privoza.login.SqLoginHttpUtil;
import com.privoza.login.base.IBindListener;
import com.privoza.login.base.ILoginListener;
import com.privoza.login.base.IUnBindListener;

/**
 * 三方登录管理器
 *
 */
public class ThirdLoginManager {

    /**
     * Prefix for every log line here, followed by the login type so logs from several managers can
     * be told apart.
     */
    private static final String TAG = "【Login M】";

    /**
     * Fixed for the manager's lifetime; it is used for logging, for error reports, as the name
     * sent to the bind and unbind endpoints, and in the user records built on success.
     */
    private final LoginType mLoginType;
    /**
     * Single wrapper around the concrete provider; every sign-in, token and result call goes
     * through it.
     */
    private final ThirdLoginEx mLogin;

    /**
     * The wrapper is initialised here, before any login call, so a manager is ready to use as soon
     * as it is constructed.
     */
    public ThirdLoginManager(Context appCtx, LoginType pLoginType) {
        mLoginType = pLoginType;
        ILogin loginImpl = createLogin(pLoginType);
        mLogin = new ThirdLoginEx(pLoginType, loginImpl);
        mLogin.init(appCtx);
    }

    /**
     * Never returns null: when no implementation is available or its construction throws, a
     * FakeLogin of the same type stands in, so callers need no null checks on mLogin.
     */
    private ILogin createLogin(LoginType loginType) {
        try {
            if (LoginType.GOOGLE.equals(loginType)) {
                // Google账号
                return new GooglePlayLogin();
            } else if (LoginType.FACEBOOK.equals(loginType)) {
                // Facebook账号
                return new FacebookLogin();
            } else {
                // 提供给插件的登录接口
                ILogin plugin = PluginManager.getInstance()
                        .getPlugin(
                                ILogin.class, loginType.name
                        );

                // A missing plugin is both logged and reported as a caught exception tagged with
                // the type name, then replaced by FakeLogin instead of failing construction.
                if (plugin == null) {
                    SqLogUtil.e(TAG + "插件不支持登录类型 " + loginType.name);
                    BuglessAction.reportCatchException(
                            new UnsupportedOperationException("插件不支持登录类型")
                            , loginType.name
                            , BuglessActionType.DEV_CATCH
                    );
                    return new FakeLogin(loginType);
                } else {
                    return plugin;
                }
            }
        } catch (Throwable e) {
            // Catching Throwable also covers Errors such as a missing class while building a
            // provider, which would otherwise escape the constructor.
            SqLogUtil.w(TAG + "创建实例异常, 使用FakeLogin替代" + loginType);
            return new FakeLogin(loginType);
        }
    }

    /**
     * 登录
     */
    public void login(Activity pActivity, final LoginContext ctx, ILoginListener listener) {
        SqLogUtil.d(TAG + mLoginType + "登录");

        // The wrapped listener receives every outcome below, including the cached-token shortcut,
        // so callers see one listener type whichever path is taken.
        final ILoginListener uiListener = ILoginListener.UILoginListener.wrap(listener);

        // Fallback path: when this type is enabled in SqThirdLoginPassBean and a cached token
        // exists, the provider UI is skipped and the cached token goes straight to the server.
        // With no cached token, control falls through to the interactive login.
        if (SqThirdLoginPassBean.getInstance().isEnable(mLoginType)) {
            // 本地缓存的登录token信息
            LoginInfoCache cacheToken = this.mLogin.getCacheToken();
            if (cacheToken != null) {
                SqLogUtil.i(TAG + mLoginType + "登录降级, 使用本地token登录");
                oauthLogin(ctx, cacheToken.token, uiListener);
                return;
            }
        }

        // Only thirdToken is used from a successful sign-in; channel and openid are ignored on
        // this path.
        this.mLogin.login(pActivity, new ILogin.LoginCallback() {
            @Override
            public void onSuccess(String channel, String openid, String thirdToken) {
                oauthLogin(ctx, thirdToken, uiListener);
            }

            @Override
            public void onCancel(String channel) {
                // A cancelled provider flow becomes a CANCEL error, so callers get onFail rather
                // than a separate cancel callback.
                uiListener.onFail(ctx, mLoginType,
                        new SqLoginError(SqLoginError.CANCEL, "cancel"));
            }

            @Override
            public void onError(String channel, int errCode, String errMsg) {
                // The provider message fills both text slots and its code is kept, so the original
                // provider failure can still be traced from the SqLoginError.
                uiListener.onFail(ctx, mLoginType,
                        new SqLoginError(SqLoginError.ERROR_THIRD, errMsg, errCode, errMsg));
            }
        });
    }

    /**
     * Same flow as login, including the cached-token shortcut, but the provider is asked to switch
     * accounts instead of signing in.
     */
    public void changeAccount(Activity pActivity, final LoginContext ctx,
                              final ILoginListener listener) {

        SqLogUtil.d(TAG + mLoginType + "切换账号");

        final ILoginListener uiListener = ILoginListener.UILoginListener.wrap(listener);

        if (SqThirdLoginPassBean.getInstance().isEnable(mLoginType)) {
            // 本地缓存的登录token信息
            LoginInfoCache cacheToken = this.mLogin.getCacheToken();
            if (cacheToken != null) {
                SqLogUtil.i(TAG + mLoginType + "登录降级, 使用本地token切换账号");
                oauthLogin(ctx, cacheToken.token, uiListener);
                return;
            }
        }

        // As in login, success sends only the provider token on to the server exchange.
        this.mLogin.changeAccount(pActivity, new ILogin.LoginCallback() {
            @Override
            public void onSuccess(String channel, String openid, String thirdToken) {
                oauthLogin(ctx, thirdToken, uiListener);
            }

            @Override
            public void onCancel(String channel) {
                uiListener.onFail(ctx, mLoginType,
                        new SqLoginError(SqLoginError.CANCEL, "cancel"));
            }

            @Override
            public void onError(String channel, int errCode, String errMsg) {
                uiListener.onFail(ctx, mLoginType,
                        new SqLoginError(SqLoginError.ERROR_THIRD, errMsg, errCode, errMsg));
            }
        });
    }

    /**
     * Shared last step for login, changeAccount and autoLogin: success or failure reaches the
     * listener only after the server replies.
     */
    private void oauthLogin(final LoginContext ctx, String thirdToken,
                            final ILoginListener loginListener) {

        OAuthLoginHelper.oauthLogin(mLoginType, thirdToken,
                new SqHttpCallback<OAuthLoginHelper.OAuthData>() {
                    @Override
                    public void onSuccess(OAuthLoginHelper.OAuthData pOAuthData) {
                        // The server uid is turned into text with String.valueOf, so a uid of
                        // 12345 is stored as "12345" whatever type the field has.
                        UserInfo.ThirdUserInfo thirdUserInfo = new UserInfo.ThirdUserInfo(
                                mLoginType,
                                String.valueOf(pOAuthData.uid),
                                pOAuthData.token
                        );
                        thirdUserInfo.nickname = pOAuthData.nickname;
                        thirdUserInfo.avatar = pOAuthData.avatar;

                        // The server's firstLogin flag is passed through untouched, so the
                        // listener can tell a newly created account from a returning one.
                        loginListener.onSuccess(ctx, thirdUserInfo, pOAuthData.firstLogin);
                    }

                    @Override
                    public void onSeverError(int errCode, String errMsg) {
                        // A banned account is logged and mapped to ACCOUNT_BANNED without an
                        // exception report; any other server state is reported, then mapped to
                        // API_RESP_ERROR.
                        if (ServerState.isAccountBanned(errCode)) {
                            SqLogUtil.e(TAG + mLoginType + "账号被封禁, state="
                                    + errCode);
                            loginListener.onFail(ctx, mLoginType,
                                    SqLoginError.httpRespError(SqLoginError.ACCOUNT_BANNED, errCode, errMsg)
                            );
                        } else {
                            BuglessAction.reportCatchException(
                                    new RequestException(), wrapStr(errCode, errMsg)
                                    , BuglessActionType.LOGIN
                            );
                            loginListener.onFail(ctx, mLoginType,
                                    SqLoginError.httpRespError(SqLoginError.API_RESP_ERROR, errCode, errMsg)
                            );
                        }
                    }

                    @Override
                    public void onRequestError(int errCode, String errMsg, VolleyError pVolleyError) {
                        // Transport failures keep the VolleyError both in the report and in the
                        // error handed to the listener.
                        BuglessAction.reportCatchException(
                                pVolleyError, errMsg, BuglessActionType.LOGIN
                        );
                        loginListener.onFail(
                                ctx,
                                mLoginType,
                                SqLoginError.httpReqError(SqLoginError.API_REQ_ERROR, pVolleyError)
                        );
                    }
                });
    }

    /**
     * 登录并绑定
     *
     * @param pActivity 【必须】登录上下文
     */
    public void loginAndBind(Activity pActivity,
                             final IBindListener bindListener) {
        // Unlike login, there is no cached-token shortcut, no LoginContext and no listener
        // wrapping, and the provider is always asked to switch accounts so the user picks which
        // one to bind.
        SqLogUtil.d(TAG + mLoginType + "账号绑定");

        this.mLogin.changeAccount(pActivity,
                new ILogin.LoginCallback() {
                    @Override
                    public void onSuccess(String channel, final String openid, final String thirdToken) {
                        SqLogUtil.i(TAG + mLoginType + "切换账号成功, 准备绑定, userId="
                                + openid);

                        // The provider openid is captured here because the bind record stored
                        // after server success needs it.
                        SqLoginHttpUtil.bind(mLoginType.name, thirdToken,
                                new SqHttpCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void pEmpty) {
                                        SqLogUtil.i(TAG + mLoginType + "绑定回调成功");

                                        // The local bind record is added only once the server
                                        // confirms, so local state never lists a binding the
                                        // server rejected.
                                        UserInfoManager.getInstance().addBindInfo(
                                                new UserInfoManager.BindInfo(mLoginType, openid)
                                        );

                                        bindListener.onSuccess();
                                    }

                                    @Override
                                    public void onSeverError(int errCode, String errMsg) {
                                        SqLogUtil.e(TAG + mLoginType + "绑定回调失败：" + errMsg);
                                        bindListener.onFail(SqError.serverError(
                                                SqLoginError.API_RESP_ERROR, errCode, errMsg
                                        ));
                                    }

                                    @Override
                                    public void onRequestError(int errCode, String errMsg, VolleyError pVolleyError) {
                                        SqLogUtil.e(TAG + mLoginType + "绑定接口失败：" + errMsg);
                                        bindListener.onFail(SqError.httpError(
                                                SqLoginError.API_REQ_ERROR, pVolleyError
                                        ));
                                    }
                                });
                    }

                    @Override
                    public void onError(String channel, int errCode, String errMsg) {
                        SqLogUtil.e(TAG + mLoginType + "切换账号失败：" + errMsg);
                        // Provider failures and cancellation are reported as plain SqError values,
                        // since IBindListener takes SqError rather than SqLoginError.
                        bindListener.onFail(new SqError(
                                SqLoginError.ERROR_THIRD, errMsg, errCode, errMsg
                        ));
                    }

                    @Override
                    public void onCancel(String channel) {
                        SqLogUtil.e(TAG + mLoginType + "切换账号过程取消了登录");
                        bindListener.onFail(new SqError(
                                SqLoginError.CANCEL, "cancel"
                        ));
                    }
                }
        );
    }

    /**
     * 解绑
     */
    public void unBind(final IUnBindListener unBindListener) {
        SqLogUtil.d(TAG + mLoginType + "进行解绑");

        // The Activity comes from SqAtyRef, not from the caller, so unBind needs an Activity to be
        // tracked and alive at the time of the call.
        final Activity loginActivity = SqAtyRef.getInstance().getActivity();

        // When there is no usable Activity the method only logs and returns, so the listener
        // receives no callback in that case.
        if (loginActivity == null || loginActivity.isFinishing()) {
            SqLogUtil.e(TAG + "无效Activity, 无法绑定: " + mLoginType);
            return;
        }

        // Unbinding still runs the provider account switch, so a fresh token is obtained to send
        // to the unbind endpoint.
        this.mLogin.changeAccount(
                loginActivity,
                new ILogin.LoginCallback() {
                    @Override
                    public void onSuccess(String channel, String openid, String thirdToken) {

                        SqLogUtil.d(TAG + mLoginType + "调用解绑接口");

                        SqLoginHttpUtil.unBind(
                                mLoginType.name,
                                thirdToken,
                                new SqHttpCallback<Void>() {

                                    @Override
                                    public void onSuccess(Void pEmpty) {
                                        SqLogUtil.i(TAG + mLoginType + "解绑成功");

                                        // Removes the binding for this login type only after the
                                        // server confirms it.
                                        UserInfoManager.getInstance().removeBindInfo(mLoginType);

                                        unBindListener.onSuccess();
                                    }

                                    @Override
                                    public void onSeverError(int errCode, String errMsg) {
                                        SqLogUtil.e(TAG + mLoginType + "解绑失败, " + errMsg);

                                        unBindListener.onFail(SqError.serverError(
                                                SqLoginError.API_RESP_ERROR, errCode, errMsg
                                        ));
                                    }

                                    @Override
                                    public void onRequestError(int errCode, String errMsg, VolleyError pVolleyError) {
                                        // A transport failure is passed on with its VolleyError
                                        // but is not logged here, unlike the server-error branch.
                                        unBindListener.onFail(SqError.httpError(
                                                SqLoginError.API_REQ_ERROR, pVolleyError
                                        ));
                                    }
                                });
                    }

                    @Override
                    public void onError(String channel, int errCode, String errMsg) {
                        SqLogUtil.e(TAG + mLoginType + "切换账号失败：" + errMsg);
                        unBindListener.onFail(new SqError(
                                SqLoginError.ERROR_THIRD, errMsg, errCode, errMsg
                        ));
                    }

                    @Override
                    public void onCancel(String channel) {
                        SqLogUtil.e(TAG + mLoginType + "切换账号过程取消了登录");
                        unBindListener.onFail(new SqError(
                                SqLoginError.CANCEL, "cancel"
                        ));
                    }
                });
    }

    /**
     * 自动登录
     */
    public void autoLogin(final LoginContext ctx, final ILoginListener listener) {
        // Needs no Activity: the token is fetched through the wrapper without the interactive
        // flow, and the cached-token shortcut is not consulted.
        SqLogUtil.d(TAG + mLoginType + "自动登录");

        final ILoginListener uiListener = ILoginListener.UILoginListener.wrap(listener);

        // Only the success flag and token are read; on failure the provider message is dropped and
        // a fixed ERROR_THIRD_TOKEN error is reported instead.
        this.mLogin.getToken((loginType, success, errMsg, thirdToken) -> {
            if (success) {
                oauthLogin(ctx, thirdToken, uiListener);
            } else {
                SqLogUtil.e(TAG + mLoginType + "获取token失败, 无法自动登录");

                uiListener.onFail(ctx, mLoginType,
                        new SqLoginError(SqLoginError.ERROR_THIRD_TOKEN, "invalid token"));
            }
        });
    }

    /**
     * activity result
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded unchanged, so the wrapper and provider decide which request codes belong to
        // them.
        this.mLogin.onActivityResult(requestCode, resultCode, data);
    }
}
