// Stand-in for the maker's tool module (com.sq.sdk.tool.util), written from its callers: facts
// about installed apps from the PackageManager, the clipboard, and ending this process.
package com.sq.sdk.tool.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

public final class AppUtils {

    private AppUtils() {
    }

    private static PackageInfo packageInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The version code of the package, or -1 when it is not installed. */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context, String pkg) {
        PackageInfo info = packageInfo(context, pkg);
        return info == null ? -1 : info.versionCode;
    }

    /** This app's version name, or "" when the package manager has none. */
    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The package's label, or "" when it is not installed. */
    public static String getAppLabel(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppExist(Context context, String pkg) {
        return pkg != null && !pkg.isEmpty() && packageInfo(context, pkg) != null;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void killProcess() {
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
