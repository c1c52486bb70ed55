/*
 * Implements ResponseDelivery by queuing each event as one task on a single daemon thread, which
 * calls every listener in turn. The executor runs one task at a time, so listeners see events in
 * the order they were submitted.
 */
package com.sq.websocket.wslib.dispatcher;

import com.sq.websocket.wslib.SocketListener;
import com.sq.websocket.wslib.response.ErrorResponse;
import com.sq.websocket.wslib.util.LogUtil;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers every event on one background thread, in the order the events happened.
 */
public class SubThreadResponseDelivery implements ResponseDelivery {
    private static final String TAG = "WSDelivery";

    /**
     * Copy-on-write, so adding or clearing from other threads does not disturb a loop in progress.
     * Each task sees the listeners present when it runs, not when it was queued.
     */
    private final List<SocketListener> mListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "WS-Delivery");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void addListener(SocketListener listener) {
        // Null and repeated listeners are ignored, so each listener gets an event once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void clear() {
        mListeners.clear();
    }

    private void deliver(Each each) {
        mExecutor.execute(() -> {
            for (SocketListener listener : mListeners) {
                try {
                    each.on(listener);
                } catch (Throwable t) {
                    LogUtil.e(TAG, "listener failed", t);
                }
            }
        });
    }

    @Override
    public void onConnected() {
        deliver(SocketListener::onConnected);
    }

    @Override
    public void onConnectFailed(Throwable e) {
        deliver(l -> l.onConnectFailed(e));
    }

    @Override
    public void onDisconnect() {
        deliver(SocketListener::onDisconnect);
    }

    @Override
    public void onSendDataError(ErrorResponse errorResponse) {
        deliver(l -> l.onSendDataError(errorResponse));
    }

    @Override
    public <T> void onMessage(ByteBuffer bytes, T data) {
        // Each listener gets its own duplicate, so reading one buffer does not move another's
        // position; data is passed to all of them as is.
        deliver(l -> l.onMessage(bytes.duplicate(), data));
    }

    private interface Each {
        void on(SocketListener listener);
    }
}
