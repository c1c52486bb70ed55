package com.sq.websocket.service;

import com.sq.websocket.service.entity.ProtocolEntity;
import com.sq.websocket.wslib.dispatcher.IResponseDispatcher;
import com.sq.websocket.wslib.dispatcher.ResponseDelivery;
import com.sq.websocket.wslib.response.ErrorResponse;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads each received frame as a ProtocolEntity; a frame that does not parse is dropped. A frame
 * that could not be sent is read back the same way, so the pending request can be found by it.
 */
public class ProtocolDispatcher implements IResponseDispatcher {
    private static final String TAG = "ProtocolDispatcher";

    @Override
    public void onMessage(ByteBuffer bytes, ResponseDelivery delivery) {
        try {
            delivery.onMessage(bytes, ProtocolEntity.from(bytes.duplicate()));
        } catch (IOException e) {
            WSLog.e(TAG, "无法解析的数据包", e);
        }
    }

    @Override
    public void onSendDataError(ErrorResponse error, ResponseDelivery delivery) {
        try {
            error.setReserved(ProtocolEntity.from(ByteBuffer.wrap(error.getRequestData().getData())));
        } catch (IOException e) {
            WSLog.e(TAG, "无法解析的上行数据包", e);
        }
        delivery.onSendDataError(error);
    }
}
