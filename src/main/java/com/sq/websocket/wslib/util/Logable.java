/*
 * Declares a log sink with one method per level and argument shape, matching the android.util.Log
 * calls.
 */
package com.sq.websocket.wslib.util;

/**
 * Where wslib writes its log; set with WebSocketHandler.setLogable.
 */
public interface Logable {
    /**
     * LogUtil calls only i, w and the two e forms, but an implementation must still provide every
     * method.
     */
    void v(String tag, String msg);

    void v(String tag, String msg, Throwable t);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable t);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable t);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable t);

    void w(String tag, String msg);

    void w(String tag, Throwable t);

    void w(String tag, String msg, Throwable t);

    void wtf(String tag, String msg);

    void wtf(String tag, Throwable t);

    void wtf(String tag, String msg, Throwable t);
}
