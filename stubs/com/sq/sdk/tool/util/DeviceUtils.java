// Stand-in for the maker's tool module (com.sq.sdk.tool.util), written from its callers: device
// facts from android.os.Build, the display, memory, storage, telephony and /proc or /sys.
package com.sq.sdk.tool.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class DeviceUtils {

    /** The "os" value that requests and reports send for Android. */
    private static final String OS_ANDROID = "2";

    private DeviceUtils() {
    }

    public static String getOS() {
        return OS_ANDROID;
    }

    /** The Android release, e.g. "14". */
    public static String getOver() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getMode() {
        return Build.MODEL;
    }

    /** True when an su binary is on one of the usual paths, or the build carries test keys. */
    public static boolean isRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getWpixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHpixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Total RAM in bytes. */
    public static long getRamTotal(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /** Total bytes of the shared storage. */
    public static long getMemoryInfo(Context context) {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null || !dir.exists()) {
            dir = context.getFilesDir();
        }
        return new StatFs(dir.getPath()).getTotalBytes();
    }

    /** The number of SIM slots holding a ready SIM. */
    public static int getSimCount(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return 0;
        }
        int count = 0;
        for (int slot = 0; slot < tm.getPhoneCount(); slot++) {
            if (tm.getSimState(slot) == TelephonyManager.SIM_STATE_READY) {
                count++;
            }
        }
        return count;
    }

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk") || Build.MANUFACTURER.contains("Genymotion");
    }

    /** The highest clock of the first CPU in GHz, e.g. "2.4", or "" when the system does not tell. */
    public static String getMaxCPU() {
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            String khz = reader.readLine();
            return khz == null ? "" : String.valueOf(Math.round(Long.parseLong(khz.trim()) / 100000.0) / 10.0);
        } catch (IOException | NumberFormatException e) {
            return "";
        }
    }

    public static int availableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** When the device last booted, in milliseconds since the epoch. */
    public static long getBootTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
