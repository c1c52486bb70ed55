/*
 * Runs reconnect attempts on one daemon scheduler thread. startReconnect queues the first attempt,
 * and each attempt calls WebSocketManager.connectOnce. The manager answers through onConnected or
 * onConnectError, and onConnectError either ends the run or schedules the next try a second later.
 * mReconnecting marks a run in progress. Success, stop, giving up or destroy clears it, and a
 * queued attempt that then runs does nothing.
 */
package com.sq.websocket.wslib;

import com.sq.websocket.wslib.util.LogUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Makes up to reconnectFrequency connection attempts, RETRY_DELAY_MS apart, until one connects.
 * Attempts after the first are made only while auto-reconnect is on.
 */
class DefaultReconnectManager implements ReconnectManager {
    private static final String TAG = "WSReconnect";

    static final long RETRY_DELAY_MS = 1000;

    private final WebSocketManager mManager;
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "WS-Reconnect");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * volatile because onConnected, stopReconnect and reconnecting read or write it without the
     * lock.
     */
    private volatile boolean mReconnecting;
    private volatile boolean mDestroyed;
    private int mAttempts;

    DefaultReconnectManager(WebSocketManager manager) {
        mManager = manager;
    }

    @Override
    public synchronized void startReconnect() {
        // A start while a run is active is ignored, so at most one chain of attempts exists.
        if (mDestroyed || mReconnecting || mManager.isConnect()) {
            return;
        }
        mReconnecting = true;
        mAttempts = 0;
        mExecutor.execute(this::attempt);
    }

    private void attempt() {
        synchronized (this) {
            if (!mReconnecting) {
                return;
            }
            // Counted under the lock; connectOnce runs outside it.
            mAttempts++;
        }
        mManager.connectOnce();
    }

    @Override
    public void onConnected() {
        mReconnecting = false;
    }

    @Override
    public synchronized void onConnectError(Throwable throwable) {
        if (!mReconnecting) {
            return;
        }
        int max = mManager.getSetting().getReconnectFrequency();
        // The first attempt is counted too. Example: with frequency 5, attempts 1 to 5 are made
        // and the run gives up after the fifth failure.
        if (mAttempts >= max || !mManager.isAutoReconnect()) {
            LogUtil.w(TAG, "reconnect gave up after " + mAttempts + " attempt(s)");
            mReconnecting = false;
            return;
        }
        mExecutor.schedule(this::attempt, RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void stopReconnect() {
        mReconnecting = false;
    }

    @Override
    public boolean reconnecting() {
        return mReconnecting;
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        mReconnecting = false;
        // shutdownNow drops any queued retry, and mDestroyed blocks later starts.
        mExecutor.shutdownNow();
    }
}
