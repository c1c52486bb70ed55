// Plain stand-in for the ThinkingData analytics SDK (its library is not served): it builds each
// tracked event as the SDK would (time, account, super and dynamic properties, the event's own),
// keeps it until flush (or until 20 are waiting), and there prints it to the log when track logging is on. Nothing is sent to
// the analytics server.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThinkingAnalyticsSDK {

    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final int FLUSH_BULK_SIZE = 20;
    private static volatile boolean sTrackLog;
    private static ThinkingAnalyticsSDK sInstance;

    private final String mAppId;
    private final String mServerUrl;
    private final List<JSONObject> mPending = new ArrayList<>();
    private JSONObject mSuperProperties = new JSONObject();
    private DynamicSuperPropertiesTracker mTracker;
    private String mAccountId;

    private ThinkingAnalyticsSDK(String appId, String serverUrl) {
        mAppId = appId;
        mServerUrl = serverUrl;
    }

    /**
     * Context is ignored, and the first app id and server URL stay for every later call, unlike
     * the ThinkingData SDK, which keeps a separate instance for each app id.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        if (sInstance == null) {
            sInstance = new ThinkingAnalyticsSDK(appId, serverUrl);
        }
        return sInstance;
    }

    public static void enableTrackLog(boolean enable) {
        sTrackLog = enable;
    }

    public synchronized void login(String accountId) {
        mAccountId = accountId;
    }

    public synchronized void logout() {
        mAccountId = null;
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(mSuperProperties, properties);
    }

    public synchronized void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        mTracker = tracker;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        merge(all, mSuperProperties);
        if (mTracker != null) {
            merge(all, mTracker.getDynamicSuperProperties());
        }
        merge(all, properties);
        // Unlike the ThinkingData SDK, no #distinct_id, #type or preset device properties are
        // added; the event holds only these four fields.
        JSONObject event = new JSONObject();
        try {
            event.put("#event_name", eventName).put("#time", System.currentTimeMillis())
                    .put("#account_id", mAccountId).put("properties", all);
        } catch (JSONException e) {
            Log.w(TAG, "event " + eventName + " dropped", e);
            return;
        }
        mPending.add(event);
        if (mPending.size() >= FLUSH_BULK_SIZE) {
            flush();
        }
    }

    public synchronized void flush() {
        for (JSONObject event : mPending) {
            if (sTrackLog) {
                Log.i(TAG, "[" + mAppId + " -> " + mServerUrl + "] " + event);
            }
        }
        mPending.clear();
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                into.put(key, from.opt(key));
            } catch (JSONException ignored) {
                // keys of a JSONObject are never null
            }
        }
    }
}
