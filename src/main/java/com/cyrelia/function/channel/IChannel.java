/*
 * Declares what a channel implementation must provide to the rest of the SDK: setup and login,
 * account and user access, product queries and payment, event tracking, game-hall screens,
 * sharing, review, rewarded ads, named features and dynamic API calls, plus Activity lifecycle
 * hooks. Asynchronous operations report through callback parameters. getUser, getUserId,
 * getAppConfig and getSdkAgent return their values directly.
 */
package com.cyrelia.function.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sq.hwsocial.platform.review.IReview;
import com.sq.hwsocial.platform.share.IShare;
import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.data.share.IShareMedia;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.user.IUserInfo;
import com.cyrelia.function.init.SdkInitListener;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.base.IPayWay;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.PayInfoModel;
import com.cyrelia.login.LoginResultListener;
import com.cyrelia.media.ad.IAdvertisement;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface IChannel {

    /**
     * Returns the Context the host should use in place of base, so an implementation can either
     * wrap it or hand it back unchanged.
     */
    Context attachBaseContext(Context base);

    void setLoginResultListener(LoginResultListener loginResultListener);

    void init(Activity activity, SdkInitListener initCallback);

    void login();

    void changeAccount();

    void manageAccount();

    IUserInfo getUser();

    String getUserId();

    void openCustomService();

    Bundle getAppConfig();

    boolean setSdkLanguage(Locale locale);

    void openActionWebView(String url);

    /**
     * Results arrive through callback as a map from String keys to Iap.Product, not as a return
     * value.
     */
    void queryProductDetails(final List<String> productIds,
                             final SqSimpleInternalCallback<Map<String, Iap.Product>> callback);

    void pay(Activity activity, IapContext iapContext, PayInfoModel payInfo,
             IPayWay.PayCallback callback);

    void track(String eventName, String eventValue, Map<String, Object> params);

    void showGameHallBanner(Activity context);

    void showGameHallHome(Activity activity);

    void showGameHallBoard(Activity activity, int gameHallBoardId);

    void showExitDialog(SqSimpleInternalCallback<Bundle> callback);

    void share(String scene, ShareContentType contentType,
               IShareMedia media, IShare.Callback callback);

    /**
     * Same parameters as SqPerformFeature.performFeature, and the callDynamicFunction declared
     * after it matches SqDynamicFunc.callDynamicFunction, so an implementation can forward both
     * unchanged.
     */
    void performFeature(Activity activity,
                        String featureName, Map<String, Object> param,
                        SqSimpleInternalCallback<Bundle> callback);

    <T> void callDynamicFunction(String apiName, Map<String, Object> param,
                                 SqSimpleInternalCallback<T> callback);

    void startAppReview(final Activity activity,
                        final IReview.ReviewCallback callback);

    /**
     * Returns the same InternalSdkAgent type that SdkAgentImpl wraps, for reporting game and role
     * progress events.
     */
    InternalSdkAgent getSdkAgent();

    void showRewardedAd(Activity activity, Bundle bundle,
                        IAdvertisement.ShowCallback callback);

    /**
     * These hooks mirror Activity callbacks and receive the Activity explicitly; onBackPressed is
     * the only hook without one.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onRequestPermissionsResult(Activity activity,
                                    int requestCode, String[] permissions, int[] grantResults);

    void onDestroyed(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onBackPressed();
}
