/*
 * Implements IChannel as a channel that cannot perform any channel work. init reports failure to
 * its listener with code -1. The methods that take a result callback, other than
 * setLoginResultListener and showExitDialog, answer it with an error or failure code of -1 instead
 * of doing anything. Login, account, lifecycle and display methods only log an error or do
 * nothing, and getters return null or empty values. getSdkAgent hands out an agent whose methods
 * are all empty. showExitDialog is the one call that succeeds, straight away and with an empty
 * Bundle.
 */
package com.cyrelia.platform37;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sq.hwsocial.platform.review.IReview;
import com.sq.hwsocial.platform.share.IShare;
import com.sq.tool.logger.SQLog;
import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.share.IShareMedia;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.user.IUserInfo;
import com.cyrelia.function.channel.IChannel;
import com.cyrelia.function.channel.InternalSdkAgent;
import com.cyrelia.function.init.SdkInitListener;
import com.cyrelia.function.init.SqInitError;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.IPayWay;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.PayInfoModel;
import com.cyrelia.login.LoginResultListener;
import com.cyrelia.media.ad.IAdvertisement;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 无效的渠道，都初始化不成功。
 */
class FakeChannel implements IChannel {

    /**
     * Prefix for every log line this class writes.
     */
    private static final String TAG = "【FakeChannel】";

    @Override
    public void init(Activity activity, SdkInitListener listener) {
        SQLog.e(TAG + "无法初始化");
        // Fails at once with -1 codes and the message "Fake Channel"; the listener is called
        // without a null check, so callers must pass one.
        listener.onInitFail(new SqInitError(
                -1, "Fake Channel", -1, "Fake Channel"));
    }

    @Override
    public void login() {
        SQLog.e(TAG + "无法登录");
        // 假渠道这里登录什么都不做
    }

    @Override
    public void changeAccount() {
        SQLog.e(TAG + "无法切换账号");
        // 假渠道这里切换账号什么都不做
    }

    @Override
    public void manageAccount() {
        SQLog.e(TAG + "无法管理账号");
        // 假渠道这里管理账号什么都不做
    }

    @Override
    public void pay(Activity activity, IapContext iapContext, PayInfoModel payInfoModel, IPayWay.PayCallback callback) {
        SQLog.e(TAG + "无法支付");
        // The pay type is set to INLINE on the IapContext before the failure is reported, so the
        // context handed to onFailed carries that type; the callback is used without a null check.
        iapContext.setPayType(PayType.INLINE);
        // 回调支付失败
        callback.onFailed(
                iapContext,
                new SqPayError(-1, "Fake Channel", -1, "Fake Channel")
        );
    }

    @Override
    public Context attachBaseContext(Context context) {
        // Returns the given context unchanged, so no wrapping is applied to the base context.
        return context;
    }

    @Override
    public void setLoginResultListener(LoginResultListener listener) {
        // 假渠道这里什么都不做
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // 假渠道这里什么都不做
    }

    @Override
    public void onRestart(Activity context) {
        // 假渠道这里什么都不做
    }

    @Override
    public void onResume(Activity context) {
        // 假渠道这里什么都不做
    }

    @Override
    public void onStart(Activity context) {
        // 假渠道这里什么都不做
    }

    @Override
    public void onPause(Activity context) {
        // 假渠道这里什么都不做
    }

    @Override
    public void onStop(Activity context) {
        // 假渠道这里什么都不做
    }

    @Override
    public void onDestroyed(Activity context) {
        // 假渠道这里什么都不做
    }

    @Override
    public void onBackPressed() {
        // 假渠道这里什么都不做
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // 假渠道这里什么都不做
    }

