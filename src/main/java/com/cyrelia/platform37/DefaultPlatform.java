/*
 * Acts as the link between the game and one pluggable channel. It picks an IChannel when built,
 * runs a two-stage activation (platform init, then channel init) and then hands login, pay, share,
 * ad, review, product and lifecycle calls to that channel. Channel callbacks are turned into
 * SqResultListener codes, states and Bundles. They reach the game either through the listener
 * given to init or through a listener passed with the call. The shared state is the context, the
 * main activity class, the init-success flag and the last pay time. init must run first, and until
 * channel activation succeeds several entry points return without doing anything.
 */
package com.cyrelia.platform37;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sq.diagnostic.assistant.DiagnosticAssistant;
import com.sq.hwsocial.platform.review.IReview;
import com.sq.hwsocial.platform.share.IShare;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.sq.tool.logger.SQLog;
import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.constants.BundleConstants;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.data.share.IShareMedia;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.data.share.SharePlatformType;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.report.InitReporter;
import com.cyrelia.common.ui.widget.ToastView;
import com.cyrelia.common.user.IUserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAppFlagUtil;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.common.util.SqBundleUtil;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.function.channel.IChannel;
import com.cyrelia.function.channel.SdkAgent;
import com.cyrelia.function.channel.SdkAgentImpl;
import com.cyrelia.function.init.InitRepo;
import com.cyrelia.function.init.SdkInitListener;
import com.cyrelia.function.init.SqInitError;
import com.cyrelia.function.init.business.PlatformInit;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.IPayWay;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.PayInfoModel;
import com.cyrelia.iap.base.report.PayReporter;
import com.cyrelia.login.LoginResultListener;
import com.cyrelia.media.ad.IAdvertisement;
import com.cyrelia.platform37.common.SqAppConfig;
import com.cyrelia.platform37.model.ModelConverter;
import com.cyrelia.platform37.pay.SqProductDetail;
import com.cyrelia.platform37.user.SqUserInfo;
import com.cyrelia.plugin.PluginManager;
import com.cyrelia.popup.SqPopupManager;
import com.privoza.official.R;
import com.privoza.official.SeaChannel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps one channel for its whole life, chosen in the constructor; calls that need a context
 * depend on init having stored the launching activity.
 */
public class DefaultPlatform implements IPlatform {

    /**
     * Prefixed to every log message this class writes.
     */
    public static final String TAG = "【Platform】";

    /**
     * The activity given to init, stored as a Context and cast back to Activity when the channel
     * needs one; it is null until init, which is why login, pay, track and share check it first.
     */
    private Context mContext;

    /**
     * Becomes true only in the channel-stage success callback; initSelf resets it to false at its
     * start, and so does any activation failure. Login, the exit dialog, share and rewarded ads
     * read it.
     */
    private boolean isInitSucc;

    private final IChannel mChannel;

    /**
     * elapsedRealtime of the last accepted pay call, used by the 2000 ms repeat guard in pay; it
     * starts at 0.
     */
    private long mLastPayTimestamp;

    /**
     * The game's listener from init; mListener4Sdk forwards results to it.
     */
    private SqResultListener mListener4CP;

    /**
     * Class of the activity passed to init; the lifecycle callbacks forward only events from
     * activities of exactly this class.
     */
    private Class<? extends Activity> mMainAtyClass;

    /**
     * Uses the first registered IChannel plugin when the list is non-empty and its first entry is
     * non-null. Otherwise it creates SeaChannel, and if that throws anything, including an Error
     * raised while loading the class, it falls back to FakeChannel. mSdkAgent is built last
     * because it wraps the chosen channel's agent.
     */
    DefaultPlatform() {
        List<IChannel> plugins = PluginManager.getInstance().getPlugins(IChannel.class);
        if (!plugins.isEmpty() && plugins.get(0) != null) {
            mChannel = plugins.get(0);
            SqLogUtil.i(TAG + "使用插件渠道: " + this.mChannel.getClass().getSimpleName());
        } else {
            IChannel channel;
            try {
                channel = new SeaChannel();
                SqLogUtil.i(TAG + "使用默认渠道: " + channel.getClass().getSimpleName());
            } catch (Throwable e) {
                SqLogUtil.e(TAG + "创建默认渠道失败, 请检查插件和渠道", e);
                channel = new FakeChannel();
            }
            mChannel = channel;
        }

        mSdkAgent = new SdkAgentImpl(mChannel.getSdkAgent());
    }

