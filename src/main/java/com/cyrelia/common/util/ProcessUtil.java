/*
 * Finds the name of the current process and compares it with the application's declared process
 * name to tell whether code runs in the main process. The lookup tries three sources in order: the
 * platform API on Android P and later, a reflective call on ActivityThread, then a scan of running
 * app processes for the current pid. The first source that yields a name wins, and null comes back
 * if none does.
 */
package com.cyrelia.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Description: 进程信息工具类
 */
public final class ProcessUtil {

    private ProcessUtil() {
    }

    /**
     * 判断当前是否为主进程
     *
     * @return 是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        // The comparison ignores case, and a null name from failed lookups counts as not the main
        // process.
        return processName != null && processName.equalsIgnoreCase(context.getApplicationInfo().processName);
    }

    /**
     * 获取进程名
     *
     * @param context Context
     * @return 当前进程名
     */
    public static String getProcessName(Context context) {
        // Application.getProcessName exists only from API 28, so older versions fall through to
        // the other two sources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // Any failure on the reflective path is swallowed, so the pid scan still runs.
        try {
            Class<?> thread = Class.forName("android.app.ActivityThread", false, ProcessUtil.class.getClassLoader());
            Method method = thread.getDeclaredMethod("currentProcessName", new Class[0]);
            method.setAccessible(true);
            Object result = method.invoke(null, new Object[0]);
            if (result instanceof String) {
                return result.toString();
            }
        } catch (Throwable ignored) {
        }
        int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Application.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
            if (appProcessList != null && !appProcessList.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
                    if (appProcessInfo.pid == pid) {
                        return appProcessInfo.processName;
                    }
                }
            }
        }
        return null;
    }
}
