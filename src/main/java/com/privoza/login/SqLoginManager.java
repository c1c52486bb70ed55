/*
 * Central login coordinator that sends each login, account switch, registration, bind and unbind
 * request to a per-type manager: guest, standard, Play Games, or a map of third-party managers.
 * Successful logins and most failures end in one shared listener, which caches the user, reports,
 * dismisses login dialogs, shows announcements and tips, may start Play Games binding, and
 * forwards a typed result to the host's LoginResultListener. A host calls init(activity) and then
 * login(), which chooses between a countdown before auto-login, a quick guest login and the login
 * dialog. A receiver for the 401 error broadcast restarts the same countdown. The isAutoLogining
 * flag, set before an auto-login and cleared by the shared listener, stops a second auto-login
 * from starting.
 */
package com.privoza.login;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;


import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.base.SqError;
import com.cyrelia.common.data.bean.SqAnnouncementBean;
import com.cyrelia.common.data.bean.SqLoginStyleBean;
import com.cyrelia.common.data.bean.SqPgsSwitchBean;
import com.cyrelia.common.data.bean.SqPushProtocolBean;
import com.cyrelia.common.data.bean.SqSwitchBean;
import com.cyrelia.common.data.bean.SqUpdateConfigBean;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.sq.TokenInvalidRequestInterceptor;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.ui.dialog.ExitGameDialog;
import com.cyrelia.common.user.GuestAccount;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.floatwindow.SqFloatManager;
import com.cyrelia.login.LoginBundle;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.LoginResultListener;
import com.cyrelia.login.SqLoginError;
import com.cyrelia.login.report.LoginReporter;
import com.cyrelia.login.ui.LoginUIRes;
import com.cyrelia.login.ui.LoginUIResRepo;
import com.cyrelia.media.statistics.event.reporter.MediaReporter;
import com.cyrelia.popup.SqPopupManager;
import com.cyrelia.reddot.RedDotManager;
import com.privoza.login.auth.AuthFuncLoginListener;
import com.privoza.login.base.IBindListener;
import com.privoza.login.base.ILoginListener;
import com.privoza.login.base.IUnBindListener;
import com.privoza.login.base.PlatformConstants;
import com.privoza.login.other.PGSLoginManager;
import com.privoza.login.other.ThirdLoginManager;
import com.privoza.login.self.GuestLoginManager;
import com.privoza.login.self.SelfAccountManager;
import com.privoza.login.self.StandardLoginManager;
import com.privoza.login.ui.dialog.AccountLoginDialog;
import com.privoza.login.ui.dialog.BallPanelDialog;
import com.privoza.login.ui.dialog.FirstLoginDialog;
import com.privoza.login.ui.dialog.TouristBindDialog;
import com.privoza.login.websocket.SqWs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getInstance() creates the only instance lazily, and the constructor fills the third-party map
 * from the login styles enabled at that moment. SqLoginStyleBean should therefore hold its
 * configuration before the first getInstance() call. No other method adds entries to the map, so a
 * type enabled later is never added.
 */
public class SqLoginManager {

    private final String TAG = "【SdkLogin】";

    /**
     * volatile makes sure that a thread reading the field outside the lock sees the fully
     * constructed instance written inside it.
     */
    private static volatile SqLoginManager sInstance;

    /**
     * A static synchronized method already holds the SqLoginManager.class monitor, so the inner
     * block takes the same lock again. The first call runs the constructor, which reads the
     * application context and registers a broadcast receiver.
     */
    public static synchronized SqLoginManager getInstance() {
        if (sInstance == null) {
            synchronized (SqLoginManager.class) {
                if (sInstance == null) {
                    sInstance = new SqLoginManager();
                }
            }
        }
        return sInstance;
    }

    /** 自营登录方案Manager */
    private final GuestLoginManager mGuestLoginManager;
    private final StandardLoginManager mStandardLoginManager;
    /**
     * Used here only to prefetch the bound-account list after each successful login.
     */
    private final SelfAccountManager mSelfAccountManager;

    /** PlayGames登录Manager */
    private final PGSLoginManager mPGSLoginManager;

    /** 第三方登录Manager */
    private final Map<LoginType, ThirdLoginManager> mThirdLoginManagerMap;

    /**
     * Only one host callback is kept, and it may be null; every use below checks for null first.
     */
    private LoginResultListener mSqResultListener;

    /**
     * loginLastUser sets this to true just before it sends an auto-login, and the shared listener
     * resets it on success or failure. While it is true, loginLastUser returns at once, so the
     * countdown end and a panel close cannot start a second auto-login.
     */
    private boolean isAutoLogining;
    /**
     * The countdown view is shared by login() and refreshTokenLogin(). It is removed after a
     * successful login and before any login dialog is shown, so the two never appear together.
     */
    private final AutoLoginViewManager mAutoLoginViewManager;

    /**
     * Turns a logout reported by UserInfoManager into an ACCOUNT_LOGOUT result for the host, with
     * the user who logged out in the bundle. init() registers it.
     */
    private final UserInfoManager.UserListener mUserLogoutListener = new UserInfoManager.UserListener() {

        @Override
        public void onLogout(UserInfo userInfo) {
            if (mSqResultListener != null) {
                mSqResultListener.onSuccess(LoginResultListener.Type.ACCOUNT_LOGOUT,
                        new LoginBundle().put(userInfo).get());
            }
        }
    };

