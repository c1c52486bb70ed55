// Stand-in for the maker's logger module (com.sq.tool.logger), written from its callers: static
// logging through a list of adapters (an AndroidLogAdapter with tag "sq_sdk" until the app
// replaces it), and prefixed printers from m(prefix).
package com.sq.tool.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SQLog {

    private static final List<AndroidLogAdapter> sAdapters = new CopyOnWriteArrayList<>();
    private static final Printer sDefault = new Printer("");

    static {
        sAdapters.add(new AndroidLogAdapter("sq_sdk"));
    }

    private SQLog() {
    }

    /** Removes the adapters of the given class and adds this one in their place. */
    public static void replaceLogAdapter(AndroidLogAdapter adapter, Class<? extends AndroidLogAdapter> type) {
        for (AndroidLogAdapter old : sAdapters) {
            if (type.isInstance(old)) {
                sAdapters.remove(old);
            }
        }
        sAdapters.add(adapter);
    }

    static void print(int priority, String tag, String msg, Throwable t) {
        for (AndroidLogAdapter adapter : sAdapters) {
            adapter.log(priority, tag, msg, t);
        }
    }

    /** A printer that puts the prefix before each message. */
    public static Printer m(String prefix) {
        return new Printer(prefix);
    }

    public static void d(String msg) {
        sDefault.d(msg);
    }

    public static void i(String msg) {
        sDefault.i(msg);
    }

    public static void w(String msg) {
        sDefault.w(msg);
    }

    public static void w(String msg, Throwable t) {
        sDefault.w(msg, t);
    }

    public static void e(String msg) {
        sDefault.e(msg);
    }

    public static void e(String msg, Throwable t) {
        sDefault.e(msg, t);
    }

    public static void dt(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void wt(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }
}
