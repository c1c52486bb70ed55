// Stand-in for the maker's logger module (com.sq.tool.logger), written from its callers: a printer
// that puts its prefix before each message and hands the line to SQLog's adapters. The "t" forms
// (it, vt, wt) print under the caller's tag instead of the adapter's.
package com.sq.tool.logger;

import android.util.Log;

public class Printer {

    private final String mPrefix;

    Printer(String prefix) {
        mPrefix = prefix == null ? "" : prefix;
    }

    private void print(int priority, String tag, String msg, Throwable t) {
        SQLog.print(priority, tag, mPrefix + msg, t);
    }

    public void v(String msg) {
        print(Log.VERBOSE, null, msg, null);
    }

    public void v(String msg, Throwable t) {
        print(Log.VERBOSE, null, msg, t);
    }

    public void d(String msg) {
        print(Log.DEBUG, null, msg, null);
    }

    public void d(String msg, Throwable t) {
        print(Log.DEBUG, null, msg, t);
    }

    public void i(String msg) {
        print(Log.INFO, null, msg, null);
    }

    public void i(String msg, Throwable t) {
        print(Log.INFO, null, msg, t);
    }

    public void w(String msg) {
        print(Log.WARN, null, msg, null);
    }

    public void w(String msg, Throwable t) {
        print(Log.WARN, null, msg, t);
    }

    public void e(String msg) {
        print(Log.ERROR, null, msg, null);
    }

    public void e(String msg, Throwable t) {
        print(Log.ERROR, null, msg, t);
    }

    public void wtf(String msg) {
        print(Log.ASSERT, null, msg, null);
    }

    public void wtf(String msg, Throwable t) {
        print(Log.ASSERT, null, msg, t);
    }

    public void vt(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public void it(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public void wt(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public void wt(String tag, String msg, Throwable t) {
        print(Log.WARN, tag, msg, t);
    }
}
