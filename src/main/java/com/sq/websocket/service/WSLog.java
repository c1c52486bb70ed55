/*
 * Static logging front end that routes websocket messages to one shared Printer, prefixing a tag
 * as "<TAG> " when given. Error calls print regardless of the flags. Warn, info, debug and wtf
 * print only when DEBUG is set, and verbose only when VERBOSE is set. WSLogImpl applies the same
 * gating to the Logable interface, so SqWebSocket.init can hand it to WebSocketHandler.
 */
package com.sq.websocket.service;

import android.util.Log;

import com.sq.tool.logger.Printer;
import com.sq.tool.logger.SQLog;
import com.sq.websocket.wslib.util.Logable;

public class WSLog {
    /**
     * Both flags are read once at class load from the "cyrelia.debug.log.ws" tag through
     * Log.isLoggable. They are public and non-final, so code can change them at runtime.
     */
    public static boolean DEBUG = Log.isLoggable("cyrelia.debug.log.ws", Log.DEBUG);
    public static boolean VERBOSE = Log.isLoggable("cyrelia.debug.log.ws", Log.VERBOSE);

    /**
     * The default printer comes from SQLog.m with a fixed label. setLogger swaps it for every
     * static method and every WSLogImpl at once, since all of them read this field.
     */
    private static Printer sLogger = SQLog.m("【Websocket】");
    public static void setLogger(Printer printer) {
        sLogger = printer;
    }

    /**
     * Error overloads ignore both flags and always reach the printer.
     */
    public static void e(String msg) {
        sLogger.e(msg);
    }
    public static void w(String msg) {
        if (!DEBUG) return;
        sLogger.w(msg);
    }
    public static void i(String msg) {
        if (!DEBUG) return;
        sLogger.i(msg);
    }
    public static void d(String msg) {
        if (!DEBUG) return;
        sLogger.d(msg);
    }
    public static void v(String msg) {
        if (!VERBOSE) return;
        sLogger.v(msg);
    }
    /**
     * With tag "SqWebSocket" and msg "onConnected", the printed text is "<SqWebSocket>
     * onConnected".
     */
    public static void e(String TAG, String msg) {

        sLogger.e("<" + TAG + "> " + msg);
    }
    public static void w(String TAG, String msg) {
        if (!DEBUG) return;
        sLogger.w("<" + TAG + "> " + msg);
    }
    public static void i(String TAG, String msg) {
        if (!DEBUG) return;
        sLogger.i("<" + TAG + "> " + msg);
    }
    public static void d(String TAG, String text) {
        if (!DEBUG) return;
        sLogger.d("<" + TAG + "> " + text);
    }
    public static void v(String TAG, String text) {
        if (!VERBOSE) return;
        sLogger.v("<" + TAG + "> " + text);
    }

    public static void w(String TAG, String text, Throwable t) {
        if (!DEBUG) return;
        sLogger.w("<" + TAG + "> " + text, t);
    }
    public static void e(String TAG, String text, Throwable t) {
        sLogger.e("<" + TAG + "> " + text, t);
    }
    /**
     * Untagged overloads pass the text and throwable to the printer unchanged.
     */
    public static void w(String text, Throwable t) {
        if (!DEBUG) return;
        sLogger.w(text, t);
    }
    public static void e(String text, Throwable t) {
        sLogger.e(text, t);
    }

    /**
     * Holds no state of its own, so changes to DEBUG, VERBOSE or sLogger after installation take
     * effect at once.
     */
    public final static class WSLogImpl implements Logable {
        @Override
        public void v(String TAG, String text) {
            if (!VERBOSE) return;
            sLogger.v("<" + TAG + "> " + text);
        }

        @Override
        public void v(String TAG, String text, Throwable t) {
            if (!VERBOSE) return;
            sLogger.v("<" + TAG + "> " + text, t);
        }

        @Override
        public void d(String TAG, String text) {
            if (!DEBUG) return;
            sLogger.d("<" + TAG + "> " + text);
        }

        @Override
        public void d(String TAG, String text, Throwable t) {
            if (!DEBUG) return;
            sLogger.d("<" + TAG + "> " + text, t);
        }

        @Override
        public void i(String TAG, String text) {
            if (!DEBUG) return;
            sLogger.i("<" + TAG + "> " + text);
        }

        @Override
        public void i(String TAG, String text, Throwable t) {
            if (!DEBUG) return;
            sLogger.i("<" + TAG + "> " + text, t);
        }

        @Override
        public void e(String TAG, String text) {
            sLogger.e("<" + TAG + "> " + text);
        }

        @Override
        public void e(String TAG, String text, Throwable t) {
            sLogger.e("<" + TAG + "> " + text, t);
        }

        @Override
        public void w(String TAG, String text) {
            if (!DEBUG) return;
            sLogger.w("<" + TAG + "> " + text);
        }

        /**
         * Throwable-only overloads print just the "<TAG> " prefix as text.
         */
        @Override
        public void w(String TAG, Throwable t) {
            if (!DEBUG) return;
            sLogger.w("<" + TAG + "> ", t);
        }

        @Override
        public void w(String TAG, String text, Throwable t) {
            if (!DEBUG) return;
            sLogger.w("<" + TAG + "> " + text, t);
        }

        /**
         * wtf is gated by DEBUG like a warning, unlike e.
         */
        @Override
        public void wtf(String TAG, String text) {
            if (!DEBUG) return;
            sLogger.wtf("<" + TAG + "> " + text);
        }

        @Override
        public void wtf(String TAG, Throwable t) {
            if (!DEBUG) return;
            sLogger.wtf("<" + TAG + "> ", t);
        }

        @Override
        public void wtf(String TAG, String text, Throwable t) {
            if (!DEBUG) return;
            sLogger.wtf("<" + TAG + "> " + text, t);
        }
    }
}
