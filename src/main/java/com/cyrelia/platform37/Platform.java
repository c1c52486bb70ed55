/*
 * Gives the game one process-wide entry point to the platform API. getInstance lazily builds a
 * single Platform, whose constructor asks PlatformFactory for the concrete IPlatform and keeps it
 * as mDelegate. Every IPlatform method, deprecated ones included, is forwarded to that delegate
 * with the same arguments, and return values come back unchanged. Behavior, threading and callback
 * timing are therefore entirely the delegate's. The delegate is chosen once, at construction, and
 * is never replaced.
 */
package com.cyrelia.platform37;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sq.tool.logger.SQLog;
import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.data.share.IShareMedia;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.data.share.SharePlatformType;
import com.cyrelia.function.channel.SdkAgent;
import com.cyrelia.platform37.common.SqAppConfig;
import com.cyrelia.platform37.pay.SqProductDetail;
import com.cyrelia.platform37.user.SqUserInfo;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 平台类
 */
public class Platform implements IPlatform {

    /**
     * volatile is required for the double-checked locking in getInstance; without it, another
     * thread could see a non-null reference before construction has finished.
     */
    private static volatile Platform sInstance;

    public static Platform getInstance() {
        // The first check avoids taking the lock once the instance exists; the second check,
        // inside the lock, stops two threads that both saw null from each building an instance.
        if (sInstance == null) {
            synchronized (Platform.class) {
                if (sInstance == null) {
                    // Construction runs under the class lock, so the factory call and the
                    // constructor's log line happen only once.
                    sInstance = new Platform();
                }
            }
        }
        return sInstance;
    }

    /**
     * Final and set only in the constructor; every call on this class goes to it.
     */
    private final IPlatform mDelegate;

    private Platform() {
        mDelegate = PlatformFactory.getInstance().createPlatform();
        // Logs the simple class name so the log shows which implementation was chosen.
        SQLog.i("【Platform】使用实例: " + mDelegate.getClass().getSimpleName());
    }

    @Override
    public void init(Activity activity, String appId, final SqResultListener callback) {
        // The listener is passed on as given; Platform neither wraps nor checks it.
        mDelegate.init(activity, appId, callback);
    }

    @Override
    public void login() {
        mDelegate.login();
    }

    @Override
    public void changeAccount() {
        mDelegate.changeAccount();
    }

    @Override
    public void manageAccount() {
        mDelegate.manageAccount();
    }

    @Override
    public void pay(SqPayBean bean) {
        mDelegate.pay(bean);
    }

    @Override
    public void track(String eventName, String params, Map<String, Object> customParams) {
        mDelegate.track(eventName, params, customParams);
    }

    @Override
    @Deprecated
    public void reportRoleInfo(RoleInfoBean data, int whichEvent) {
        // Deprecated calls are forwarded as well, so the delegate must still implement them.
        mDelegate.reportRoleInfo(data, whichEvent);
    }

    @Override
    public void openActionWebView(String url) {
        mDelegate.openActionWebView(url);
    }

    @Override
    public void openCustomService() {
        mDelegate.openCustomService();
    }

    @Override
    @Deprecated
    public void reportGameEvent(boolean success, String eventName, RoleInfoBean roleInfo, String params) {
        mDelegate.reportGameEvent(success, eventName, roleInfo, params);
    }

    @Override
    public void update() {
        mDelegate.update();
    }

    @Override
    public void showExitDialog(ExitCallback data) {
        mDelegate.showExitDialog(data);
    }

    @Override
    public void share(SharePlatformType platformType, ShareContentType type, IShareMedia data, final SqResultListener callback) {
        mDelegate.share(platformType, type, data, callback);
    }

    @Override
    public void share(String channelName, ShareContentType contentType, IShareMedia data, final SqResultListener callback) {
        mDelegate.share(channelName, contentType, data, callback);
    }

    @Override
    public void showRewardedAd(Activity activity, Bundle params, final SqResultListener callback) {
        mDelegate.showRewardedAd(activity, params, callback);
    }

    @Override
    public String getUserId() {
        // Returned exactly as the delegate gives it, including null.
        return mDelegate.getUserId();
    }

    @Override
    public SqUserInfo getUserInfo() {
        return mDelegate.getUserInfo();
    }

    @Override
    public <T> void callDynamicFunction(String methodName, Map<String, Object> params, SqSimpleCallback<T> callback) {
        // The type parameter T passes through to the delegate unchanged.
        mDelegate.callDynamicFunction(methodName, params, callback);
    }

    @Override
    public void performFeature(Activity activity, PerformFeature.PerformFeatureType featureType, Map<String, Object> params, SqSimpleCallback<Bundle> callback) {
        mDelegate.performFeature(activity, featureType, params, callback);
    }

    @Override
    public SdkAgent getSdkAgent() {
        return mDelegate.getSdkAgent();
    }

    @Override
    public void showGameHallHome() {
        mDelegate.showGameHallHome();
    }

    @Override
    public void showGameHallBanner() {
        mDelegate.showGameHallBanner();
    }

    @Override
    public void showGameHallBoard(int height) {
        mDelegate.showGameHallBoard(height);
    }

    @Override
    public void startAppReview(Activity activity, final SqResultListener callback) {
        mDelegate.startAppReview(activity, callback);
    }

    @Override
    public void queryProductDetails(List<String> productIds, SqSimpleCallback<Map<String, SqProductDetail>> callback) {
        mDelegate.queryProductDetails(productIds, callback);
    }

    @Override
    public SqAppConfig getAppConfig() {
        return mDelegate.getAppConfig();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The deprecated overload and the Activity-taking overload are forwarded separately and
        // neither is converted into the other, so the delegate must handle each form on its own;
        // the same holds for onRequestPermissionsResult, onNewIntent and onRestart.
        mDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        mDelegate.onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public Context attachBaseContext(Context base) {
        // Returns whatever Context the delegate produces from base.
        return mDelegate.attachBaseContext(base);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        mDelegate.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {
        mDelegate.onNewIntent(context, intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        mDelegate.onNewIntent(intent);
    }

    @Override
    public void onRestart() {
        mDelegate.onRestart();
    }

    @Override
    public void onRestart(Activity context) {
        mDelegate.onRestart(context);
    }

    @Override
    public void onBackPressed() {
        mDelegate.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus) {
        mDelegate.onWindowFocusChanged(context, hasFocus);
    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration newConfig) {
        mDelegate.onConfigurationChanged(context, newConfig);
    }

    @Override
    public boolean setSdkLanguage(Locale locale) {
        // Returns the delegate's answer, which by the IPlatform contract is true when the locale
        // is supported.
        return mDelegate.setSdkLanguage(locale);
    }

}
