package com.cyrelia.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class SqLanguageUtil {

    private static Locale getLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * The locale in use, as language-COUNTRY (for example "ko-KR"), or the language alone when the
     * locale has no country.
     */
    public static String getLanguageAndCountry(Context context) {
        Locale locale = getLocale(context);
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }
}
