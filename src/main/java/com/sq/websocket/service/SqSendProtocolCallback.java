package com.sq.websocket.service;

import com.sq.websocket.service.entity.ProtocolEntity;
import com.sq.websocket.service.entity.body.BackBodyEntity;

/**
 * Result of SqWebSocket.send: the reply to the packet, or why none came.
 */
public interface SqSendProtocolCallback {
    void onSuccess(ProtocolEntity up, BackBodyEntity backBody);

    void onFailed(ProtocolEntity up, Throwable e);
}
