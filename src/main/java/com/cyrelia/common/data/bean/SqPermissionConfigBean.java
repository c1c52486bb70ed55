/*
 * Lazily creates one shared holder for the permission-prompt settings, which parse fills from the
 * dev_perms_config object. A first-open marker is persisted through SpUtils in the sq_prefs_sea
 * store. canShowAgreementBefore and canShowAgreementAfter combine the enable flag, a non-empty
 * permission list, the trigger timing and that marker. Once saveIfFirstOpen has run, both return
 * false.
 */
package com.cyrelia.common.data.bean;

import com.sq.sdk.tool.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:权限开关配置
 */
public class SqPermissionConfigBean {
    /**
     * Stores a millisecond timestamp; a stored value of 0, which is also the read default, means
     * the marker was never saved.
     */
    private static final String KEY_PERMISSION_FIRST_OPEN = "PERMISSION_FIRST_OPEN";
    private boolean mEnable = false;
    //权限弹框触发时点 1初始化前，2初始化后
    private int mTriggerTiming = 2;
    /**
     * parse only appends to this list and never clears it.
     */
    private List<String> mPermissions = new ArrayList<>();

    /**
     * Double-checked locking: the volatile sInstance lets the unlocked first check skip the lock
     * once the instance exists.
     */
    public static SqPermissionConfigBean getInstance() {
        if (sInstance == null) {
            synchronized (SqPermissionConfigBean.class) {
                if (sInstance == null) {
                    sInstance = new SqPermissionConfigBean();
                }
            }
        }
        return sInstance;
    }

    private static volatile SqPermissionConfigBean sInstance;

    private SqPermissionConfigBean() {
    }

    /**
     * A null data object or a missing dev_perms_config keeps the earlier values. A present config
     * without enable or trigger_timing resets them to false and 2. Empty strings in perms are
     * skipped.
     */
    public void parse(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject permissionConfig = data.optJSONObject("dev_perms_config");
        if (permissionConfig == null) {
            return;
        }
        mEnable = permissionConfig.optBoolean("enable", false);
        mTriggerTiming = permissionConfig.optInt("trigger_timing", 2);
        JSONArray permissionArray = permissionConfig.optJSONArray("perms");
        if (permissionArray == null) {
            return;
        }

        for (int i = 0; i < permissionArray.length(); i++) {
            if (!permissionArray.optString(i).isEmpty()) {
                mPermissions.add(permissionArray.optString(i));
            }
        }
    }


    public boolean isEnable() {
        return mEnable;
    }

    public int getTriggerTiming() {
        return mTriggerTiming;
    }

    public boolean canShowAgreementBefore() {
        // Only timing 1 passes here and only 2 in the After variant, so any other value such as 3
        // makes both false.
        return isEnable() && mPermissions.size() > 0 && mTriggerTiming == 1 && isFirstOpen();
    }

    public boolean canShowAgreementAfter() {
        return isEnable() && mPermissions.size() > 0 && mTriggerTiming == 2 && isFirstOpen();
    }

    public void saveIfFirstOpen() {
        // Writes the current time only on the first call, so the first timestamp is never
        // overwritten.
        if (isFirstOpen()) {
            SpUtils.getInstance()
                    .putLong("sq_prefs_sea", KEY_PERMISSION_FIRST_OPEN, System.currentTimeMillis());
        }
    }

    public boolean isFirstOpen() {
        return SpUtils.getInstance()
                .getLong("sq_prefs_sea", KEY_PERMISSION_FIRST_OPEN, 0L) == 0;
    }

    public List<String> getPermissions() {
        // Returns the live list, so any change a caller makes also changes what the checks above
        // see.
        return mPermissions;
    }
}
