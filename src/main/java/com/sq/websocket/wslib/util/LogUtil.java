/*
 * Sends wslib's log lines to the Logable given to setLogable or, while none is set, to
 * android.util.Log, choosing again on each call.
 */
package com.sq.websocket.wslib.util;

import android.util.Log;

/**
 * wslib's log front: the Logable set by WebSocketHandler.setLogable, else android.util.Log.
 */
public class LogUtil {

    /**
     * Volatile, so a Logable set on one thread is seen by log calls on any other. Null means
     * android.util.Log.
     */
    private static volatile Logable sLogable;

    /**
     * Passing null goes back to android.util.Log.
     */
    public static void setLogable(Logable logable) {
        sLogable = logable;
    }

    public static void i(String tag, String msg) {
        if (sLogable != null) sLogable.i(tag, msg);
        else Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sLogable != null) sLogable.w(tag, msg);
        else Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (sLogable != null) sLogable.e(tag, msg);
        else Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (sLogable != null) sLogable.e(tag, msg, t);
        else Log.e(tag, msg, t);
    }
}
