/*
 * Maps a reached role level to media events using the ranks in the event config: at most one of
 * the tutorial, level-achieved and join-group events, plus a custom-rank event when the level is
 * listed.
 */
package com.cyrelia.media.statistics.event.reporter;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.media.statistics.event.reporter.config.EventConfig;
import com.cyrelia.media.statistics.event.reporter.config.EventConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RoleLevelHelper {

    private static final String TAG = "【Advertising】";

    private static volatile RoleLevelHelper sInstance;


    /**
     * Cached only when a fetched config exists; EventConfig.DEFAULT is returned but not stored, so
     * a later call can still pick up the fetched config.
     */
    private EventConfig mConfig;

    public static RoleLevelHelper getInstance() {
        if (sInstance == null) {
            synchronized (RoleLevelHelper.class) {
                if (sInstance == null) {
                    sInstance = new RoleLevelHelper();
                }
            }
        }
        return sInstance;
    }

    private RoleLevelHelper() {
    }

    private EventConfig getConfig() {
        if (mConfig != null) {
            return mConfig;
        }
        EventConfig eventConfig = EventConfigManager.getInstance().getEventConfig();
        if (eventConfig != null) {
            mConfig = eventConfig;
        } else {
            eventConfig = EventConfig.DEFAULT;
        }
        return eventConfig;
    }

    public void reportLevelUp(int level) {
        EventConfig config = getConfig();
        // af_level is sent only with the level-achieved and join-group events; the tutorial event
        // carries no parameters.
        Map<String, String> params = new HashMap<>();
        params.put("af_level", String.valueOf(level));
        SqLogUtil.i(TAG + "等级事件, level=" + level + ", [" + config.getTutorialRank() + ", " + config.getLevelAchieveRank() + ", " + config.getJoinGroupRank() + "]");
        // The checks run in priority order, and a rank of 0 or less disables its event; if two
        // ranks share a value, only the earlier event fires.
        if (config.getTutorialRank() > 0 && level == config.getTutorialRank()) {
            MediaReporter.getInstance().reportCompleteTutorial();
        } else if (config.getLevelAchieveRank() > 0 && level == config.getLevelAchieveRank()) {
            MediaReporter.getInstance().reportLevelAchieve(params);
        } else if (config.getJoinGroupRank() > 0 && level == config.getJoinGroupRank()) {
            MediaReporter.getInstance().reportJoinGroup(params);
        } else {
            SqLogUtil.w(TAG + "等级不符或没配置上报等级事件，当前等级: " + level);
        }
        List<String> customRankEvent = config.getCustomRankEvent();
        // This check is independent of the chain above, so one level can trigger both; for
        // example, level 10 with custom ranks ["10"] also sends "event_rank_10".
        if (customRankEvent != null && !customRankEvent.isEmpty() && customRankEvent.contains(String.valueOf(level))) {
            MediaReporter.getInstance().reportCustomRank(level);
        }
    }
}