    @Override
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // 假渠道这里什么都不做
    }

    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus) {
        // 假渠道这里什么都不做
    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {
        // 假渠道这里什么都不做
    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration newConfig) {
        // 假渠道这里什么都不做
    }

    @Override
    public boolean setSdkLanguage(Locale locale) {
        // Always false; the locale is never applied.
        return false;
    }

    /**
     * Tracking is dropped without a log line, unlike most other unsupported calls in this class.
     */
    @Override
    public void track(String event, String id, Map<String, Object> trackParams) {

    }

    @Override
    public IUserInfo getUser() {
        // Always null, so callers of this channel must handle a missing IUserInfo.
        return null;
    }

    @Override
    public String getUserId() {
        // Null for the same reason as getUser.
        return null;
    }

    @Override
    public InternalSdkAgent getSdkAgent() {
        // A new anonymous agent is built on every call; each of its role and game-stage methods is
        // empty, so nothing is reported through it.
        return new InternalSdkAgent() {
            @Override
            public void completeTutorial(RoleInfoBean roleInfo) {
                // 空实现
            }

            @Override
            public void roleCreated(RoleInfoBean roleInfo) {
                // 空实现
            }

            @Override
            public void roleLevelUp(RoleInfoBean roleInfo) {
                // 空实现
            }

            @Override
            public void roleLogin(RoleInfoBean roleInfo) {
                // 空实现
            }

            @Override
            public void roleLogout(RoleInfoBean roleInfo) {
                // 空实现
            }

            @Override
            public void gameSplashScreenStart() {
                // 空实现
            }

            @Override
            public void gameSplashScreenSuccess() {
                // 空实现
            }

            @Override
            public void gameHotfixStart() {
                // 空实现
            }

            @Override
            public void gameHotfixSuccess() {
                // 空实现
            }
            @Override
            public void gameInit() {
                // 空实现
            }

            @Override
            public void gameInitSuccess() {
                // 空实现
            }

            @Override
            public void gameRolePage() {
                // 空实现
            }

            @Override
            public void gameServerPage() {
                // 空实现
            }
        };
    }

    @Override
    public void openActionWebView(String url) {
        SQLog.e(TAG + "无法打开网页: " + url);
    }

    @Override
    public void openCustomService() {
        SQLog.e(TAG + "无法打开客服");
    }

    @Override
    public void share(String actionId, ShareContentType contentType, IShareMedia data, IShare.Callback callback) {
        SQLog.e(TAG + "无法分享");
        // share, performFeature, startAppReview and showRewardedAd check their callback for null
        // before reporting the error, so a null callback is accepted there.
        if (callback != null) {
            callback.onError(actionId, -1, "Fake Channel");
        }
    }

    @Override
    public <T> void callDynamicFunction(String internalKey, Map<String, Object> params, SqSimpleInternalCallback<T> callback) {
        SQLog.e(TAG + "无法调用动态方法: " + internalKey + ", " + params);
        // Unlike the calls that null-check, this callback and the one in queryProductDetails are
        // used directly and must be non-null.
        callback.onFailed(-1, "Fake");
    }

    @Override
    public void performFeature(Activity activity, String internalKey, Map<String, Object> params, SqSimpleInternalCallback<Bundle> callback) {
        SQLog.e(TAG + "无法调用feature方法: " + internalKey + ", " + params);
        if (callback != null) {
            callback.onFailed(-1, "Fake");
        }
    }

    @Override
    public void showGameHallHome(Activity activity) {
        SQLog.e(TAG + "无法展示游戏大厅");
    }

    @Override
    public void showGameHallBanner(Activity activity) {
        SQLog.e(TAG + "无法展示Hall banner");
    }

    @Override
    public void showGameHallBoard(Activity activity, int height) {
        SQLog.e(TAG + "无法展示Hall Board");
    }

    @Override
    public void startAppReview(Activity activity, IReview.ReviewCallback callback) {
        SQLog.e(TAG + "无法触发评价");
        if (callback != null) {
            callback.onError("Fake", -1, "Fake Channel");
        }
    }

    @Override
    public void showRewardedAd(Activity activity, Bundle params, IAdvertisement.ShowCallback callback) {
        SQLog.e(TAG + "无法展示广告");
        if (callback != null) {
            callback.onError("Fake", -1, "Fake Channel");
        }
    }

    @Override
    public void showExitDialog(SqSimpleInternalCallback<Bundle> callback) {
        if (callback != null) {
            // Reports success with an empty Bundle and shows no dialog, so the caller gets an
            // immediate success rather than an error.
            callback.onSuccess(new Bundle());
        }
    }

    @Override
    public void queryProductDetails(List<String> productIds, SqSimpleInternalCallback<Map<String, Iap.Product>> callback) {
        SQLog.e(TAG + "无法查询商品详情");
        // Product details are never available; the failure carries code -1.
        callback.onFailed(-1, "Fake Channel");
    }

    @Override
    public Bundle getAppConfig() {
        // Returns a new empty Bundle on each call, so a caller that changes it does not affect
        // later calls.
        return new Bundle();
    }

}
