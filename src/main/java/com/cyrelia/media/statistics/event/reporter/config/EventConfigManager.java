/*
 * Process-wide singleton that builds an EventConfig from the in-memory multi-config and caches it.
 * fetchEventConfig rebuilds the config on every call and passes it to the callback on the calling
 * thread, and getEventConfig returns null until the first fetch.
 */
package com.cyrelia.media.statistics.event.reporter.config;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;

/**
 * 上报事件配置管理类
 */
public class EventConfigManager {

    private static final String TAG = "【Advertising】";

    private EventConfig mConfig;

    public interface OnEventConfigCallback {
        void onEventConfig(EventConfig config);
    }

    private static EventConfigManager sInstance;

    /**
     * Double-checked locking creates the instance on first use.
     */
    public static EventConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (EventConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new EventConfigManager();
                }
            }
        }
        return sInstance;
    }

    private EventConfigManager() {
    }

    public EventConfig getEventConfig() {
        return this.mConfig;
    }

    public void fetchEventConfig(final OnEventConfigCallback callback) {
        // The cache is replaced before the callback runs, so getEventConfig called inside the
        // callback returns the same object.
        mConfig = createLocalConfig();
        if (callback != null) {
            callback.onEventConfig(mConfig);
        }
    }

    private static EventConfig createLocalConfig() {
        EventConfig config = new EventConfig();
        MultiConfigBean multiConfigBean = SqSdkCommonDataRam.getInstance().getMultiConfig();
        // With no multi-config, every setter is skipped and the getters fall back to 8, 25 and 30
        // with null lists.
        if (multiConfigBean == null) {
            SqLogUtil.e(TAG + "multiConfig为空, 无法获取本地事件配置, 等级使用默认配置[8, 25, 30], 留存默认[次留, 3留]");
        } else {
            config.setTutorialRank(multiConfigBean.tutorialCompletedRank);
            config.setLevelAchieveRank(multiConfigBean.levelAchieveRank);
            config.setJoinGroupRank(multiConfigBean.joinGroupRank);
            config.setCustomRankEvent(multiConfigBean.customRankEvent);
            config.setCustomRetentionEvent(multiConfigBean.customRetentionEvent);
        }
        SqLogUtil.i(TAG + "媒体上报配置, " + config);
        return config;
    }
}
