/*
 * Base IChannel that forwards activity lifecycle events and SDK features to shared managers. Most
 * lifecycle hooks are empty; resume and pause drive the diagnostic sensor manager, and activity
 * results go to the share manager. The feature methods do nothing (or return null) until mHasInit
 * is true, and nothing in this class sets it. Many of them look up the current activity through
 * SqAtyRef and do nothing when there is none. The share and rewarded-ad success paths report to
 * the server, then pass the result on to the caller's callback.
 */
package com.cyrelia.function.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.sq.hwsocial.platform.hall.SqGameHallManager;
import com.sq.hwsocial.platform.review.IReview;
import com.sq.hwsocial.platform.review.SqReviewManager;
import com.sq.hwsocial.platform.share.IShare;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.customer.CustomerWebOpener;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.data.share.IShareMedia;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.ui.web.WebOpener;
import com.cyrelia.common.user.IUserInfo;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.diagnostic.DiagnosticSensorManager;
import com.cyrelia.function.dynamic.SqDynamicFunc;
import com.cyrelia.function.feature.SqPerformFeature;
import com.cyrelia.function.statistics.user.PlatformReporter;
import com.cyrelia.language.MultiLanguages;
import com.cyrelia.login.LoginResultListener;
import com.cyrelia.media.ad.IAdvertisement;
import com.cyrelia.media.ad.SqAdvertisement;
import com.cyrelia.share.SqShareManager;
import com.privoza.official.SqPlatformHttpUtil;
import com.privoza.official.SqSdkAgent;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 基础渠道
 */
public abstract class BaseChannel implements IChannel {

    protected static final String TAG = "【Channel】";

