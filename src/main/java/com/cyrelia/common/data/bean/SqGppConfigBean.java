/*
 * Singleton that keeps an enable flag and a role level read from a config object. Both stay at
 * false and -1 until a non-null object is parsed.
 */
package com.cyrelia.common.data.bean;

import org.json.JSONObject;

public class SqGppConfigBean {
    private static volatile SqGppConfigBean sInstance;

    private boolean enable;
    private int roleLevel = -1;

    public static SqGppConfigBean getInstance() {
        if (sInstance == null) {
            synchronized (SqGppConfigBean.class) {
                if (sInstance == null) {
                    sInstance = new SqGppConfigBean();
                }
            }
        }
        return sInstance;
    }

    private SqGppConfigBean() {
    }

    public boolean isEnable() {
        return enable;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void parse(JSONObject json) {
        if (json != null) {
            // Each parse overwrites both values, and absent keys reset them to false and -1. A
            // null object leaves the old values.
            enable = json.optBoolean("enable", false);
            roleLevel = json.optInt("role_level", -1);
        }
    }
}
