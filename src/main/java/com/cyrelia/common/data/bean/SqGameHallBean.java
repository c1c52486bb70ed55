/*
 * Singleton whose hall type becomes 1 once a parsed config has enable set to true; until then it
 * stays 0.
 */
package com.cyrelia.common.data.bean;

import org.json.JSONObject;

public class SqGameHallBean {
    private static volatile SqGameHallBean sInstance;

    private int hallType;

    public static SqGameHallBean getInstance() {
        if (sInstance == null) {
            synchronized (SqGameHallBean.class) {
                if (sInstance == null) {
                    sInstance = new SqGameHallBean();
                }
            }
        }
        return sInstance;
    }

    private SqGameHallBean() {
    }

    public int getHallType() {
        return hallType;
    }

    public void parse(JSONObject object) {
        // Only the true case writes, so a later parse with enable false or missing leaves an
        // earlier 1 in place.
        if (object != null) {
            final boolean enable = object.optBoolean("enable", false);
            if (enable) {
                hallType = 1;
            }
        }
    }
}
