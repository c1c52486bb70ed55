package org.bradalix.lib;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties (hidden API) through reflection.
 */
public class SystemPropertiesHelper {
    /** The property's value, "" when it is not set, null when it cannot be read. */
    public static String getProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception | Error e) {
            Log.e("xgame-log", "SystemPropertiesHelper.getProperty " + key + ": " + e);
            return null;
        }
    }

    /** As getProperty, never null. */
    public static String getSystemProperty(String key) {
        String value = getProperty(key);
        return value == null ? "" : value;
    }

    /** 0 when the property is not set or not a number. */
    public static int getIntProperty(String key) {
        try {
            return Integer.parseInt(getSystemProperty(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
