/*
 * Forwards the SDK's generic events to the AppsFlyer library. init reads the dev key from string
 * resources and, only when the key passes validation, registers name mappings, starts the library
 * and sets mEnable. report checks that flag, renames the parameters and the event through the
 * EventConverter, and logs the event. setCustomId supplies the customer user ID that the library
 * waits for.
 */
package com.cyrelia.media.statistics.sdk.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.tools.report.media.EventConverter;
import com.sq.tools.report.media.IMediaReporter;
import com.cyrelia.common.util.ConfigUtil;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.media.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyer implements IMediaReporter {

    private static final String TAG = "【Advertising】";
    private final EventConverter mEventConverter = new EventConverter();
    private Context mContext;
    /**
     * Stays false if init is never called or the key is rejected, and then report only writes a
     * warning.
     */
    private boolean mEnable;

    @Override
    public void init(Context context) {
        mContext = context.getApplicationContext();
        Context app = context.getApplicationContext();
        String appsflyerKey = SqResUtilEx.getStringById(R.string.__sq_appsflyer_key);
        if (ConfigUtil.isValidParameter(appsflyerKey)) {
            initConverter();
            AppsFlyerLib.getInstance().setDebugLog(true);
            // The library holds its launch until a customer user ID is set, which setCustomId
            // supplies through setCustomerIdAndLogSession.
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);
            AppsFlyerLib.getInstance().init(appsflyerKey, null, app.getApplicationContext());
            AppsFlyerLib.getInstance().start(app);
            mEnable = true;
        } else {
            SqLogUtil.e(TAG + "AppsFlyer的key配置异常");
            mEnable = false;
        }
    }

    private void initConverter() {
        // Maps internal event names to AppsFlyer event names; the calls chain.
        mEventConverter.map("event_login", "af_login")
                .map("reg", "af_complete_registration")
                .map("event_create_role", "af_event_create_role")
                .map("event_completed_tutorial", "af_tutorial_completion")
                .map("event_level_achieved", "af_level_achieved")
                .map("join_group", "af_join_group")
                .map("event_initiated_checkout", "af_initiated_checkout")
                .map("event_purchased", "af_purchase")
        ;
    }

    @Override
    public void report(String event, Map<String, String> eventParams) {
        // 未正确初始化时不上报
        if (!mEnable) {
            SqLogUtil.w(TAG + "AppsFlyer无效, 无法上报: " + event);
            return;
        }
        Context context = mContext;
        Map<String, Object> afMap;
        if (eventParams != null) {
            afMap = new HashMap<>();
            for (String key : eventParams.keySet()) {
                // Each key is renamed through the converter, and its value is copied unchanged.
                afMap.put(mEventConverter.convertParam(key), eventParams.get(key));
            }
        } else {
            // With null params, an empty immutable map is sent.
            afMap = Collections.emptyMap();
        }
        String afEvent = mEventConverter.convert(event);
        if (afEvent != null && !afEvent.isEmpty()) {
            // A converted name such as event_rank_50 is sent as af_event_rank_50.
            if (afEvent.startsWith("event_rank_")) {
                afEvent = "af_" + afEvent;
            }
            AppsFlyerLib.getInstance().logEvent(context, afEvent, afMap);
            SqLogUtil.i(TAG + "-->AppsFlyer : " + afEvent + " , params : " + afMap);
        } else {
            // A null or empty converted name drops the event and logs an error.
            SqLogUtil.e(TAG + "-->AppsFlyer : 无法上报" + event);
        }
    }

    @Override
    public void setUserConsent(Map<String, Boolean> consent) {
    }

    @Override
    public void setCustomId(Context context, String customId) {
        // 设置自定义id, af
        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(customId, context.getApplicationContext());
    }

    @Override
    public String getUniqueId(Context context) {
        String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(context.getApplicationContext());
        // A null UID becomes "", so callers never receive null.
        return afId == null ? "" : afId;
    }

    @Override
    public String getName() {
        return "AppsFlyer";
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public String getRefer(Context context) {
        // No referrer is provided, so callers get null.
        return null;
    }
}
