package com.cyrelia.common.util;

import android.text.TextUtils;

public class ConfigUtil {

    /**
     * A configured value counts only when it is not blank and not a placeholder left unfilled,
     * such as "${key}".
     */
    public static boolean isValidParameter(String value) {
        if (TextUtils.isEmpty(value) || value.trim().isEmpty()) {
            return false;
        }
        String v = value.trim();
        return !(v.startsWith("${") && v.endsWith("}"));
    }
}
