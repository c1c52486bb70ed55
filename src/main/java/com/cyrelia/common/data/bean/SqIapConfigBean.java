/*
 * Singleton that reads a store_tier_config section into an update interval and two flags. Before
 * any successful parse the interval is 0 and both flags are false.
 */
package com.cyrelia.common.data.bean;

import com.cyrelia.common.util.JsonUtil;

import org.json.JSONObject;

public class SqIapConfigBean {
    private static volatile SqIapConfigBean sInstance;

    private long mUpdateInterval;
    private boolean mUpdateEnable;
    private boolean mShowEnable;

    public static SqIapConfigBean getInstance() {
        if (sInstance == null) {
            synchronized (SqIapConfigBean.class) {
                if (sInstance == null) {
                    sInstance = new SqIapConfigBean();
                }
            }
        }
        return sInstance;
    }

    private SqIapConfigBean() {
    }

    public long getUpdateInterval() {
        return mUpdateInterval;
    }

    public boolean isUpdateEnable() {
        return mUpdateEnable;
    }

    public boolean isShowEnable() {
        return mShowEnable;
    }

    public void parse(JSONObject object) {
        final JSONObject configJson = JsonUtil.optJsonObject(object, "store_tier_config");
        // A missing section keeps all earlier values.
        if (configJson == null) {
            return;
        }
        // The int is scaled by 1000 in long arithmetic, e.g. 30 becomes 30000 with no int
        // overflow; a missing key gives 0.
        mUpdateInterval = JsonUtil.optInt(configJson, "cron_update_interval", 0) * 1000L;
        mUpdateEnable = JsonUtil.optBoolean(configJson, "cron_update_enable", false);
        mShowEnable = JsonUtil.optBoolean(configJson, "show_enable", false);
    }
}
