/*
 * Keeps two app-wide flags in the "sq_prefs_sea" preferences store: the time of first open and
 * whether activation succeeded.
 */
package com.cyrelia.common.util;

import com.sq.sdk.tool.util.SpUtils;

public class SqAppFlagUtil {

    private final static String KEY_FIRST_OPEN = "FIRST_OPEN";
    private final static String KEY_ACTIVE_SUCCESS = "ACTIVE_SUCC";

    public static void saveIfFirstOpen() {
        // The timestamp is written only once; later calls see a non-zero value and leave it as is.
        if(isFirstOpen()) {
            long millis = System.currentTimeMillis();
            SpUtils.getInstance().putLong("sq_prefs_sea", KEY_FIRST_OPEN, millis);
        }
    }

    public static boolean isFirstOpen() {
        long firstOpen = SpUtils.getInstance().getLong("sq_prefs_sea", KEY_FIRST_OPEN, 0L).longValue();
        // A stored 0, also the default when nothing is saved, means no first open has been
        // recorded.
        return firstOpen == 0;
    }

    public static void saveActiveSucc(boolean value) {
        SpUtils.getInstance().putBoolean("sq_prefs_sea", KEY_ACTIVE_SUCCESS, value);
    }

    public static boolean isActiveSucc() {
       return SpUtils.getInstance().getBoolean("sq_prefs_sea", KEY_ACTIVE_SUCCESS);
    }
}
