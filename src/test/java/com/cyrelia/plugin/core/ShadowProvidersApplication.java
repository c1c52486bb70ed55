package com.cyrelia.plugin.core;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Host part: Android creates the manifest's content providers before Application.onCreate (this is
 * how PluginContentProvider registers the plugins); Robolectric does not. Here Application.onCreate,
 * which the app's Application calls first, creates them, in initOrder as Android does. It also
 * gives the app the process name Android gives one without android:process, its package name
 * (Robolectric leaves it null, and the app's main-process steps would not run).
 */
@Implements(Application.class)
public class ShadowProvidersApplication extends ShadowApplication {
    @RealObject Application real;

    @Implementation
    protected void onCreate() throws Exception {
        if (real.getApplicationInfo().processName == null) {
            real.getApplicationInfo().processName = real.getPackageName();
        }
        PackageInfo pkg = real.getPackageManager().getPackageInfo(real.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        if (pkg.providers == null) {
            return;
        }
        ProviderInfo[] providers = pkg.providers.clone();
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> -p.initOrder));
        for (ProviderInfo info : providers) {
            ContentProvider provider = (ContentProvider) Class.forName(info.name).newInstance();
            provider.attachInfo(real, info);
        }
    }
}