    /**
     * Shared end point for login outcomes. Every entry point wraps this listener in
     * AuthFuncLoginListener, alone or merged with the caller's listener. Side effects happen here,
     * and the host callback fires last.
     */
    private final ILoginListener mGlobalLoginListener = new ILoginListener() {

        @Override
        public void onSuccess(LoginContext loginContext, UserInfo userInfo, boolean isSelfRegister) {
            SqLogUtil.i(TAG + "登录成功, " + loginContext + ", " + userInfo);

            // The user is cached first, so later UserInfoManager queries, such as isLogin() when
            // the panel closes, see the new login.
            UserInfoManager.getInstance().setLoginUser(userInfo); // 更新用户信息缓存
            // 游客账号本地保存, 自营账号匹配时更新
            if (userInfo instanceof UserInfo.GuestUserInfo) {
                UserInfo.GuestUserInfo guestUser = (UserInfo.GuestUserInfo) userInfo;
                new GuestAccount(guestUser.uname, guestUser.hashedPwd).save();
            } else if (userInfo instanceof UserInfo.SelfUserInfo) {
                UserInfo.SelfUserInfo selfUser = (UserInfo.SelfUserInfo) userInfo;
                GuestAccount.updateIfAccountMatch(selfUser.uname, selfUser.hashedPwd);
            }
            // One success report is sent per login, and isSelfRegister decides whether the media
            // report counts it as a registration or as a login.
            LoginReporter.reportLoginRegisterSuccess(loginContext, userInfo, isSelfRegister);
            if (isSelfRegister) {
                MediaReporter.getInstance().reportRegister();
            } else {
                MediaReporter.getInstance().reportLogin();
            }

            // 顺带获取已绑定列表数据
            mSelfAccountManager.getBindList(null);

            // Cleared here and in onFail so that the next loginLastUser call is allowed to run.
            isAutoLogining = false;
            // 推送协议
            SqLoginHttpUtil.pushConfirm(
                    SqPushProtocolBean.getInstance().isSelected(),
                    SqPushProtocolBean.getInstance().hasUserClicked()
            );

            // 如果弹窗正在显示,则移除
            dismissAllFragment(SqAtyRef.getInstance().getActivity());
            // 删除倒计时view
            mAutoLoginViewManager.remove();
            // After-login announcements come first, then the register or login popups; see
            // checkAnnouncement.
            checkAnnouncement(isSelfRegister);

            // 检查游客绑定提醒弹窗
            if (needToShowTouristBindDialog(userInfo)) {
                SqLogUtil.d(TAG + "显示绑定弹窗");
                EventReporter.getInstance().reportPageShow("游客提醒绑定弹窗");
                TouristBindDialog touristBindDialog = new TouristBindDialog();
                touristBindDialog.setTouristLoginListener(() -> LoginTipHelper.showSuccessTip(loginContext, userInfo, isSelfRegister));
                SqAtyRef.getInstance().showDialogFragment(touristBindDialog);
            } else {
                // 显示登录成功提示语
                LoginTipHelper.showSuccessTip(loginContext, userInfo, isSelfRegister);
            }

            // 去登录PGS
            if (!(userInfo instanceof UserInfo.PgsUserInfo)
                    && SqPgsSwitchBean.isEnable()
                    && !loginContext.isHasTryPgs()
                    && mPGSLoginManager.isEnable()) {
                // 本次登录不是pgs, pgs开关开启, 本次动作没尝试过pgs, pgs库可用
                mPGSLoginManager.checkBindAndBindPGS(userInfo);
            }

            // The result type follows the context action. loginStandard builds a CHANGE_ACCOUNT
            // context when a user is already logged in, and changeAccount always builds one. Both
            // result types carry the login type and the user.
            if (loginContext.isChangeAccount()) {
                SqLogUtil.i(TAG + "切换账号成功");
                if (mSqResultListener != null) {
                    mSqResultListener.onSuccess(
                            LoginResultListener.Type.CHANGE_ACCOUNT,
                            new LoginBundle().put(loginContext.getLoginType()).put(userInfo).get());
                }
            } else {
                SqLogUtil.i(TAG + "登录成功");
                if (mSqResultListener != null) {
                    mSqResultListener.onSuccess(
                            LoginResultListener.Type.LOGIN,
                            new LoginBundle().put(loginContext.getLoginType()).put(userInfo).get());
                }
            }
        }

        @Override
        public void onFail(LoginContext loginContext, LoginType loginType, SqLoginError error) {
            // Routes the failure by code and action. A ban opens the banned warning. A failed
            // auto-login has no visible login UI yet, so it opens the login dialog. Every other
            // failure only shows a tip, and the user stays on the current dialog.
            SqLogUtil.e(TAG + "登录失败, " + loginContext + ", " + error);
            LoginReporter.reportLoginRegisterFail(loginContext, error);
            isAutoLogining = false;
            if (error.code == SqLoginError.ACCOUNT_BANNED) { // 封禁
                SqLoginManager.this.warnBannedPlayer(error.msg);
            } else {
                // 显示登录界面
                if (loginContext.getLoginAction() == LoginContext.LoginAction.AUTO_LOGIN) {
                    // 无痛登录失败
                    showLoginDialog();
                } else {
                    // 其他登录提示失败
                    LoginTipHelper.showFailTip(error);
                }
            }
        }
    };