    /**
     * Stores the activity, its class and the listener, hooks lifecycle callbacks, saves dor as the
     * app key, and notifies reporting, InitRepo and PluginManager before starting activation. The
     * outcome arrives later as CODE_INIT on the listener.
     */
    @Override
    public void init(Activity activity, String dor, SqResultListener listener) {
        SqLogUtil.i(TAG + "研发调用初始化");
        // Set before the callbacks are registered, so the first lifecycle event they receive
        // already has a class to compare against.
        this.mMainAtyClass = activity.getClass();
        SQContextWrapper.init(activity);
        this.mContext = activity;
        this.mListener4CP = listener;

        // Unregistering first keeps a repeated init from adding the same callback object twice,
        // which would send every lifecycle event to the channel twice.
        activity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        ((Activity)mContext).getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        SqSdkCommonDataRam.getInstance().saveAppKey(dor);
        EventReporter.getInstance().report("game_init_invoke");
        InitRepo.getInstance().onInit(activity);

        PluginManager.getInstance().onInit(activity);

        // Activation starts only after plugins have been told about the activity.
        initSelf();
    }

    /**
     * Clears both success flags, then waits for DevManager.getDev() to be non-empty by re-posting
     * itself every 1000 ms, with no retry limit. For example, if dev appears 2.5 s after init, the
     * checks at about 0, 1000 and 2000 ms fail and activation starts on the run near 3000 ms.
     * After that, PlatformInit runs, and its success installs the login listener and starts
     * channel init.
     */
    private void initSelf() {
        isInitSucc = false;
        SqAppFlagUtil.saveActiveSucc(false);

        if (TextUtils.isEmpty(DevManager.getDev())) {
            SqLogUtil.w(TAG + "dev为空，延后执行初始化接口");
            ThreadHelper.getInstance().postThreadDelayed(this::initSelf, 1000);
            return;
        }

        SqLogUtil.d(TAG + "dev存在，执行平台初始化");

        InitReporter.reportSkdInit();

        // Handles the platform stage; its success path starts the channel stage, so the game hears
        // success only after both stages pass.
        final SdkInitListener finalListener = new SdkInitListener() {
            @Override
            public void onInitFail(SqInitError error) {
                SQLog.i(TAG + "平台激活失败, " + error);
                handleInitFail(error);
            }

            @Override
            public void onInitSuccess() {
                SQLog.i(TAG + "平台激活成功, 走渠道激活");
                // InitRepo learns of platform success before the channel is set up.
                InitRepo.getInstance().onPlatformInitSuccess((Activity) mContext);

                // 适配逻辑
                mChannel.setLoginResultListener(new LoginResultListener() {

                    // Maps each login Type to the code sent to the game; CLOSE_DIALOG maps to the
                    // literal 1000, and any Type not listed falls through to -1.
                    private int codeOf(Type type) {
                        switch (type) {
                            case LOGIN:
                                return SqResultListener.CODE_LOGIN;
                            case CHANGE_ACCOUNT:
                                return SqResultListener.CODE_CHANGE_ACCOUNT;
                            case ACCOUNT_LOGOUT:
                                return SqResultListener.CODE_ACCOUNT_LOGOUT;
                            case CLOSE_DIALOG:
                                return 1000;
                            case MANAGE_ACCOUNT_CONNECT:
                                return SqResultListener.CODE_MANAGE_ACCOUNT_CONNECT;
                        }
                        return -1;
                    }

                    @Override
                    public void onSuccess(Type type, Bundle data) {
                        // On a successful logout, the local user is logged out before the game is
                        // notified, so its CODE_ACCOUNT_LOGOUT handler already sees
                        // UserInfoManager as logged out; other types leave the local user alone.
                        if (type == Type.ACCOUNT_LOGOUT && UserInfoManager.getInstance().isLogin()) {
                            UserInfoManager.getInstance().logout();
                        }

                        mListener4Sdk.onResult(codeOf(type), SqResultListener.STATE_OK, data);
                    }

                    @Override
                    public void onFailed(Type type, Bundle data) {
                        // The channel's bundle is passed through unchanged, with STATE_FAIL and
                        // the same code mapping as success.
                        mListener4Sdk.onResult(codeOf(type), SqResultListener.STATE_FAIL, data);
                    }
                });

                // On channel success, the flags are set and saved, reports are sent, InitRepo,
                // popups and plugins are notified, and CODE_INIT with STATE_OK and an empty bundle
                // goes to the game last.
                mChannel.init((Activity) mContext, new SdkInitListener() {
                    @Override
                    public void onInitSuccess() {
                        SQLog.i(TAG + "渠道激活成功");
                        // Set before the game is notified, so a login call made from the game's
                        // CODE_INIT handler passes the isInitSucc check.
                        isInitSucc = true;
                        SqAppFlagUtil.saveIfFirstOpen();
                        SqAppFlagUtil.saveActiveSucc(true);
                        InitReporter.reportSkdInitSuccess();
                        InitRepo.getInstance().onInitSuccess((Activity) mContext);
                        SqPopupManager.getInstance().checkActive();
                        DiagnosticAssistant.logRetrieval();
                        PluginManager.getInstance().onInitSuccess();
                        mListener4Sdk.onResult(SqResultListener.CODE_INIT, SqResultListener.STATE_OK, new Bundle());
                    }

                    @Override
                    public void onInitFail(SqInitError error) {
                        SQLog.e(TAG + "渠道激活失败: " + error);
                        // Channel-stage failure takes the same path as platform-stage failure.
                        handleInitFail(error);
                    }
                });
            }
        };

        new PlatformInit().init(finalListener);
    }

