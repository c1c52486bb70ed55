// Stand-in for the maker's tool module (com.sq.sdk.tool.util), written from its callers: the SDK's
// log calls, printed through SQLog's adapters (android.util.Log, tag "sq_sdk").
package com.sq.sdk.tool.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.sq.tool.logger.Printer;
import com.sq.tool.logger.SQLog;

public final class SqLogUtil {

    private static final Printer sPrinter = SQLog.m("");

    private SqLogUtil() {
    }

    /** Logs are printed by debuggable builds only. */
    public static boolean canLog(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void v(String msg) {
        sPrinter.v(msg);
    }

    public static void d(String msg) {
        sPrinter.d(msg);
    }

    public static void i(String msg) {
        sPrinter.i(msg);
    }

    public static void w(String msg) {
        sPrinter.w(msg);
    }

    public static void w(String msg, Throwable t) {
        sPrinter.w(msg, t);
    }

    public static void e(String msg) {
        sPrinter.e(msg);
    }

    public static void e(String msg, Throwable t) {
        sPrinter.e(msg, t);
    }
}
