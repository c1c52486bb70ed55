/*
 * Keeps the app's chosen locale in a static cache backed by SharedPreferences under a language key
 * and a country key. getAppLanguage fills the cache lazily. A stored language wins; if none was
 * ever saved, a locale from the parsed multi-config is saved and used; otherwise the system locale
 * is used. setAppLanguage and clearLanguage update both the cache and the stored values. An empty
 * stored language means "follow the system", which isSystemLanguage checks. Every access opens the
 * preferences file under the current name, so setSharedPreferencesName should run before the first
 * read.
 */
package com.cyrelia.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.parser.MultiConfigParser;

import java.util.Locale;

final class LanguagesConfig {

    private static final String KEY_LANGUAGE = "key_language";

    private static final String KEY_COUNTRY = "key_country";

    /**
     * Changing this later points reads and writes at a different file, but the cached locale is
     * not reset.
     */
    private static String sSharedPreferencesName = "language_setting";

    /**
     * Shared by all readers and null only until the first getAppLanguage or setter call; volatile
     * so other threads see the newest locale.
     */
    private static volatile Locale sCurrentLanguage;

    /**
     * 设置 SharedPreferences 名字
     */
    static void setSharedPreferencesName(String name) {
        sSharedPreferencesName = name;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(sSharedPreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * 更改app语言
     */
    static void setAppLanguage(Context context, Locale locale) {
        // The cache is set before the asynchronous apply(), so reads in this process see the new
        // locale at once.
        sCurrentLanguage = locale;
        getSharedPreferences(context).edit()
                .putString(KEY_LANGUAGE, locale.getLanguage())
                .putString(KEY_COUNTRY, locale.getCountry()).apply();
    }

    static Locale getAppLanguage(Context context) {
        if (sCurrentLanguage == null) {
            Locale locale = null;
            String language = null;
            String country = null;
            // This is also true after clearLanguage stored "", so the config file is parsed only
            // while no language has ever been saved.
            boolean hasSet = getSharedPreferences(context).contains(KEY_LANGUAGE);
            if (!hasSet) {
                // 读取json配置的语言
                MultiConfigParser parser = new MultiConfigParser();
                MultiConfigBean confBean = parser.parse(context);
                if (confBean != null && confBean.language != null) {
                    Locale confLanguage = confBean.language;
                    SqLogUtil.i("【Lang】读取配置的语言: " + confLanguage);
                    language = confLanguage.getLanguage();
                    country = confLanguage.getCountry();
                    // Saving the config locale here means later cold starts take the else branch
                    // and skip parsing.
                    getSharedPreferences(context).edit()
                            .putString(KEY_LANGUAGE, language)
                            .putString(KEY_COUNTRY, country)
                            .apply();
                }

            } else {
                language = getSharedPreferences(context).getString(KEY_LANGUAGE, null);
                country = getSharedPreferences(context).getString(KEY_COUNTRY, null);
            }
            // A null or empty language, such as the "" written by clearLanguage, yields no locale
            // and so falls back to the system one.
            if (!TextUtils.isEmpty(language)) {
                locale = new Locale(language, country);
            }

            if (locale != null) {
                SqLogUtil.i("【Lang】修改系统语言: " +
                        LanguagesUtils.getLocale(Resources.getSystem().getConfiguration())
                        + " => " + locale);
            } else {
                SqLogUtil.i("【Lang】使用系统语言: " + LanguagesUtils.getLocale(context));
            }

            // The system locale is cached too, so later system changes show up only after
            // clearLanguage resets the cache.
            sCurrentLanguage = locale != null ? locale : LanguagesUtils.getLocale(context);
        }
        return sCurrentLanguage;
    }

    /**
     * 当前语言跟随系统语言（只要不设置局部切换语言，就跟随系统变化）
     */
    public static boolean isSystemLanguage(Context context) {
        String language = getSharedPreferences(context).getString(KEY_LANGUAGE, null);
        // A missing key and the "" written by clearLanguage both count as following the system.
        return language == null || "".equals(language);
    }

    /**
     * 清空当前语言，使用系统默认语言
     */
    static void clearLanguage(Context context) {
        // The cache is set directly instead of to null, so getAppLanguage returns it without
        // reading preferences again.
        sCurrentLanguage = MultiLanguages.getSystemLanguage();
        getSharedPreferences(context).edit()
                .putString(KEY_LANGUAGE, "")
                .putString(KEY_COUNTRY, "").apply();
    }
}
