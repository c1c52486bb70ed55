package com.sq.websocket.wslib;

import android.content.Context;

import com.sq.websocket.wslib.util.Logable;
import com.sq.websocket.wslib.util.LogUtil;

import java.util.Collections;
import java.util.Map;

/**
 * Holds the default connection. This project makes no named connections besides it.
 */
public class WebSocketHandler {

    private static volatile WebSocketManager sDefault;
    private static boolean sNetworkRegistered;

    public static void setLogable(Logable logable) {
        LogUtil.setLogable(logable);
    }

    /**
     * Network changes reconnect the connections that allow it; registered once per process.
     */
    public static synchronized void registerNetworkChanged(Context context) {
        if (sNetworkRegistered) {
            return;
        }
        sNetworkRegistered = true;
        NetworkChangedMonitor.registerNetworkChangedMonitor(context);
    }

    /**
     * Creates the default connection, or returns the one already made.
     */
    public static synchronized WebSocketManager init(WebSocketSetting setting) {
        if (sDefault == null) {
            sDefault = new WebSocketManager(setting);
        }
        return sDefault;
    }

    public static WebSocketManager getDefault() {
        return sDefault;
    }

    public static Map<String, WebSocketManager> getAllWebSocket() {
        return Collections.emptyMap();
    }

    /**
     * Destroys the default connection; a later init makes a new one.
     */
    public static synchronized void destroy() {
        if (sDefault != null) {
            sDefault.destroy();
            sDefault = null;
        }
    }
}