    /**
     * Shared by both stages. It resets the flags and shows a persistent toast ending in
     * "[code/originCode]", for example "[3/500]" for code 3 and originCode 500. It then reports
     * and sends CODE_INIT with STATE_FAIL and a bundle built from originMsg, code and originCode.
     * Nothing retries here; activation runs again only through another init call.
     */
    private void handleInitFail(SqInitError error) {
        SqLogUtil.e(TAG + "激活失败, " + error);
        isInitSucc = false;
        SqAppFlagUtil.saveActiveSucc(false);
        ToastView.showPersistently(SqResUtilEx.getStringById(R.string.sy37_str_init_failed)
                + "[" + error.code + "/" + error.originCode + "]");
        InitReporter.reportSkdInitFail(error);
        DiagnosticAssistant.logRetrieval();
        Bundle data = SqBundleUtil.bundleError4Cp(error.originMsg, error.code, error.originCode);
        mListener4Sdk.onResult(SqResultListener.CODE_INIT, SqResultListener.STATE_FAIL, data);
    }

    /**
     * The one route for init and login results and for the pay results sent from pay; it forwards
     * to mListener4CP when one is set, otherwise it logs the code and state and drops the result.
     */
    private final SqResultListener mListener4Sdk = (code, state, data) -> {
        if (mListener4CP != null) {
            SqLogUtil.d(TAG + "回调, code=" + code + ", state=" + state);
            mListener4CP.onResult(code, state, data);
        } else {
            SqLogUtil.e(TAG + "无法回调, code=" + code + ", state=" + state);
        }
    };

    @Override
    public void login() {
        // Off the main thread, the call re-posts itself and returns, so the body always runs on
        // the main thread; most public methods below start the same way.
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(this::login);
            return;
        }

