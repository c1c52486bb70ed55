/*
 * Subscription callbacks for SqWebSocket.subscribe, with an empty adapter class for callers that
 * need only some of them.
 */
package com.sq.websocket.service;

import com.sq.websocket.service.entity.body.DownBodyEntity;

/**
 * Result of SqWebSocket.subscribe, then each push of the subscribed event.
 */
public interface SqSubscribeListener {
    void onSuccess();

    void onFailed();

    void onReceived(DownBodyEntity body);

    /**
     * Each method here is empty, so a subclass overrides only the callbacks it uses.
     */
    class SimpleSqSubscribeListener implements SqSubscribeListener {
        @Override
        public void onSuccess() {}
        @Override
        public void onFailed() {}
        @Override
        public void onReceived(DownBodyEntity body) {}
    }
}
