/*
 * Carries one role's details as a chainable builder: each setter stores its value and returns the
 * same object. String fields start as empty strings and the role level starts at -1, which
 * isInfoValid treats as a level that was never set. toString and toMapString render the same
 * fields with different labels and in different orders.
 */
package com.cyrelia.common.data.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 用户上传的角色信息对象
 */
public class RoleInfoBean {
    /**
     * 服务器id
     */
    private String mServerId = "";
    /**
     * 服务器名称
     */
    private String mServerName = "";
    /**
     * VIP等级
     */
    private int mVipLevel;
    /**
     * 角色id
     */
    private String mRoleId = "";
    /**
     * 角色创建时间
     */
    private int mRoleCreateTime;
    /**
     * 角色等级变化时间
     */
    private int mLevelUpTime;
    /**
     * 角色名称
     */
    private String mRoleName = "";
    /**
     * 角色等级
     */
    private int mRoleLevel = -1;
    /**
     * 工会名称
     */
    private String mPartyName = "";
    /**
     * 角色余额
     */
    private String mRoleBalance = "";

    /**
     * Returns this so calls can be chained, e.g. new
     * RoleInfoBean().setServerId("1").setRoleId("9").setRoleLevel(10).
     */
    public RoleInfoBean setServerId(@NonNull String serverId) {
        mServerId = serverId;
        return this;
    }

    @NonNull
    public String getServerId() {
        return mServerId;
    }

    public RoleInfoBean setServerName(@NonNull String serverName) {
        mServerName = serverName;
        return this;
    }

    @NonNull
    public String getServerName() {
        return mServerName;
    }

    /**
     * The VIP level defaults to 0 and has no unset marker, so isInfoValid ignores it.
     */
    public RoleInfoBean setVipLevel(int vipLevel) {
        mVipLevel = vipLevel;
        return this;
    }

    public int getVipLevel() {
        return mVipLevel;
    }

    public RoleInfoBean setRoleId(@NonNull String roleId) {
        mRoleId = roleId;
        return this;
    }

    @NonNull
    public String getRoleId() {
        return mRoleId;
    }

    /**
     * Times are kept as the int passed in; no unit conversion is made here.
     */
    public RoleInfoBean setRoleCreateTime(int roleCreateTime) {
        mRoleCreateTime = roleCreateTime;
        return this;
    }

    public int getRoleCreateTime() {
        return mRoleCreateTime;
    }

    public RoleInfoBean setRoleLevelUpTime(int levelUpTime) {
        mLevelUpTime = levelUpTime;
        return this;
    }

    public int getRoleLevelUpTime() {
        return mLevelUpTime;
    }

    public RoleInfoBean setRoleName(@NonNull String roleName) {
        mRoleName = roleName;
        return this;
    }

    @NonNull
    public String getRoleName() {
        return mRoleName;
    }

    /**
     * Leaving the level at its -1 default makes isInfoValid false even when both ids are set; 0
     * counts as a set level.
     */
    public RoleInfoBean setRoleLevel(int roleLevel) {
        mRoleLevel = roleLevel;
        return this;
    }

    public int getRoleLevel() {
        return mRoleLevel;
    }

    public RoleInfoBean setPartyName(@NonNull String partyName) {
        mPartyName = partyName;
        return this;
    }

    @NonNull
    public String getPartyName() {
        return mPartyName;
    }

    public RoleInfoBean setRoleBalance(@NonNull String roleBalance) {
        mRoleBalance = roleBalance;
        return this;
    }

    @NonNull
    public String getRoleBalance() {
        return mRoleBalance;
    }

    /**
     * 角色账号ID、角色等级、服务器ID 为空时视为无效数据
     */
    public boolean isInfoValid() {
        // Example: server id "1", role id "9" and level 0 give true, while the same ids with level
        // left at -1 give false. Names, VIP level, times, party and balance are not checked.
        return !TextUtils.isEmpty(mServerId)
                && !TextUtils.isEmpty(mRoleId)
                && mRoleLevel != -1;
    }

    @Override
    public String toString() {
        // Each name is followed by its id in parentheses, e.g. 服务器=name(1).
        return "RoleInfo: "
                + "服务器=" + mServerName + "(" + mServerId + ")"
                + ", 角色=" + mRoleName + "(" + mRoleId + ")"
                + ", createTime=" + mRoleCreateTime
                + ", level=" + mRoleLevel
                + ", levelUpTime=" + mLevelUpTime
                + ", 工会=" + mPartyName
                + ", 余额=" + mRoleBalance
                + ", vipLevel=" + mVipLevel;
    }

    public String toMapString() {
        // Holds the same values as toString, but with English keys in a brace-wrapped key=value
        // form and the balance before the party name; values are written unquoted.
        return "{"
                + "serverName=" + mServerName
                + ", serverId=" + mServerId
                + ", roleName=" + mRoleName
                + ", roleId=" + mRoleId
                + ", createTime=" + mRoleCreateTime
                + ", level=" + mRoleLevel
                + ", levelUpTime=" + mLevelUpTime
                + ", vipLevel=" + mVipLevel
                + ", roleBalance=" + mRoleBalance
                + ", partyName=" + mPartyName
                + "}";
    }
}