    /**
     * Gated methods return silently or return null while this is false, so the caller's callbacks
     * are never invoked.
     */
    protected boolean mHasInit;
    /**
     * Stored for use by subclasses; this class never calls it.
     */
    protected LoginResultListener mLoginResultListener;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Paired with onPause so the sensor manager only runs while an activity is in the
        // foreground.
        DiagnosticSensorManager.getInstance().onResume();
    }

    @Override
    public void onPause(Activity activity) {
        DiagnosticSensorManager.getInstance().onPause();
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onDestroyed(Activity activity) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        // Replaces the activity's intent so a later getIntent() returns the new one; a null intent
        // leaves the old one in place.
        activity.setIntent(intent);
    }

    /**
     * Every result is forwarded to the share manager whatever the request code, so share flows
     * that come back through onActivityResult can finish.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 分享相关
        SqShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public Context attachBaseContext(Context baseContext) {
        // The wrapped context is what lets a language chosen with setSdkLanguage apply to
        // resources.
        return MultiLanguages.attach(baseContext);
    }

    @Override
    public void setLoginResultListener(LoginResultListener listener) {
        mLoginResultListener = listener;
    }

    @Override
    public InternalSdkAgent getSdkAgent() {
        return SqSdkAgent.getInstance();
    }

    @Override
    public void openActionWebView(String url) {
        // Before init or without a current activity, no page opens and the caller gets no error.
        if (!mHasInit) {
            return;
        }
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        WebOpener.openActionWebPage(activity, url);
    }

    @Override
    public void openCustomService() {
        if (!mHasInit) {
            return;
        }
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        // Always opens the fixed customer service URL.
        CustomerWebOpener.openActionWebPage(activity, UrlSqPlatform.CUSTOMER_SERVICE_V3);
    }

    @Override
    public void track(String eventName, String param, Map<String, Object> extra) {
        if (!mHasInit) {
            return;
        }
        // Events tracked before init are dropped, not queued.
        PlatformReporter.getInstance().report(eventName, param, extra);
    }

    @Override
    public void share(String link, ShareContentType shareContentType, IShareMedia media, IShare.Callback listener) {
        if (!mHasInit) {
            return;
        }
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        // The caller's callback is wrapped, so listener may be null; each outcome is forwarded
        // only when it is not null.
        SqShareManager.getInstance().share(activity, link,
                shareContentType, media, new IShare.Callback() {
                    // The media name is lowercased with Locale.US so the reported value does not
                    // depend on the device locale (for example the Turkish dotless i). The
                    // report's own callbacks only log.
                    @Override
                    public void onSuccess(String shareMedia) {
                        // 上报SQ服务器
                        SqPlatformHttpUtil.reportShareEvent2SQ(shareMedia.toLowerCase(Locale.US), new SqHttpCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject object) {
                                SqLogUtil.i("【第三方分享】上报成功");
                            }

                            @Override
                            public void onSeverError(int state, String msg) {
                                SqLogUtil.e("【第三方分享】上报异常：" + msg);
                            }

                            @Override
                            public void onRequestError(int code, String msg, VolleyError tr) {
                                SqLogUtil.e("【第三方分享】上报失败：" + msg);
                            }
                        });
                        // The caller is notified in the same callback whatever the report's
                        // outcome turns out to be.
                        if (listener != null) {
                            listener.onSuccess(shareMedia);
                        }
                    }

                    @Override
                    public void onCancel(String shareMedia) {
                        if (listener != null) {
                            listener.onCancel(shareMedia);
                        }
                    }

                    @Override
                    public void onError(String shareMedia, int code, String msg) {
                        if (listener != null) {
                            listener.onError(shareMedia, code, msg);
                        }
                    }
                });
    }

    @Override
    public void showRewardedAd(Activity activity, Bundle data, IAdvertisement.ShowCallback listener) {
        if (!mHasInit) {
            return;
        }
        SqAdvertisement.getInstance().showRewardedAd(activity, new IAdvertisement.ShowCallback() {
            @Override
            public void onCancel(String advertisementId) {
                if (listener != null) {
                    listener.onCancel(advertisementId);
                }
            }

            // The reward is granted by the server from this report, which carries the ad source;
            // its outcome is only logged, and the caller is notified anyway.
            @Override
            public void onSuccess(String advertisementId, String source) {
                // 上报SQ服务端，发放奖励
                SqPlatformHttpUtil.reportAdEvent2SQ(source, new SqHttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        SqLogUtil.i(source + "发奖成功");
                    }

                    @Override
                    public void onSeverError(int state, String msg) {
                        SqLogUtil.w(source + "发奖失败, " + state + ", " + msg);
                    }

                    @Override
                    public void onRequestError(int code, String msg, VolleyError tr) {
                        SqLogUtil.e(source + "发奖异常, " + msg);
                    }
                });
                if (listener != null) {
                    listener.onSuccess(advertisementId, source);
                }
            }

            @Override
            public void onError(String advertisementId, int errorCode, String errorMsg) {
                if (listener != null) {
                    Bundle data = new Bundle();
                    data.putInt("errorCode", errorCode);
                    data.putString("errorMsg", errorMsg);
                    // The ad manager's error code and message are passed on unchanged.
                    listener.onError(advertisementId, errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public String getUserId() {
        // Returns null before init, with no current user, or when the uid is empty, so callers
        // never get an empty string.
        if (!mHasInit) {
            return null;
        }
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();
        String uid = user != null ? user.uid : null;
        return !TextUtils.isEmpty(uid) ? uid : null;
    }

    @Override
    public IUserInfo getUser() {
        if (!mHasInit) {
            return null;
        }
        return UserInfoManager.getInstance().getCurrentUser();
    }

    @Override
    public <T> void callDynamicFunction(String action, Map<String, Object> params, SqSimpleInternalCallback<T> callback) {
        if (!mHasInit) {
            return;
        }
        // Before init the callback is never invoked.
        SqDynamicFunc.getInstance().callDynamicFunction(action, params, callback);
    }

    @Override
    public void performFeature(Activity activity, String featureName, Map<String, Object> params, SqSimpleInternalCallback<Bundle> callback) {
        if (!mHasInit) {
            return;
        }
        SqPerformFeature.getInstance().performFeature(activity, featureName, params, callback);
    }

    @Override
    public void showGameHallHome(Activity activity) {
        if (!mHasInit) {
            return;
        }
        // The game hall entries below are gated the same way and pass the caller's activity
        // straight through.
        SqGameHallManager.getInstance().startHome(activity);
    }

    @Override
    public void showGameHallBanner(Activity activity) {
        if (!mHasInit) {
            return;
        }
        SqGameHallManager.getInstance().startBanner(activity);
    }

    @Override
    public void showGameHallBoard(Activity activity, int boardId) {
        if (!mHasInit) {
            return;
        }
        SqGameHallManager.getInstance().startBoard(activity, boardId);
    }

    @Override
    public boolean setSdkLanguage(Locale locale) {
        // Works without mHasInit, but needs a current activity. A null locale clears the app-level
        // language, and the result is whatever MultiLanguages reports.
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null) {
            return false;
        }
        return locale == null ? MultiLanguages.clearAppLanguage(activity) : MultiLanguages.setAppLanguage(activity, locale);
    }

    @Override
    public void startAppReview(Activity activity, IReview.ReviewCallback callback) {
        if (!mHasInit) {
            return;
        }
        SqReviewManager.getInstance().start(activity, callback);
    }

    @Override
    public void showExitDialog(SqSimpleInternalCallback<Bundle> callback) {
        // The base version shows no dialog and reports success at once with an empty Bundle; a
        // null callback is ignored.
        if (callback != null) {
            callback.onSuccess(new Bundle());
        }
    }

    @Override
    public Bundle getAppConfig() {
        // Not gated by mHasInit; it reads whatever config is in memory and maps partner, game id
        // and refer to the keys pid, gid and refer.
        SqWanConfigBean config = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        Bundle bundle = new Bundle();
        bundle.putString("pid", config.getPartner());
        bundle.putString("gid", config.getGameId());
        bundle.putString("refer", config.getRefer());
        return bundle;
    }
}
