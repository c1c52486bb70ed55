/*
 * Abstract adapter that gives every SocketListener callback an empty body, so a subclass overrides
 * only the events it handles. Its onSendDataError does not release the ErrorResponse.
 */
package com.sq.websocket.wslib;

import com.sq.websocket.wslib.response.ErrorResponse;

import java.nio.ByteBuffer;

/**
 * No-op SocketListener, so subclasses override only what they need.
 */
public abstract class SimpleListener implements SocketListener {
    @Override
    public void onConnected() {
    }

    @Override
    public void onConnectFailed(Throwable e) {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onSendDataError(ErrorResponse errorResponse) {
    }

    @Override
    public <T> void onMessage(ByteBuffer bytes, T data) {
    }
}
