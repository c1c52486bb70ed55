/*
 * Tracks the system locale by listening for configuration changes on the application. Each change
 * first syncs the application's resources. Only if the locale differs from the last one seen does
 * it record the new locale. It also resets the cached app locale when the app follows the system
 * language.
 */
package com.cyrelia.language;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

final class LanguagesObserver implements ComponentCallbacks {

    /**
     * 上一次系统语言
     */
    private static volatile Locale sSystemLanguage = LanguagesUtils.getLocale(Resources.getSystem().getConfiguration());

    /**
     * 获取上一次的语言（系统语言）
     */
    static Locale getSystemLanguage() {
        return sSystemLanguage;
    }

    static void register(Application application) {
        application.registerComponentCallbacks(new LanguagesObserver());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Locale newSystemLanguage = LanguagesUtils.getLocale(configuration);
        Locale oldSystemLanguage = sSystemLanguage;
        {
            // 同步应用的资源配置
            LanguagesUtils.updateConfigurationChanged(MultiLanguages.getApplication(), configuration);
        }
        if (newSystemLanguage.equals(oldSystemLanguage)) {
            return;
        }
        sSystemLanguage = newSystemLanguage;
        // If the user picked a language explicitly, that choice stays and only the recorded system
        // locale moves.
        if (LanguagesConfig.isSystemLanguage(MultiLanguages.getApplication())) {
            // 跟随系统语言时，重置当前的语言对象
            LanguagesConfig.clearLanguage(MultiLanguages.getApplication());
        }
    }

    @Override
    public void onLowMemory() {

    }
}
