// Stand-in for the maker's report module (com.sq.tools.report), written from its callers: an event
// reporter over ThinkingAnalyticsSDK. Subclasses set mAppId and mServerUrl before init; while
// either is null, init sets nothing up and every call is dropped.
package com.sq.tools.report.event.thinkingdata;

import android.content.Context;
import android.util.Log;

import com.sq.tools.report.event.IEventReporter;

import org.json.JSONObject;

import java.util.Map;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

public class ThinkingDataReporter implements IEventReporter {

    private static final String TAG = "ThinkingDataReporter";

    protected String mAppId;
    protected String mServerUrl;

    private ThinkingAnalyticsSDK mSdk;

    @Override
    public void init(Context context) {
        if (mAppId == null || mServerUrl == null) {
            Log.w(TAG, "no app id or server url, events are not reported");
            return;
        }
        ThinkingAnalyticsSDK sdk = ThinkingAnalyticsSDK.sharedInstance(context, mAppId, mServerUrl);
        onDefaultConfig(sdk);
        mSdk = sdk;
    }

    /** Configures the instance before its first use; subclasses add their own settings. */
    protected void onDefaultConfig(ThinkingAnalyticsSDK sdk) {
    }

    @Override
    public void setAccountId(String accountId) {
        if (mSdk == null) {
            return;
        }
        if (accountId == null) {
            mSdk.logout();
        } else {
            mSdk.login(accountId);
        }
    }

    @Override
    public void setSuperProperties(Map<String, Object> superProperties) {
        if (mSdk != null && superProperties != null) {
            mSdk.setSuperProperties(new JSONObject(superProperties));
        }
    }

    @Override
    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        if (mSdk != null) {
            mSdk.setDynamicSuperPropertiesTracker(tracker == null ? null
                    : () -> {
                        Map<String, Object> properties = tracker.getDynamicSuperProperties();
                        return properties == null ? null : new JSONObject(properties);
                    });
        }
    }

    @Override
    public void report(String eventName, Map<String, Object> params) {
        if (mSdk != null) {
            mSdk.track(eventName, params == null ? new JSONObject() : new JSONObject(params));
        }
    }

    @Override
    public void flush() {
        if (mSdk != null) {
            mSdk.flush();
        }
    }

    /** ThinkingData takes no consent settings here; events follow the app's own gates. */
    @Override
    public void setUserConsent(Map<String, Boolean> consent) {
    }
}
