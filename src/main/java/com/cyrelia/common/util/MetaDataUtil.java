/*
 * Looks up one entry in the app's manifest meta-data through the package manager and returns it as
 * text.
 */
package com.cyrelia.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtil {

    /**
     * An application meta-data value as text, or null when it is absent.
     */
    public static String getString(Context context, String key) {
        try {
            // Any failure here, such as a package-manager error, gives null, just as a missing key
            // does.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || !info.metaData.containsKey(key)) {
                return null;
            }
            Object value = info.metaData.get(key);
            // Values that are not strings go through String.valueOf, so an integer 5 comes back as
            // "5".
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }
}
