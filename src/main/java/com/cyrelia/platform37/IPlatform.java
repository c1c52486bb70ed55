/*
 * Declares the game-facing platform API: initialization with an app id, login and account actions,
 * payment, event tracking, sharing, rewarded ads, reviews, product queries, app config, and hooks
 * that forward Activity lifecycle events. Results come back through SqResultListener,
 * SqSimpleCallback or ExitCallback, depending on the method. Several operations come in pairs: a
 * deprecated form and a current one that adds an Activity or selects its target differently.
 * Platform forwards both forms of each pair separately to a single implementation.
 */
package com.cyrelia.platform37;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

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

public interface IPlatform {

    void init(Activity activity, String appId, final SqResultListener callback);
    void login();
    void changeAccount();
    void manageAccount();
    void pay(SqPayBean bean);

    /**
     * params is a single String while customParams is a map of arbitrary values; Platform passes
     * both to the implementation unchanged.
     */
    void track(
            String eventName,
            String params,
            Map<String, Object> customParams
    );


    /**
     * Deprecated role reporting; whichEvent is an int selector whose meaning is left to the
     * implementation.
     */
    @Deprecated
    void reportRoleInfo(
            RoleInfoBean data,
            int whichEvent
    );
    void openActionWebView(String url);
    void openCustomService();
    void update();

    @Deprecated
    void reportGameEvent(
            boolean success,
            String eventName,
            RoleInfoBean roleInfo,
            String params
    );
    /**
     * ExitCallback has two outcomes: onExit with a Bundle of data, or onCancel when the exit is
     * called off.
     */
    void showExitDialog(ExitCallback data);

    /**
     * Deprecated share that picks its target with the SharePlatformType enum; the overload below
     * picks it with a channel name string instead.
     */
    @Deprecated
    void share(
            SharePlatformType platformType,
            ShareContentType type,
            IShareMedia data,
            final SqResultListener callback
    );
    void share(
            String channelName,
            ShareContentType contentType,
            IShareMedia data,
            final SqResultListener callback
    );

    /**
     * The Bundle of params is handed to the implementation as-is; the result arrives through the
     * listener.
     */
    void showRewardedAd(
            Activity activity,
            Bundle params,
            final SqResultListener callback
    );

    /**
     * getUserId gives only the id, while getUserInfo gives the full SqUserInfo.
     */
    String getUserId();

    SqUserInfo getUserInfo();

    <T> void callDynamicFunction(
            String methodName,
            Map<String, Object> params,
            SqSimpleCallback<T> callback
    );

    /**
     * SqSimpleCallback methods default to doing nothing, so callers override only onSuccess or
     * onFailed as needed; here a successful call delivers a Bundle.
     */
    void performFeature(
            Activity activity,
            PerformFeature.PerformFeatureType featureType,
            Map<String, Object> params,
            SqSimpleCallback<Bundle> callback
    );

    SdkAgent getSdkAgent();

    /**
     * Unlike performFeature and showRewardedAd, the game-hall calls take no Activity.
     */
    void showGameHallHome();
    void showGameHallBanner();
    void showGameHallBoard(int height);
    void startAppReview(
            Activity activity,
            final SqResultListener callback
    );

    /**
     * Success delivers a map from String keys to SqProductDetail through onSuccess; a failure
     * arrives through onFailed with a code and message.
     */
    void queryProductDetails(
            List<String> productIds,
            SqSimpleCallback<Map<String, SqProductDetail>> callback
    );

    SqAppConfig getAppConfig();

    /**
     * 处理onActivityResult
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Deprecated
    void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    );

    /**
     * 处理onActivityResult
     *
     * @param context     上下文
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    void onActivityResult(
            Activity context,
            int requestCode,
            int resultCode,
            Intent data
    );

    /**
     * 获取Context
     *
     * @param base 上下文
     * @return 上下文
     */
    Context attachBaseContext(Context base);

    /**
     * 处理onRequestPermissionsResult
     *
     * @param requestCode  请求码
     * @param permissions  权限列表
     * @param grantResults 权限结果
     */
    @Deprecated
    void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    );

    /**
     * 处理onRequestPermissionsResult
     *
     * @param context      上下文
     * @param requestCode  请求码
     * @param permissions  权限列表
     * @param grantResults 权限结果
     */
    void onRequestPermissionsResult(
            Activity context,
            int requestCode,
            String[] permissions,
            int[] grantResults
    );

    /**
     * 处理onNewIntent
     *
     * @param context 上下文
     * @param intent  意图
     */
    void onNewIntent(Activity context, Intent intent);

    /**
     * 处理onNewIntent
     *
     * @param intent 意图
     */
    @Deprecated
    void onNewIntent(
            Intent intent
    );

    /**
     * 处理onRestart
     */
    @Deprecated
    void onRestart();

    /**
     * 处理onRestart
     *
     * @param context 上下文
     */
    void onRestart(Activity context);

    /**
     * 处理onBackPressed
     */
    void onBackPressed();

    /**
     * 处理onWindowFocusChanged
     *
     * @param context 上下文
     * @param hasFocus 是否有焦点
     */
    void onWindowFocusChanged(
            Activity context,
            boolean hasFocus
    );

    /**
     * 处理onConfigurationChanged
     *
     * @param context     上下文
     * @param newConfig 配置
     */
    void onConfigurationChanged(
            Activity context,
            Configuration newConfig
    );

    /**
     * 设置语言
     *
     * @param locale 语言
     * @return 是否支持返回true
     */
    boolean setSdkLanguage(
            Locale locale
    );

}
