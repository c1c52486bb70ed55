/*
 * Declares the reconnect contract: connection results are reported in, and reconnecting can be
 * started, stopped, queried and torn down. A nested listener receives connect and disconnect
 * events.
 */
package com.sq.websocket.wslib;

/**
 * 该类的说明：重连管理
 */
public interface ReconnectManager {
    void onConnected();

    void onConnectError(Throwable throwable);

    void stopReconnect();

    boolean reconnecting();

    void startReconnect();

    void destroy();

    interface OnConnectListener {
        void onConnected();

        void onDisconnect();
    }
}