    /**
     * The fields are all assigned before any callback can run. The receiver is registered last, so
     * a 401 broadcast can only reach a fully built instance.
     */
    private SqLoginManager() {
        isAutoLogining = false;
        mGuestLoginManager = new GuestLoginManager();
        mStandardLoginManager = new StandardLoginManager();
        mSelfAccountManager = new SelfAccountManager();
        mPGSLoginManager = new PGSLoginManager();
        mThirdLoginManagerMap = new HashMap<>();
        mAutoLoginViewManager = new AutoLoginViewManager();
        // Set once, so both login() and the 401 re-login run the same countdown.
        mAutoLoginViewManager.setCallback(new AutoLoginViewManager.AutoLoginViewCallback() {

            @Override
            public void onCountDownFinished() {
                SqLogUtil.d(TAG + "倒计时结束，默认登录");
                // Reached when the countdown ends without user input, so the cached user is logged
                // in again.
                startAutoLogin();
            }

            @Override
            public void onChangeAccountClick() {
                SqLogUtil.d(TAG + "手动账号切换");
                EventReporter.getInstance().reportBtnClick("account_autochange");
                // The countdown view is removed before the first-login dialog opens, so its timer
                // cannot fire an auto-login behind the dialog.
                mAutoLoginViewManager.remove();
                showFirstLoginDialog();
            }
        });

        // The application context is used because this object lives for the whole process and
        // holds no activity.
        Context context = SQContextWrapper.getApplicationContext();
        initThirdLoginManager(context);
        registerReceiverForRefreshToken(context);
    }

    /**
     * Dismisses any login-related dialogs left on this activity and starts the websocket with the
     * application context.
     */
    public void init(Activity activity) {
        dismissAllFragment(activity);
        SqWs.getInstance().init(activity.getApplicationContext());
        RedDotManager.getInstance().init();
        // 监听用户登出
        UserInfoManager.getInstance().removeUserListener(mUserLogoutListener);
        UserInfoManager.getInstance().addUserListener(mUserLogoutListener);
    }

    /**
     * Walks every LoginType and keeps only those that are third-party and enabled. For a type that
     * is filtered out, login, changeAccount and bind later find no map entry and report "not
     * supported".
     */
    private void initThirdLoginManager(Context context) {
        for (LoginType loginType : LoginType.values()) {
            if (loginType.isThird() && SqLoginStyleBean.isEnable(loginType)) {
                registerThirdLoginManager(context, loginType);
            }
        }
        SqLogUtil.i(TAG + "第三方登录支持" + mThirdLoginManagerMap.keySet());
    }

    /**
     * put replaces any earlier manager for the same type, so the map never holds two managers for
     * one type.
     */
    private void registerThirdLoginManager(Context context, LoginType loginType) {
        ThirdLoginManager manager = new ThirdLoginManager(context, loginType);
        mThirdLoginManagerMap.put(loginType, manager);
    }

    /**
     * 设置登录结果回调
     */
    public void setSqResultListener(LoginResultListener listener) {
        // A later call replaces the earlier listener, and passing null stops host callbacks.
        this.mSqResultListener = listener;
    }

