/*
 * Sends the SDK's media-report events to Firebase Analytics. init fills an EventConverter that
 * maps internal event names to Firebase standard events, then obtains the FirebaseAnalytics
 * instance. report translates each event name and parameter key through that converter before
 * logging the event. setUserConsent grants the four Firebase consent types when SdkPrivacy reports
 * full consent, then asks Firebase for the app instance id asynchronously; when it arrives it is
 * kept in mAppId, passed to DeviceInfo and returned by getUniqueId. init must run before report or
 * setUserConsent, because both use the analytics instance it creates.
 */
package com.cyrelia.media.statistics.sdk.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.tools.report.media.EventConverter;
import com.sq.tools.report.media.IMediaReporter;
import com.cyrelia.common.data.disk.DeviceInfo;
import com.cyrelia.common.privacy.SdkPrivacy;

import java.util.EnumMap;
import java.util.Map;

public class Firebase implements IMediaReporter {

    private static final String TAG = "【Advertising】";

    /**
     * Null until init runs; setUserConsent skips every Firebase call while it is null.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Holds the mappings added in initConverter; report resolves both event names and parameter
     * keys through it.
     */
    private final EventConverter mEventConverter = new EventConverter();

    /**
     * Firebase app instance id, null until the success listener in setUserConsent stores one.
     */
    private String mAppId;

    @Override
    public String getName() {
        return "Firebase";
    }

    @Override
    public void init(Context context) {
        initConverter();
        // Uses the application context so the analytics instance is not tied to the activity
        // passed in.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    private void initConverter() {
        // Maps internal event names to Firebase standard events; for example, a report of type
        // "reg" is logged as FirebaseAnalytics.Event.SIGN_UP.
        mEventConverter
                .map("event_login", FirebaseAnalytics.Event.LOGIN)
                .map("reg", FirebaseAnalytics.Event.SIGN_UP)
                .map("event_completed_tutorial", FirebaseAnalytics.Event.TUTORIAL_COMPLETE)
                .map("event_level_achieved", FirebaseAnalytics.Event.LEVEL_UP)
                .map("event_initiated_checkout", FirebaseAnalytics.Event.BEGIN_CHECKOUT)
                .map("event_purchased", FirebaseAnalytics.Event.PURCHASE);
    }

    @Override
    public void report(String type, Map<String, String> params) {
        Bundle bundle = new Bundle();
        // Null or empty params give an empty Bundle, and the event is still sent.
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each key is renamed through the converter and each value is kept as a string; if
                // two keys convert to the same name, the later entry in iteration order replaces
                // the earlier one in the Bundle.
                String key = mEventConverter.convertParam(entry.getKey());
                String value = entry.getValue();
                bundle.putString(key, value);
            }
        }

        String event = mEventConverter.convert(type);
        // An event type that converts to null or empty is not sent: the error is logged and the
        // Bundle is discarded.
        if (event == null || event.isEmpty()) {
            SqLogUtil.e(TAG + "-->Firebase : 无法上报" + type);
            return;
        }

        mFirebaseAnalytics.logEvent(event, bundle);
        // The log shows the converted event name next to the original, unconverted params map.
        SqLogUtil.i(TAG + "-->Firebase : " + event + " , params : " + params);
    }

    @Override
    public String getUniqueId(Context context) {
        // Returns an empty string, not null, until the app instance id has been received.
        return mAppId == null ? "" : mAppId;
    }

    @Override
    public void setCustomId(Context context, String id) {

    }

    @Override
    public void setUserConsent(Map<String, Boolean> maps) {
        // All four consent types are granted together, and only when SdkPrivacy reports full
        // consent and init has run; otherwise no consent is set here and a warning is logged.
        if(SdkPrivacy.getInstance().isAllConsent() && mFirebaseAnalytics != null){
            SqLogUtil.i("用户同意firebase收集用户信息");
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>
                    storageConsentGranted = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            storageConsentGranted.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                    FirebaseAnalytics.ConsentStatus.GRANTED);
            storageConsentGranted.put(FirebaseAnalytics.ConsentType.AD_STORAGE,
                    FirebaseAnalytics.ConsentStatus.GRANTED);
            storageConsentGranted.put(FirebaseAnalytics.ConsentType.AD_USER_DATA,
                    FirebaseAnalytics.ConsentStatus.GRANTED);
            storageConsentGranted.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,
                    FirebaseAnalytics.ConsentStatus.GRANTED);
            mFirebaseAnalytics.setConsent(storageConsentGranted);
        }else {
            SqLogUtil.w("用户不同意firebase收集用户信息");
        }
        if (mFirebaseAnalytics == null) {
            return;
        }
        // The id arrives asynchronously, so getUniqueId can still return empty right after this
        // call; the id is requested whether or not consent was granted above.
        mFirebaseAnalytics.getAppInstanceId().addOnSuccessListener(appInstanceId -> {
            // Only a success listener is attached and only a non-null id is stored, so a failed
            // request leaves mAppId and DeviceInfo unchanged.
            if (appInstanceId != null) {
                SqLogUtil.i(TAG + "Firebase App Instance Id获取成功: " + appInstanceId);
                mAppId = appInstanceId;
                DeviceInfo.getInstance().setFirebaseId(mAppId);
            }
        });
    }

    @Override
    public String getRefer(Context context) {
        // This reporter provides no referrer; callers get null.
        return null;
    }

    @Override
    public String toString() {
        return getName();
    }
}
