/*
 * Callback contract for SqWebSocket connection, disconnection and authentication events, with a
 * no-op class for overriding only some events.
 */
package com.sq.websocket.service;

public interface SqWebSocketListener {
    void onConnected();
    void onDisconnect();
    void onAuth();

    class SimpleSqWebSocketListener implements SqWebSocketListener {
        @Override
        public void onConnected() {}
        @Override
        public void onDisconnect() {}
        @Override
        public void onAuth() {}
    }
}