    /**
     * 注册广播: 自动恢复401登录失败状态
     */
    private void registerReceiverForRefreshToken(Context context) {
        // Matches only the interceptor's action string, so this receiver handles nothing but
        // token-error broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TokenInvalidRequestInterceptor.SY_ERROR_CODE_ACTION);

        BroadcastReceiver refreshTokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 处理轮询信息过期，刷新token 机制
                int code = intent.getIntExtra("sy_error_code_extra", -1);
                if (code == 401) {
                    // A receiver registered without a handler runs onReceive on the main thread,
                    // so the countdown view is started from the UI thread.
                    refreshTokenLogin();
                }
            }
        };
        // Registered on the application context so it outlives activities. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        // (androidx.core's registerReceiver with flags needs core 1.9, which this build cannot link.)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(refreshTokenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(refreshTokenReceiver, intentFilter);
        }
    }

    /**
     * 自动登录上次用户
     *
     * @param lastLoginCtx 上次登录成功的登录信息
     */
    private void loginLastUser(LoginContext lastLoginCtx) {
        // An auto-login is already running; its result will arrive through the shared listener.
        if (isAutoLogining) {
            return;
        }
        // 获取用户
        UserInfo userInfo = UserInfoManager.getInstance().getLastLoginUser();

        // Covers a cached Play Games user when startAutoLogin has just failed Play Games and
        // passed its context here. Trying that same user again would repeat the failed attempt, so
        // the login page is shown instead.
        if ((userInfo instanceof UserInfo.PgsUserInfo)
                && lastLoginCtx != null
                && LoginType.PGS.equals(lastLoginCtx.getLoginType())) {
            // 试过PGS登录失败, 直接进登录界面
            SqLogUtil.w(TAG + "不重复尝试PGS登录, 显示登录页");
            dismissAllFragment(SqAtyRef.getInstance().getActivity());
            showLoginDialog();
            return;
        }

        // 回调
        ILoginListener authLoginListener = new AuthFuncLoginListener(mGlobalLoginListener);

        // With no usable cached user there is nothing to auto-login. The flag stays false, and the
        // user goes to the login dialog.
        if (userInfo == null || userInfo.type.equals(LoginType.UNKNOWN)) { // 首次登录
            SqLogUtil.e(TAG + "首次登录未成功，重新登录");
            dismissAllFragment(SqAtyRef.getInstance().getActivity());
            showLoginDialog();
        } else { // 自动登录
            // Set before the attempt is sent so that a countdown or panel-close trigger arriving
            // meanwhile returns at the guard above.
            isAutoLogining = true;
            LoginContext autoLoginContext = new LoginContext(LoginContext.LoginAction.AUTO_LOGIN, userInfo.type);
            // Keeps the previous attempt's context, for example the failed Play Games context
            // passed by startAutoLogin, together with this auto-login.
            autoLoginContext.setLastContext(lastLoginCtx); // 记录上次登录信息
            // 获取自动登陆类型
            LoginType cacheLoginType = userInfo.type;
            SqLogUtil.i(TAG + "上次登录账号: " + UserInfoManager.getInstance().getLastLoginUser());

            // One attempt is reported before the request is sent; the shared listener reports the
            // matching success or failure.
            LoginReporter.reportLoginRegister(autoLoginContext);
            if (userInfo instanceof UserInfo.GuestUserInfo) {
                // 游客自动登录
                long delay = 0;
                // 无痛登录延迟
                ThreadHelper.getInstance().postUiThreadDelayed(
                        () -> mGuestLoginManager.autoLogin(autoLoginContext, userInfo, authLoginListener),
                        delay
                );
            } else if (userInfo instanceof UserInfo.SelfUserInfo) {
                // 自营自动登录
                long delay = 0;
                // 无痛登录延迟
                ThreadHelper.getInstance().postUiThreadDelayed(
                        () -> mStandardLoginManager.autoLogin(autoLoginContext, userInfo, authLoginListener),
                        delay
                );
            } else {
                // 三方自动登录
                ThirdLoginManager thirdLoginManager = mThirdLoginManagerMap.get(cacheLoginType);
                // With no manager for the cached type, a "not supported" failure is sent through
                // the wrapped shared listener. Because the action is AUTO_LOGIN, that failure
                // clears the flag and opens the login dialog.
                if (thirdLoginManager != null) {
                    thirdLoginManager.autoLogin(autoLoginContext, authLoginListener);
                } else {
                    SqLoginError errTip = SqLoginError.notSupport(cacheLoginType);
                    authLoginListener.onFail(autoLoginContext, cacheLoginType, errTip);
                }
            }
        }
    }

    /**
     * 轮询token过期， 刷新授权
     */
    public void refreshTokenLogin() {
        SqLogUtil.w(TAG + "触发了刷新token机制");
        // Only starts the countdown. When it ends, the cached user is logged in again.
        mAutoLoginViewManager.startCountDown();
    }

    /**
     * 登录, 根据上次登录信息弹出对应界面/无痛登录
     */
    public void login() {
        // A returning user gets the countdown when the account-switch switch is on, and an
        // immediate auto-login when it is off. A new user gets a quick guest login when auto-login
        // is enabled, and otherwise the login dialog.
        UserInfo userInfo = UserInfoManager.getInstance().getLastLoginUser();
        if (userInfo != null) {
            // 老用户-自动登录
            SqLogUtil.d(TAG + "已有登录信息, " + userInfo + ", 自动登录");
            if (!SqSwitchBean.getInstance().isSwitchAccount()) {
                // 没有切换按钮
                startAutoLogin();
                return;
            }

            // When the countdown ends the callback runs startAutoLogin, and tapping change account
            // opens the first-login dialog instead.
            mAutoLoginViewManager.startCountDown();
        } else {
            // 首次登录
            if (SqSwitchBean.getInstance().isAutoLoginEnable()) {
                SqLogUtil.w(TAG + "首次登录, 开启了无感登录");
                quickLoginGuest();
            } else {
                SqLogUtil.d(TAG + "首次登录");
                showLoginDialog();
            }
        }
    }

    /**
     * 无痛登录游客
     */
    private void quickLoginGuest() {
        // This runs only when no last user is cached, so the attempt is marked as a registration
        // of a new guest account.
        LoginContext quickLoginCtx = new LoginContext(LoginContext.LoginAction.QUICK, LoginType.GUEST);
        quickLoginCtx.setRegisterAction(true);
        LoginReporter.reportLoginRegister(quickLoginCtx);
        // The extra listener handles failures only. QUICK is not AUTO_LOGIN, so the shared
        // listener alone would only show a tip, and this adds the login dialog. A ban is left out
        // because the shared listener already shows the banned warning.
        ILoginListener.MergeLoginListener loginListener = new ILoginListener.MergeLoginListener(
                new ILoginListener() {

                    @Override
                    public void onSuccess(LoginContext loginContext, UserInfo userInfo, boolean isSelfRegister) {
                        // do nothing
                    }

                    @Override
                    public void onFail(LoginContext loginContext, LoginType loginType, SqLoginError error) {
                        if (error.code == SqLoginError.ACCOUNT_BANNED) {
                            // 封禁玩家
                        } else {
                            // 显示登录界面
                            showLoginDialog();
                        }
                    }
                }, mGlobalLoginListener
        );
        mGuestLoginManager.login(quickLoginCtx, new AuthFuncLoginListener(loginListener));
    }

    private void startAutoLogin() {
        // Play Games is tried first when both the remote switch and the library check pass.
        // Otherwise the cached user is logged in again.
        if (SqPgsSwitchBean.isEnable()
                && mPGSLoginManager.isEnable()) { // Google Play Games登录
            Activity activity = SqAtyRef.getInstance().getActivity();
            // Play Games sign-in needs a live activity; when there is none the method returns here
            // and no login attempt is made.
            if (activity == null || activity.isFinishing()) {
                SqLogUtil.e(TAG + "无效Activity, 无法走pgs登录");
                return;
            }
            ILoginListener authLoginListener = new AuthFuncLoginListener(mGlobalLoginListener);
            LoginContext loginContext = new LoginContext(LoginContext.LoginAction.AUTO_LOGIN, LoginType.PGS);
            SqLogUtil.d(TAG + "走pgs登录");
            LoginReporter.reportLoginRegister(loginContext);
            LoginReporter.reportPgsLogin(loginContext);
            // This listener is not the shared one. Success goes on to the shared listener after
            // the Play Games report, but failure is handled here, and the shared listener's onFail
            // is not called.
            mPGSLoginManager.login(activity, loginContext, new ILoginListener() {

                @Override
                public void onSuccess(LoginContext loginContext, UserInfo userInfo, boolean isSelfRegister) {
                    SqLogUtil.i(TAG + "pgs登录成功: " + userInfo);
                    LoginReporter.reportPgsLoginSuccess(loginContext, userInfo, isSelfRegister);
                    // 回调处理
                    authLoginListener.onSuccess(loginContext, userInfo, isSelfRegister);
                }

                @Override
                public void onFail(LoginContext loginContext, LoginType loginType, SqLoginError error) {
                    // 回调处理
                    LoginReporter.reportPgsLoginFail(loginContext, error);
                    // Both the Play Games failure and the general login failure are reported,
                    // because the shared listener, which normally reports the general failure, is
                    // skipped on this path.
                    LoginReporter.reportLoginRegisterFail(loginContext, error);
                    if (error.code == SqLoginError.ACCOUNT_BANNED) { // 封禁
                        SqLogUtil.e("PGS封禁玩家, 提供官网客服入口");
                        SqLoginManager.this.warnBannedPlayer(error.msg);
                    } else {
                        SqLogUtil.w("PGS登录失败, 走普通自动登录, " + error);
                        // Passing this Play Games context lets loginLastUser see that Play Games
                        // was just tried. For a cached Play Games user it then opens the login
                        // page instead of trying again.
                        loginLastUser(loginContext);
                    }
                }
            });
        } else {
            loginLastUser(null);
        }
    }

    /**
     * 提醒封禁玩家
     */
    private void warnBannedPlayer(String text) {
        // The first-login dialog goes underneath, and a non-cancelable ExitGameDialog with the
        // server message and the customer-service label goes on top. Once the warning is handled,
        // the player is left at a login screen.
        showFirstLoginDialog();
        ExitGameDialog dialog = ExitGameDialog.newInstance(
                text,
                true,
                SqResUtilEx.getStringById(R.string.str_sy37_tab_customer_service)
        );
        dialog.setCancelable(false);
        SqAtyRef.getInstance().showDialogFragment(dialog);
    }

    /**
     * 显示登录弹窗
     */
    private void showLoginDialog() {
        // The countdown is removed first so that its timer cannot start an auto-login while the
        // dialog is open.
        mAutoLoginViewManager.remove();
        // Trace: when an update is needed and it is forced, only a log line is written and no
        // dialog appears. When it is needed but optional, or not needed at all, the first-login
        // dialog is shown.
        if (SqUpdateConfigBean.isNeed()) { // 需要更新提醒
            if (!SqUpdateConfigBean.isForceUpdate()) { // 非强制更新
                // 无法获得用户登录信息, 弹登录窗
                showFirstLoginDialog();
            } else {
                SqLogUtil.e(TAG + "本游戏包需要更新，不显示登录弹窗");
            }
        } else {
            // 无法获得用户登录信息, 弹登录窗
            showFirstLoginDialog();
        }
    }

    /**
     * 需要展示游客使用提醒弹窗
     */
    private boolean needToShowTouristBindDialog(UserInfo userInfo) {
        // Only the GUEST_BINDING_PROMPT and GUEST_BINDING_REQUIRED limits ask for the reminder. Of
        // those, only guest users and Play Games users bound as guests get it; every other user
        // type gets false whatever the limit is.
        int guestLimit = UserInfoManager.getInstance().getGuestLimitType();
        boolean noticeFlag = guestLimit == PlatformConstants.PageConnect.GUEST_BINDING_PROMPT
                || guestLimit == PlatformConstants.PageConnect.GUEST_BINDING_REQUIRED;
        if (userInfo instanceof UserInfo.GuestUserInfo) {
            SqLogUtil.d(TAG + "游客登录成功, guest_limit = " + guestLimit);
            return noticeFlag;
        } else if ((userInfo instanceof UserInfo.PgsUserInfo)
                && ((UserInfo.PgsUserInfo) userInfo).bindType == LoginType.GUEST) {
            SqLogUtil.d(TAG + "PGS游客登录成功, guest_limit = " + guestLimit);
            return noticeFlag;
        } else {
            return false;
        }
    }

    /**
     * [第三方登录]在需要调用第三方登录的Activity#{@link Activity#onActivityResult(int, int, Intent)}中调用此方法
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every registered third-party manager receives every result; nothing here filters by
        // request code.
        for (LoginType loginType : mThirdLoginManagerMap.keySet()) {
            ThirdLoginManager loginManager = mThirdLoginManagerMap.get(loginType);
            if (loginManager != null) {
                loginManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 显示新登录弹窗
     */
    private void showFirstLoginDialog() {
        FirstLoginDialog firstLoginDialog = new FirstLoginDialog();
        // Not cancelable, so the back button cannot close the dialog and leave the game with no
        // way to log in.
        firstLoginDialog.setCancelable(false);
        SqAtyRef.getInstance().showDialogFragment(firstLoginDialog);
    }

    /**
     * 显示浮标面板
     */
    public void showPanelDialog() {
        // Opens the panel on the current activity with no sub-page.
        showPanelDialog(SqAtyRef.getInstance().getActivity(), null);
    }

    /**
     * 显示浮标面板
     *
     * @param subPage 直接跳转子页面
     */
    public void showPanelDialog(Activity activity, String subPage) {
        // Any exception while showing the panel is reported and swallowed, so callers never see
        // it.
        try {
            // 安全性检测
            if (activity == null || activity.isFinishing()) {
                BuglessAction.reportCatchException(
                        new NullPointerException("No Activity"),
                        "BallPanelDialog",
                        BuglessActionType.DEV_CATCH
                );
                SqLogUtil.w("Activity为空, 无法显示悬浮球面板");
                return;
            }

            FragmentManager fragmentManager = activity.getFragmentManager();
            // The tag "BallPanelDialog" equals the class's simple name, which is the tag
            // dismissAllFragment looks up, so a panel shown here can be dismissed there.
            Fragment ballDialog = fragmentManager.findFragmentByTag("BallPanelDialog");
            if (ballDialog instanceof BallPanelDialog) {
                SqLogUtil.w("BallPanelDialog悬浮球面板已打开");
                // 已打开
                BallPanelDialog dialog = (BallPanelDialog) ballDialog;
                // When the panel is already open and subPage is null, nothing changes; no second
                // panel is stacked.
                if (subPage != null) { // 跳转到指定子页面
                    dialog.goSubPage(subPage);
                }
            } else {
                BallPanelDialog dialog = BallPanelDialog.newInstance(subPage);
                // Closing the panel with no logged-in user starts an auto-login again.
                // CLOSE_DIALOG with an empty Bundle is sent to the host either way.
                dialog.setOnCloseListener(() -> {
                    SqLogUtil.d(TAG + "手动关闭面板");
                    if (!UserInfoManager.getInstance().isLogin()) {
                        SqLogUtil.w(TAG + "弹窗关闭但未有登录用户, 触发自动登录");
                        // 面板关闭时触发自动登录
                        startAutoLogin();
                    }
                    // 成功回调 已关闭对话框
                    if (mSqResultListener != null) {
                        mSqResultListener.onSuccess(
                                LoginResultListener.Type.CLOSE_DIALOG,
                                new Bundle()
                        );
                    }
                });
                dialog.showAllowingStateLoss(fragmentManager, "BallPanelDialog");
                // The float configuration is requested only when a new panel is created, not when
                // an open one is reused.
                SqFloatManager.getInstance().requestFloatConfig();
            }
        } catch (Exception e) {
            BuglessAction.reportCatchException(e, BuglessActionType.DEV_CATCH);
        }
    }

    /**
     * 显示登录后公告
     */
    private void checkAnnouncement(boolean isSelfRegister) {
        // SqPopupManager receives the raw list from the announcement bean. The register or login
        // popups run from its completion callback, so they appear only after the after-login
        // announcements end.
        List popupList = SqAnnouncementBean.getInstance().getAfterLogin();
        if (popupList != null && !popupList.isEmpty()) {
            SqLogUtil.w("显示登录后公告");
            SqPopupManager.getInstance().popup(popupList, () -> {
                // 注册页与登录页公告
                checkRegisterOrLogin(isSelfRegister);
            });
        } else {
            // 注册页与登录页公告
            checkRegisterOrLogin(isSelfRegister);
        }
    }

    /**
     * isSelfRegister chooses the registration popup check or the login popup check; neither check
     * gets a callback.
     */
    private void checkRegisterOrLogin(boolean isSelfRegister) {
        // 注册页与登录页公告
        if (isSelfRegister) {
            SqPopupManager.getInstance().checkRegister(null);
        } else {
            SqPopupManager.getInstance().checkLogin(null);
        }
    }

    /**
     * 使用指定的方式进行登录/注册
     * <p>
     * ps: 当{@param loginType}为{@link LoginType#STANDARD}时,请调用#{@link SqLoginManager#loginStandard}
     *
     * @param loginType 登录/注册方式
     * @param listener  登录监听
     */
    public void login(LoginType loginType, ILoginListener listener) {
        // The standard type needs a username and password, so it must use loginStandard.
        if (loginType == LoginType.STANDARD) {
            throw new IllegalStateException("自营登录调用loginStandard方法");
        }

        // A fresh LOGIN_OR_REGISTER context is reported before sending. On success the shared
        // listener answers with the LOGIN result type.
        LoginContext loginContext = new LoginContext(LoginContext.LoginAction.LOGIN_OR_REGISTER, loginType);
        LoginReporter.reportLoginRegister(loginContext);
        ILoginListener authLoginListener;
        // With no caller listener only the shared listener runs; otherwise both run through
        // MergeLoginListener.
        if (listener == null) {
            authLoginListener = new AuthFuncLoginListener(mGlobalLoginListener);
        } else {
            authLoginListener = new AuthFuncLoginListener(new ILoginListener.MergeLoginListener(mGlobalLoginListener, listener));
        }

        if (LoginType.GUEST.equals(loginType)) {
            mGuestLoginManager.login(loginContext, authLoginListener);
        } else {
            ThirdLoginManager loginManager = mThirdLoginManagerMap.get(loginType);
            if (loginManager == null) {
                SqLoginError errTip = SqLoginError.notSupport(loginType);
                authLoginListener.onFail(loginContext, loginType, errTip);
            } else {
                Activity activity = SqAtyRef.getInstance().getActivity();
                // Without a live activity the method returns without calling any listener, so the
                // caller gets no result.
                if (activity == null || activity.isFinishing()) {
                    SqLogUtil.e(TAG + "无效Activity, 无法登录: " + loginType);
                    return;
                }
                loginManager.login(activity, loginContext, authLoginListener);
            }
        }
    }

    /**
     * @param uname    用户名
     * @param pwd      密码
     * @param listener 登录回调
     */
    public void loginStandard(String uname, String pwd, ILoginListener listener) {
        // Here the action depends on isLogin(). Logging in while a user is active counts as an
        // account switch even when the account is the same, so the host receives CHANGE_ACCOUNT
        // and not LOGIN.
        LoginContext standardLoginContext;
        // 已登录状态, 进行帐号切换, 在帐号切换并非自动登录（哪怕是切到已有账号）
        if (UserInfoManager.getInstance().isLogin()) {
            standardLoginContext = new LoginContext(LoginContext.LoginAction.CHANGE_ACCOUNT, LoginType.STANDARD);
        } else {
            standardLoginContext = new LoginContext(LoginContext.LoginAction.LOGIN_OR_REGISTER, LoginType.STANDARD);
        }
        LoginReporter.reportLoginRegister(standardLoginContext);
        ILoginListener loginListener;
        // Unlike login(type), the shared listener is used directly here and wrapped once at the
        // end.
        if (listener == null) {
            loginListener = mGlobalLoginListener;
        } else {
            loginListener = new ILoginListener.MergeLoginListener(mGlobalLoginListener, listener);
        }
        ILoginListener authLoginListener = new AuthFuncLoginListener(loginListener);
        mStandardLoginManager.login(standardLoginContext, uname, pwd, authLoginListener);
    }

    /**
     * 切换账号
     */
    public void changeAccount(LoginType loginType, ILoginListener listener) {
        // Mirrors login(type), but the CHANGE_ACCOUNT action makes the shared listener report
        // CHANGE_ACCOUNT, and the manager's changeAccount is called instead of login.
        if (loginType == LoginType.STANDARD) {
            throw new IllegalStateException("自营切换账号调用loginStandard");
        }

        LoginContext loginContext = new LoginContext(LoginContext.LoginAction.CHANGE_ACCOUNT, loginType);
        LoginReporter.reportLoginRegister(loginContext);
        ILoginListener authLoginListener;
        if (listener == null) {
            authLoginListener = new AuthFuncLoginListener(mGlobalLoginListener);
        } else {
            authLoginListener = new AuthFuncLoginListener(new ILoginListener.MergeLoginListener(mGlobalLoginListener, listener));
        }

        if (LoginType.GUEST.equals(loginType)) {
            mGuestLoginManager.login(loginContext, authLoginListener);
        } else {
            ThirdLoginManager loginManager = mThirdLoginManagerMap.get(loginType);
            if (loginManager == null) {
                SqLoginError errTip = SqLoginError.notSupport(loginType);
                authLoginListener.onFail(loginContext, loginType, errTip);
            } else {
                Activity activity = SqAtyRef.getInstance().getActivity();
                if (activity == null || activity.isFinishing()) {
                    SqLogUtil.e(TAG + "无效Activity, 无法切换账号: " + loginType);
                    return;
                }
                loginManager.changeAccount(activity, loginContext, authLoginListener);
            }
        }
    }

    /**
     * 注册游戏平台官方账号
     *
     * @param uname    用户名
     * @param pwd      密码
     * @param listener 注册回调
     */
    public void registerStandard(String uname, String pwd, ILoginListener listener) {
        // Registration always uses LOGIN_OR_REGISTER, even when a user is logged in, so a
        // successful registration reaches the host as LOGIN.
        LoginContext registerLoginContext = new LoginContext(LoginContext.LoginAction.LOGIN_OR_REGISTER, LoginType.STANDARD);
        LoginReporter.reportLoginRegister(registerLoginContext);
        ILoginListener loginListener;
        if (listener == null) {
            loginListener = mGlobalLoginListener;
        } else {
            loginListener = new ILoginListener.MergeLoginListener(mGlobalLoginListener, listener);
        }
        ILoginListener authLoginListener = new AuthFuncLoginListener(loginListener);
        // Only null is rejected, after the attempt is reported. The failure goes through the
        // shared listener, so a tip is shown. An empty string is not null and reaches register.
        if (uname == null || pwd == null) {
            authLoginListener.onFail(registerLoginContext, LoginType.STANDARD, new SqLoginError(SqLoginError.ERROR_UNAME_PWD, "uname or pwd empty"));
            return;
        }
        // register action
        mStandardLoginManager.register(registerLoginContext, uname, pwd, authLoginListener);
    }

    /**
     * 绑定帐号
     *
     * @param loginType 帐号类型
     * @param listener  绑定监听
     */
    public void bind(LoginType loginType, IBindListener listener) {
        // Only types with an entry in the third-party map can be bound. Any other type takes the
        // unsupported branch below.
        ThirdLoginManager loginManager = mThirdLoginManagerMap.get(loginType);
        if (loginManager != null) {
            Activity activity = SqAtyRef.getInstance().getActivity();
            if (activity == null || activity.isFinishing()) {
                SqLogUtil.e(TAG + "无效Activity, 无法绑定: " + loginType);
                return;
            }
            // A bind result goes to both the caller and the host as MANAGE_ACCOUNT_CONNECT. It
            // does not pass through the shared listener, so the cached user and the dialogs are
            // left unchanged.
            loginManager.loginAndBind(activity, new IBindListener() {

                @Override
                public void onSuccess() {
                    // 回调处理
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    if (mSqResultListener != null) {
                        mSqResultListener.onSuccess(
                                LoginResultListener.Type.MANAGE_ACCOUNT_CONNECT,
                                new LoginBundle().put(loginType).get());
                    }
                }

                @Override
                public void onFail(SqError error) {
                    // 回调处理
                    if (listener != null) {
                        listener.onFail(error);
                    }
                    if (mSqResultListener != null) {
                        mSqResultListener.onFailed(
                                LoginResultListener.Type.MANAGE_ACCOUNT_CONNECT,
                                new LoginBundle().put(loginType).put(error).get());
                    }
                }
            });
        } else {
            // 暂不支持的登录方式
            if (listener != null) {
                // On this unsupported path the caller gets an error, but the host bundle carries
                // only the type and no error.
                listener.onFail(new SqError(SqLoginError.UNSUPPORTED, "不支持" + loginType.lowerCase()));
            }
            if (mSqResultListener != null) {
                mSqResultListener.onFailed(
                        LoginResultListener.Type.MANAGE_ACCOUNT_CONNECT,
                        new LoginBundle().put(loginType).get());
            }
        }
    }

    /**
     * 解绑帐号
     */
    public void unBind(LoginType loginType, IUnBindListener listener) {
        // The standard type goes to the standard manager, and other types go through the map. On
        // the unsupported path the listener is called without a null check, so it must be
        // non-null.
        if (loginType == LoginType.STANDARD) {
            mStandardLoginManager.unBind(listener);
        } else {
            ThirdLoginManager loginManager = mThirdLoginManagerMap.get(loginType);
            if (loginManager != null) {
                loginManager.unBind(listener);
            } else {
                listener.onFail(new SqError(SqLoginError.UNSUPPORTED, "不支持" + loginType.lowerCase()));
            }
        }
    }

    /**
     * Read from the current login style configuration on each call.
     */
    public static boolean isStandardEnabled() {
        return SqLoginStyleBean.isEnable(LoginType.STANDARD);
    }

    /**
     * @return 当前支持的登录方式清单
     */
    public static List<LoginType> getLoginTypeList() {
        return SqLoginStyleBean.getLoginTypeList();
    }

    /**
     * 取消所有登录相关弹出框
     */
    private void dismissAllFragment(Activity activity) {
        // A finishing or missing activity cannot safely change its fragments, so nothing is
        // dismissed.
        if (activity == null || activity.isFinishing()) { // 不能dismiss
            return;
        }
        // Each dialog is found by its simple class name used as the fragment tag. A dialog added
        // under any other tag is not found and stays open.
        Class<? extends DialogFragment>[] classes = new Class[]{
                BallPanelDialog.class,
                FirstLoginDialog.class,
                AccountLoginDialog.class,
                TouristBindDialog.class,
                ExitGameDialog.class
        };
        for (Class<? extends DialogFragment> clazz : classes) {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(clazz.getSimpleName());
            // Errors are caught per dialog, so one failed dismissal does not stop the others from
            // closing.
            try {
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Six resource ids for each login type. Every entry except guest fills the last four slots
     * with circle-icon and bind-name ids.
     */
    private static final LoginUIRes SQ_RES = new LoginUIRes(
            R.drawable.sy37_mobilegames,
            R.string.str_sy37_official_login_name,
            R.drawable.sy37_mobilegames_circle,
            R.drawable.sy37_mobilegames_circle,
            R.string.str_sy37_official_bind_name,
            R.drawable.sy37_mobilegames_circle
    );

    private static final LoginUIRes GOOGLE_RES = new LoginUIRes(
            R.drawable.sy37_google,
            R.string.str_sy37_login_gp,
            R.drawable.sy37_google_circle,
            R.drawable.sy37_google_circle,
            R.string.str_sy37_login_gp,
            R.drawable.sy37_google_circle
    );

    private static final LoginUIRes FACEBOOK_RES = new LoginUIRes(
            R.drawable.sy37_facebook,
            R.string.str_sy37_login_fb,
            R.drawable.sy37_facebook_circle,
            R.drawable.sy37_facebook_circle,
            R.string.str_sy37_login_fb,
            R.drawable.sy37_facebook_circle
    );

    /**
     * Guest gives only the first icon and name; the four slots that the other entries fill are -1
     * here.
     */
    private static final LoginUIRes GUEST_RES = new LoginUIRes(
            R.drawable.sy37_tourist,
            R.string.str_sy37_login_guest,
            -1,
            -1,
            -1,
            -1
    );

    static {
        // Static initializers run in source order when the class loads, so these resource
        // constants are already built here. The repository is filled as soon as SqLoginManager is
        // first used, even before getInstance().
        LoginUIResRepo.getInstance().register(LoginType.STANDARD, SQ_RES);
        LoginUIResRepo.getInstance().register(LoginType.GOOGLE, GOOGLE_RES);
        LoginUIResRepo.getInstance().register(LoginType.FACEBOOK, FACEBOOK_RES);
        LoginUIResRepo.getInstance().register(LoginType.GUEST, GUEST_RES);
    }
}
