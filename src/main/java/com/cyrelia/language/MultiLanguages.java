/*
 * Keeps the Application for later language changes. attach wraps base contexts. setAppLanguage and
 * clearAppLanguage first persist or clear the choice through LanguagesConfig, then apply pushes
 * the locale into the given context's resources and the Application's.
 */
package com.cyrelia.language;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's language: the one set by setAppLanguage, else the multiconfig "lang", else the
 * system's. Contexts passed to attach show their resources in it.
 */
public final class MultiLanguages {

    private static Application sApplication;

    private MultiLanguages() {
    }

    /**
     * 在 Application 初始化
     */
    public static void init(Application application) {
        sApplication = application;
        LanguagesObserver.register(application);
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * 在 attachBaseContext 中调用, 返回使用应用语言的上下文
     */
    public static Context attach(Context context) {
        Locale locale = LanguagesConfig.getAppLanguage(context);
        // When the locale already matches, the same context is returned and no configuration
        // context is created.
        if (locale.equals(LanguagesUtils.getLocale(context))) {
            return context;
        }
        // The resources' configuration is copied so that only the new context carries the changed
        // locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        LanguagesUtils.setLocale(config, locale);
        return context.createConfigurationContext(config);
    }

    /**
     * 设置应用语言, 返回 true 表示语言有变化, 界面需重建才能生效
     */
    public static boolean setAppLanguage(Context context, Locale locale) {
        LanguagesConfig.setAppLanguage(context, locale);
        return apply(context, locale);
    }

    /**
     * 清除应用语言, 跟随系统语言
     */
    public static boolean clearAppLanguage(Context context) {
        LanguagesConfig.clearLanguage(context);
        // After clearing, the system locale is applied. For example, with the app set to French on
        // a German system, the resources go back to German and true is returned.
        return apply(context, getSystemLanguage());
    }

    public static Locale getSystemLanguage() {
        return LanguagesObserver.getSystemLanguage();
    }

    private static boolean apply(Context context, Locale locale) {
        // Only the given context's locale is compared. If it already matches, neither it nor the
        // Application is updated.
        if (locale.equals(LanguagesUtils.getLocale(context))) {
            return false;
        }
        LanguagesUtils.updateLanguages(context.getResources(), locale);
        // The Application's resources are updated as well, unless init never ran or the given
        // context is the Application itself.
        if (sApplication != null && context != sApplication) {
            LanguagesUtils.updateLanguages(sApplication.getResources(), locale);
        }
        return true;
    }
}