        SqLogUtil.d(TAG + "研发调用登录");
        if (mContext == null) {
            return;
        }

        // Before activation succeeds, login only shows a tip toast, and no result reaches the
        // listener.
        if (isInitSucc) {
            mChannel.login();
        } else {
            ToastView.show(SqResUtilEx.getStringById(R.string.str_sy37_login_tip));
        }
    }

    @Override
    public void changeAccount() {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(this::changeAccount);
            return;
        }

        SqLogUtil.d(TAG + "研发调用切换账号");
        if (mContext == null) {
            return;
        }

        // Unlike login, this reaches the channel without checking isInitSucc; only a missing
        // context stops it.
        mChannel.changeAccount();
    }

    @Override
    public void manageAccount() {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(this::manageAccount);
            return;
        }

        SqLogUtil.d(TAG + "研发调用账号管理");
        if (mContext == null) {
            return;
        }

        mChannel.manageAccount();
    }

    @Override
    public void pay(SqPayBean payBean) {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> pay(payBean));
            return;
        }

        SqLogUtil.d(TAG + "研发调用支付, " + payBean.toMapString());
        if (mContext == null) {
            SqLogUtil.e(TAG + "Context为空, 无法触发支付");
            return;
        }

        // For example, with a call accepted at 10,000 ms, a call at 11,500 ms gives 1,500 < 2,000
        // and is dropped with only a log and no callback, while a call at 12,000 ms passes.
        if (SystemClock.elapsedRealtime() - mLastPayTimestamp < 2000) {
            SqLogUtil.e(TAG + "触发防重点了~重试");
            return;
        }

        final PayInfoModel payInfo = ModelConverter.convert(payBean);
        // The timestamp is taken only once a call passes the guard, so dropped calls do not extend
        // the window.
        mLastPayTimestamp = SystemClock.elapsedRealtime();

        // One bundle is shared by all three pay callbacks; "dext" always holds a string, "" when
        // the extend field is null or empty.
        final Bundle data = new Bundle();
        String ext = payInfo.getExtend();
        if (TextUtils.isEmpty(ext)) {
            ext = "";
        }
        data.putString("dext", ext);

        // The IapContext labelled "pay" carries payInfo to both the reporter and the channel.
        final IapContext iapContext = new IapContext("pay");
        iapContext.setPayInfo(payInfo);

        PayReporter.reportPayInvoke(iapContext, payInfo);

        // Each outcome is reported first and then sent as code 2, with state 0 on success, 1000 on
        // cancel and 1 on failure; failure also puts the error text into the bundle.
        mChannel.pay((Activity) mContext, iapContext, payInfo, new IPayWay.PayCallback() {
            @Override
            public void onSuccess(IapContext context) {
                PayReporter.reportPaySuccess(context, payInfo);
                mListener4Sdk.onResult(2, 0, data);
            }

            @Override
            public void onCancel(IapContext context) {
                PayReporter.reportPayCancel(context, payInfo);
                mListener4Sdk.onResult(2, 1000, data);
            }

            @Override
            public void onFailed(IapContext context, SqPayError error) {
                PayReporter.reportPayFail(context, payInfo, error);
                data.putString(BundleConstants.KeyBundle.KEY_PLATFORM_ERROR_MESSAGE, error.toString());
                mListener4Sdk.onResult(2, 1, data);
            }
        });
    }

    @Override
    public void track(String event, String channel, Map<String, Object> params) {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> track(event, channel, params));
            return;
        }

        SqLogUtil.d(TAG + "研发调用track " + event);
        // An empty event name is ignored without a log of failure.
        if (mContext == null || TextUtils.isEmpty(event)) {
            return;
        }
        mChannel.track(event, channel, params);
    }

    /**
     * type 0 maps to roleCreated, 1 to roleLevelUp, 2 to roleLogin and 3 to roleLogout, all
     * through getSdkAgent(); any other value does nothing.
     */
    @Deprecated
    @Override
    public void reportRoleInfo(RoleInfoBean roleInfoBean, int type) {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> reportRoleInfo(roleInfoBean, type));
            return;
        }
        SqLogUtil.w(TAG + "研发调用角色上报");
        if (type == 0) {
            getSdkAgent().roleCreated(roleInfoBean);
        } else if (type == 2) {
            getSdkAgent().roleLogin(roleInfoBean);
        } else if (type == 1) {
            getSdkAgent().roleLevelUp(roleInfoBean);
        } else if (type == 3) {
            getSdkAgent().roleLogout(roleInfoBean);
        }
    }

    /**
     * No context or init check here; the URL goes to the channel as given.
     */
    @Override
    public void openActionWebView(String actionUrl) {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> openActionWebView(actionUrl));
            return;
        }

        SqLogUtil.d(TAG + "研发调用webview");
        mChannel.openActionWebView(actionUrl);
    }

    @Override
    public void openCustomService() {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(this::openCustomService);
            return;
        }

        SqLogUtil.d(TAG + "研发调用客服页面");
        mChannel.openCustomService();
    }

    /**
     * Runs on the calling thread with no init check; the value is whatever the channel returns.
     */
    @Override
    public String getUserId() {
        return mChannel.getUserId();
    }

    /**
     * Returns null when the channel has no user; otherwise a new SqUserInfo is built from uid,
     * type and token on each call.
     */
    @Override
    public SqUserInfo getUserInfo() {
        IUserInfo userInfo = mChannel.getUser();
        if (userInfo == null) {
            return null;
        }
        return new SqUserInfo(userInfo.getUid(), userInfo.getType(), userInfo.getToken());
    }

    /**
     * appData chooses the action: "game_open" and "open_img" are accepted and ignored, three names
     * go to SdkAgent, and any other value is only logged with from. appData must be non-null,
     * because a switch on a null String throws NullPointerException.
     */
    @Deprecated
    @Override
    public void reportGameEvent(boolean weiXin, String appData, RoleInfoBean roleInfoBean, String from) {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> reportGameEvent(weiXin, appData, roleInfoBean, from));
            return;
        }

        switch (appData) {
            case "game_open":
            case "open_img":
                break;
            case "game_init":
                getSdkAgent().gameInit();
                break;
            case "game_init_succ":
                getSdkAgent().gameInitSuccess();
                break;

            case "tutorial_completion":
                getSdkAgent().completeTutorial(roleInfoBean);
                break;
            default:
                SqLogUtil.d(TAG + "研发调用上报 " + appData + ", data=" + from);
                break;
        }
    }

    /**
     * After the thread hop it only writes a log line.
     */
    @Override
    public void update() {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(this::update);
            return;
        }

        SqLogUtil.d(TAG + "研发调用update");
    }

    /**
     * Before activation succeeds it returns without calling the callback. A channel failure
     * becomes onCancel and drops its code and message, while success hands the channel's bundle to
     * onExit.
     */
    @Override
    public void showExitDialog(final ExitCallback callback) {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> showExitDialog(callback));
            return;
        }

        SqLogUtil.d(TAG + "研发调用退出游戏");
        if (!isInitSucc) {
            return;
        }
        mChannel.showExitDialog(new SqSimpleInternalCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle msg) {
                SqLogUtil.d(TAG + "回调退出游戏成功");
                if (callback != null) {
                    callback.onExit(msg);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                SqLogUtil.d(TAG + "回调退出游戏失败");
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Lowercases the enum name with Locale.US so the platform string does not depend on the device
     * locale (under a Turkish locale "I" would become a dotless i); for example a constant ABC
     * becomes "abc".
     */
    @Override
    public void share(SharePlatformType sharePlatform, ShareContentType shareType,
                      IShareMedia data, SqResultListener listener) {
        share(sharePlatform.name().toLowerCase(Locale.US), shareType, data, listener);
    }

    @Override
    public void share(String platform, ShareContentType shareType, IShareMedia data,
                      SqResultListener listener) {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> share(platform, shareType, data, listener));
            return;
        }

        SqLogUtil.d(TAG + "研发调用分享 " + platform);
        // Returns without calling the listener when there is no context or activation has not
        // succeeded.
        if (mContext == null || !isInitSucc) {
            return;
        }

        // Each outcome reaches the listener as CODE_SHARE with a bundle built only from the
        // reported platform; errCode and errMsg are not passed on.
        mChannel.share(platform, shareType, data, new IShare.Callback() {
            @Override
            public void onSuccess(String sharePlatform) {
                SqLogUtil.d(TAG + "回调分享成功");
                if (listener != null) {
                    listener.onResult(SqResultListener.CODE_SHARE, SqResultListener.STATE_OK, SqBundleUtil.bundleShare4Cp(sharePlatform));
                }
            }

            @Override
            public void onCancel(String sharePlatform) {
                SqLogUtil.d(TAG + "回调分享取消");
                if (listener != null) {
                    listener.onResult(SqResultListener.CODE_SHARE, SqResultListener.STATE_CANCEL, SqBundleUtil.bundleShare4Cp(sharePlatform));
                }
            }

            @Override
            public void onError(String sharePlatform, int errCode, String errMsg) {
                SqLogUtil.d(TAG + "回调分享失败");
                if (listener != null) {
                    listener.onResult(SqResultListener.CODE_SHARE, SqResultListener.STATE_FAIL, SqBundleUtil.bundleShare4Cp(sharePlatform));
                }
            }
        });
    }

    /**
     * Needs activation but uses the activity argument rather than mContext. On success the bundle
     * carries the ad name and unit id, on error "errorCode" and "errorMsg", and on cancel it is
     * empty.
     */
    @Override
    public void showRewardedAd(Activity activity, Bundle extras, final SqResultListener listener) {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> showRewardedAd(activity, extras, listener));
            return;
        }

        SqLogUtil.d(TAG + "研发调用激励广告");
        if (!isInitSucc) {
            return;
        }

        mChannel.showRewardedAd(activity, extras, new IAdvertisement.ShowCallback() {
            @Override
            public void onSuccess(String adUnitId, String adName) {
                SqLogUtil.d(TAG + "回调广告成功");
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BundleConstants.KeyBundle.KEY_PLATFORM_AD_NAME, adName);
                    bundle.putString(BundleConstants.KeyBundle.KEY_PLATFORM_AD_UNIT_ID, adUnitId);
                    listener.onResult(SqResultListener.CODE_REWARDED_AD, SqResultListener.STATE_OK, bundle);
                }
            }

            @Override
            public void onError(String adPlatform, int errCode, String errMsg) {
                SqLogUtil.d(TAG + "回调广告失败");
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("errorCode", errCode);
                    bundle.putString("errorMsg", errMsg);
                    listener.onResult(SqResultListener.CODE_REWARDED_AD, SqResultListener.STATE_FAIL, bundle);
                }
            }

            @Override
            public void onCancel(String adPlatform) {
                SqLogUtil.d(TAG + "回调广告取消");
                if (listener != null) {
                    listener.onResult(SqResultListener.CODE_REWARDED_AD, SqResultListener.STATE_CANCEL, new Bundle());
                }
            }
        });
    }

    /**
     * Runs on the calling thread with no init check, adapting the channel's internal callback to
     * the caller's; a null callback means results are only logged.
     */
    @Override
    public <T> void callDynamicFunction(String action, Map<String, Object> params,
                                        final SqSimpleCallback<T> callback) {
        SqLogUtil.d(TAG + "研发调用动态方法" + action + ", params=" + params);
        mChannel.callDynamicFunction(action, params, new SqSimpleInternalCallback<T>() {
            @Override
            public void onSuccess(T msg) {
                SqLogUtil.d(TAG + "回调动态方法" + action + "成功");
                if (callback != null) {
                    callback.onSuccess(msg);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                SqLogUtil.d(TAG + "回调动态方法" + action + "失败");
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * The feature enum is passed to the channel as its toString() value; threading and callback
     * handling match callDynamicFunction.
     */
    @Override
    public void performFeature(Activity activity, PerformFeature.PerformFeatureType feature,
                               Map<String, Object> params, final SqSimpleCallback<Bundle> callback) {
        SqLogUtil.d(TAG + "研发调用performFeature方法" + feature + ", params=" + params);
        mChannel.performFeature(activity, feature.toString(), params, new SqSimpleInternalCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle msg) {
                SqLogUtil.d(TAG + "回调performFeature方法" + feature + "成功");
                if (callback != null) {
                    callback.onSuccess(msg);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                SqLogUtil.d(TAG + "回调performFeature方法" + feature + "失败");
                if (callback != null) {
                    callback.onFailed(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * final, and assigned in the constructor even though it is declared here.
     */
    private final SdkAgent mSdkAgent;

    @Override
    public SdkAgent getSdkAgent() {
        return mSdkAgent;
    }

    @Override
    public void showGameHallHome() {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(this::showGameHallHome);
            return;
        }

        SqLogUtil.d(TAG + "研发调用游戏大厅Home");
        // Passes the activity stored by init, cast back to Activity.
        mChannel.showGameHallHome((Activity) mContext);
    }

    @Override
    public void showGameHallBanner() {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(this::showGameHallBanner);
            return;
        }

        SqLogUtil.d(TAG + "研发调用游戏大厅Banner");
        mChannel.showGameHallBanner((Activity) mContext);
    }

    @Override
    public void showGameHallBoard(int boardId) {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> showGameHallBoard(boardId));
            return;
        }

        SqLogUtil.d(TAG + "研发调用游戏大厅Board, id=" + boardId);
        mChannel.showGameHallBoard((Activity) mContext, boardId);
    }

    /**
     * Completion and failure both reach the listener as CODE_REVIEW with an empty bundle; platform
     * and error details are not forwarded.
     */
    @Override
    public void startAppReview(Activity activity, SqResultListener listener) {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> startAppReview(activity, listener));
            return;
        }

        SqLogUtil.d(TAG + "研发调用应用内评价");
        mChannel.startAppReview(activity, new IReview.ReviewCallback() {
            @Override
            public void onDone(String platform) {
                SqLogUtil.d(TAG + "回调应用内评价完成");
                if (listener != null) {
                    listener.onResult(SqResultListener.CODE_REVIEW, SqResultListener.STATE_OK, new Bundle());
                }
            }

            @Override
            public void onError(String platform, int errCode, String error) {
                SqLogUtil.d(TAG + "回调应用内评价失败");
                if (listener != null) {
                    listener.onResult(SqResultListener.CODE_REVIEW, SqResultListener.STATE_FAIL, new Bundle());
                }
            }
        });
    }

    /**
     * Converts each Iap.Product into an SqProductDetail keyed by the product's own sku(), not by
     * the incoming map key; if two products share a sku, the one iterated later wins. An empty
     * result yields Collections.emptyMap(), which is immutable.
     */
    @Override
    public void queryProductDetails(List<String> skus, SqSimpleCallback<Map<String, SqProductDetail>> callback) {
        if (!isUIThread()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> queryProductDetails(skus, callback));
            return;
        }

        SqLogUtil.d(TAG + "研发调用查询商品信息");
        mChannel.queryProductDetails(skus, new SqSimpleInternalCallback<Map<String, Iap.Product>>() {
            @Override
            public void onSuccess(Map<String, Iap.Product> map) {
                SqLogUtil.d(TAG + "回调查询应用商品成功");
                // With no callback the result is discarded once logged.
                if (callback == null) {
                    return;
                }

                if (map.isEmpty()) {
                    callback.onSuccess(Collections.emptyMap());
                } else {
                    // Presized to the input size, for example capacity 3 for three products.
                    final Map<String, SqProductDetail> retVal = new HashMap<>(map.size());
                    for (Iap.Product d : map.values()) {
                        final SqProductDetail r = new SqProductDetail(d.sku(), d.name(),
                                d.description(), d.price(), d.currency(), d.priceStr());
                        retVal.put(d.sku(), r);
                    }
                    callback.onSuccess(retVal);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                SqLogUtil.d(TAG + "回调查询应用商品失败");
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Bundle.getString returns null for an absent key, so any of pid, gid or refer the channel
     * does not supply becomes null in SqAppConfig.
     */
    @Override
    public SqAppConfig getAppConfig() {
        final Bundle c = mChannel.getAppConfig();
        final String pid = c.getString("pid");
        final String gid = c.getString("gid");
        final String refer = c.getString("refer");

        return new SqAppConfig(pid, gid, refer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Resolves the current activity via SqAtyRef; if there is none, the event never reaches
        // the channel. The other overloads without an activity argument behave the same way.
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity != null) {
            onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SqLogUtil.v(TAG + "onActivityResult: reqCode=" + requestCode + ", resCode=" + resultCode);
        mChannel.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Uses only the channel chosen in the constructor, so it works before init; the result is
     * whatever the channel returns.
     */
    @Override
    public Context attachBaseContext(Context baseContext) {
        return mChannel.attachBaseContext(baseContext);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity != null) {
            onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        SqLogUtil.v(TAG + "onRequestPermissionsResult: " + requestCode + ", " + Arrays.toString(permissions));
        mChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        SqLogUtil.v(TAG + "onNewIntent: " + activity + ", " + intent);
        mChannel.onNewIntent(activity, intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity != null) {
            onNewIntent(activity, intent);
        }
    }

    @Override
    public void onRestart() {
        Activity atyRef = SqAtyRef.getInstance().getActivity();
        if (atyRef != null) {
            onRestart(atyRef);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        SqLogUtil.v(TAG + "onRestart " + activity);
        mChannel.onRestart(activity);
    }

    @Override
    public void onBackPressed() {
        SqLogUtil.v(TAG + "onBackPressed");
        mChannel.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        SqLogUtil.v(TAG + "onWindowFocusChanged");
        mChannel.onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        SqLogUtil.v(TAG + "onConfigurationChanged");
        mChannel.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public boolean setSdkLanguage(Locale locale) {
        SqLogUtil.d(TAG + "研发调用设置语言" + locale);
        // Returns the channel's answer unchanged.
        return mChannel.setSdkLanguage(locale);
    }

    /**
     * Looper.myLooper() returns null on a thread without a looper, which never equals the main
     * looper, so such threads count as off the main thread and their calls get re-posted.
     */
    private boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Each callback compares the exact class with equals, so subclasses and other activities are
     * ignored; saving instance state is only logged and never forwarded.
     */
    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (activity.getClass().equals(mMainAtyClass)) {
                        SqLogUtil.v("onCreated " + activity);
                        mChannel.onCreate(activity, savedInstanceState);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    if (activity.getClass().equals(mMainAtyClass)) {
                        SqLogUtil.v("onStarted " + activity);
                        mChannel.onStart(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity.getClass().equals(mMainAtyClass)) {
                        SqLogUtil.v("onResumed " + activity);
                        mChannel.onResume(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity.getClass().equals(mMainAtyClass)) {
                        SqLogUtil.v("onPaused " + activity);
                        mChannel.onPause(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (activity.getClass().equals(mMainAtyClass)) {
                        SqLogUtil.v("onStopped " + activity);
                        mChannel.onStop(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    if (activity.getClass().equals(mMainAtyClass)) {
                        SqLogUtil.v("onSaveInstanceState " + activity);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // The main activity's destruction is logged at error level and forwarded;
                    // other activities are only logged, together with the stored context.
                    if (activity.getClass().equals(mMainAtyClass)) {
                        SqLogUtil.e("onDestroyed " + activity);
                        mChannel.onDestroyed(activity);
                    } else {
                        SqLogUtil.v("onDestroyed " + activity + ", cur=" + mContext);
                    }
                }
            };
}
