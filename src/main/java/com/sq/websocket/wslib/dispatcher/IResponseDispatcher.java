package com.sq.websocket.wslib.dispatcher;

import com.sq.websocket.wslib.response.ErrorResponse;

import java.nio.ByteBuffer;

/**
 * Turns received frames and send errors into what the listeners get, and hands them to the
 * delivery.
 */
public interface IResponseDispatcher {
    void onMessage(ByteBuffer bytes, ResponseDelivery delivery);

    void onSendDataError(ErrorResponse error, ResponseDelivery delivery);
}
