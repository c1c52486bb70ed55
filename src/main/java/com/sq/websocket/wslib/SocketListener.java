package com.sq.websocket.wslib;

import com.sq.websocket.wslib.response.ErrorResponse;

import java.nio.ByteBuffer;

/**
 * Connection events and incoming data of a WebSocketManager, handed on by its ResponseDelivery.
 */
public interface SocketListener {
    void onConnected();

    void onConnectFailed(Throwable e);

    void onDisconnect();

    /**
     * A frame that could not be sent. The listener releases the response when done.
     */
    void onSendDataError(ErrorResponse errorResponse);

    /**
     * A received frame, with what the response dispatcher made of it.
     */
    <T> void onMessage(ByteBuffer bytes, T data);
}
