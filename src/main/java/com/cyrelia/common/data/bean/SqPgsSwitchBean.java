/*
 * Keeps one process-wide flag in a static field. parse sets it from the enable key, or false when
 * the key is absent; a null object leaves it unchanged.
 */
package com.cyrelia.common.data.bean;

import org.json.JSONObject;

public class SqPgsSwitchBean {

    public static boolean sEnable = false;

    public static boolean isEnable() {
        return sEnable;
    }

    public static void parse(JSONObject data) {
        if (data == null) {
            return;
        }

        sEnable = data.optBoolean("enable", false);
    }

    @Override
    public String toString() {
        return "{pgs enable='" + sEnable + '\'' +
                '}';
    }
}
