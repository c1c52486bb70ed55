/*
 * Builds the ThinkingData reporter's settings from string resources and turns on the SDK's track
 * log before the parent's default setup runs.
 */
package com.cyrelia.common.report.thinkingdata;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.cyrelia.common.R;
import com.cyrelia.common.util.ConfigUtil;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqResUtilEx;

/**
 * app_id 或 server_url 无效时置空，不进行上报配置
 */
public class ThinkingDataReporter extends com.sq.tools.report.event.thinkingdata.ThinkingDataReporter {

    /**
     * Both values are cleared together when either one fails ConfigUtil.isValidParameter, so a
     * valid app id with an invalid url still ends up as two nulls.
     */
    public ThinkingDataReporter() {
        mAppId = SqResUtilEx.getStringById(R.string.__sq_thinking_data_app_id);
        mServerUrl = SqResUtilEx.getStringById(R.string.__sq_thinking_data_server_url);
        if (!ConfigUtil.isValidParameter(mAppId) || !ConfigUtil.isValidParameter(mServerUrl)) {
            mAppId = null;
            mServerUrl = null;
        }
    }

    @Override
    protected void onDefaultConfig(ThinkingAnalyticsSDK sdk) {
        // Track logging is on for debuggable builds, or when the "cyrelia.debug.log" tag is loggable
        // at DEBUG on the device.
        boolean enableTrackLog = (SQContextWrapper.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ||
                Log.isLoggable("cyrelia.debug.log", Log.DEBUG);
        // This is set before super.onDefaultConfig so the log switch is already in place when the
        // parent configures the SDK instance.
        ThinkingAnalyticsSDK.enableTrackLog(enableTrackLog);
        super.onDefaultConfig(sdk);
    }

}
