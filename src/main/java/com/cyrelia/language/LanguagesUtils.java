/*
 * Static helpers that bridge the API 24 split between Configuration's single locale field and its
 * LocaleList. The getters and setLocale choose a branch by SDK level. Both update methods write a
 * locale into a Configuration and then push it into Resources with updateConfiguration.
 */
package com.cyrelia.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Reads and applies the locale of a configuration.
 */
final class LanguagesUtils {

    private LanguagesUtils() {
    }

    static Locale getLocale(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24, the primary locale is index 0 of the configuration's locale list.
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    static Locale getLocale(Context context) {
        return getLocale(context.getResources().getConfiguration());
    }

    static void setLocale(Configuration configuration, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.setLocale(locale);
        }
    }

    /**
     * 更新资源的语言
     */
    static void updateLanguages(Resources resources, Locale locale) {
        // The resources' own Configuration is changed in place and then handed back through
        // updateConfiguration.
        Configuration config = resources.getConfiguration();
        setLocale(config, locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * 系统配置变化后, 重新把应用语言设到应用的资源上
     */
    static void updateConfigurationChanged(Context context, Configuration newConfig) {
        // newConfig is copied so the system's object stays unchanged, and only the locale is
        // replaced with the app language.
        Configuration config = new Configuration(newConfig);
        setLocale(config, LanguagesConfig.getAppLanguage(context));
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
