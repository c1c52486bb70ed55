/*
 * Holds the rank thresholds and custom event name lists for media event reporting, filled from
 * text settings. Each rank setter parses its text and stores the result, and each rank getter
 * returns a built-in default when the stored value is zero or below. The two list setters split
 * comma-separated text, and a list stays null until it is given non-empty text.
 */
package com.cyrelia.media.statistics.event.reporter.config;

import com.cyrelia.common.util.TypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 媒体上报的sdk事件配置
 */
public class EventConfig {

    private static final int DEFAULT_TUTORIAL_RANK    = 8;
    private static final int DEFAULT_LEVEL_ACHIEVE_RANK    = 25;
    private static final int DEFAULT_JOIN_GROUP_RANK    = 30;

    /**
     * Its setters are never called here, so its getters return 8, 25 and 30 and both lists are
     * null; the setters are public, so it can still be changed.
     */
    public static final EventConfig DEFAULT = new EventConfig();

    /**
     * 完新rank
     */
    private int mTutorialRank;
    /**
     * 升级rank
     */
    private int mLevelAchieveRank;
    /**
     * 加入公会rank
     */
    private int mJoinGroupRank;

    /**
     * 自定义的等级事件, 以逗号分隔
     */
    private List<String> mCustomRankEvent;

    /**
     * 自定义的留存事件, 以逗号分隔
     */
    private List<String> mCustomRetentionEvent;

    public int getTutorialRank() {
        // Zero or below counts as unset, so a stored 0 or -3 returns 8.
        if(mTutorialRank <= 0){
            return DEFAULT_TUTORIAL_RANK;
        }
        return mTutorialRank;
    }

    public void setTutorialRank(String rank) {
        // Whatever the parse yields is stored as is; the getter, not the setter, applies the
        // default.
        this.mTutorialRank = TypeUtil.safeParseInteger(rank, 0);
    }

    public int getLevelAchieveRank() {
        if(mLevelAchieveRank <= 0){
            return DEFAULT_LEVEL_ACHIEVE_RANK;
        }
        return mLevelAchieveRank;
    }

    public void setLevelAchieveRank(String rank) {
        this.mLevelAchieveRank = TypeUtil.safeParseInteger(rank, 0);
    }

    public int getJoinGroupRank() {
        if(mJoinGroupRank <= 0){
            return DEFAULT_JOIN_GROUP_RANK;
        }
        return mJoinGroupRank;
    }

    public void setJoinGroupRank(String rank) {
        this.mJoinGroupRank = TypeUtil.safeParseInteger(rank, 0);
    }

    public List<String> getCustomRankEvent() {
        // Returns the stored list itself, or null if no non-empty text was ever set.
        return mCustomRankEvent;
    }

    public List<String> getCustomRetentionEvent() {
        return mCustomRetentionEvent;
    }

    public void setCustomRankEvent(String customRankEvent) {
        // Null or empty text returns early and keeps any earlier list.
        if(customRankEvent == null || customRankEvent.isEmpty()){
            return;
        }
        if(customRankEvent.contains(",")){
            // "a,b" becomes the fixed-size list [a, b], which rejects add and remove; text without
            // a comma gets a growable ArrayList.
            mCustomRankEvent = Arrays.asList(customRankEvent.split(","));
        }else {
            mCustomRankEvent = new ArrayList<>();
            mCustomRankEvent.add(customRankEvent);
        }
    }

    public void setCustomRetentionEvent(String customRetentionEvent) {
        if(customRetentionEvent == null || customRetentionEvent.isEmpty()){
            return;
        }
        if(customRetentionEvent.contains(",")){
            mCustomRetentionEvent = Arrays.asList(customRetentionEvent.split(","));
        }else {
            mCustomRetentionEvent = new ArrayList<>();
            mCustomRetentionEvent.add(customRetentionEvent);
        }
    }

    @Override
    public String toString() {
        return "Tutorial=" + getTutorialRank() + ", LevelAchieved=" + getLevelAchieveRank() + ", JoinGroup=" + getJoinGroupRank() +
                ", Ranks=" + mCustomRankEvent + ", Retentions=" + mCustomRetentionEvent;
    }
}
