/*
 * Sends one verify packet and turns the outcome into a single result. The reply must carry event
 * "lc.verify.cb" and opres 1 to count as success. Timeouts, other send failures, wrong events and
 * refused verification map to distinct negative codes. The stored callback is cleared under a lock
 * just before it is invoked, so each start delivers at most one result, and stop discards any
 * result still pending.
 */
package com.sq.websocket.service.verify;

import com.sq.websocket.service.WSLog;
import com.sq.websocket.service.WebSocketManagerEx;
import com.sq.websocket.service.entity.ProtocolEntity;
import com.sq.websocket.service.entity.body.BackBodyEntity;
import com.sq.websocket.service.entity.verify.VerifyUpEntity;

import java.util.concurrent.TimeoutException;

/**
 * 该类的说明：鉴权任务
 */
public class VerifyTask implements WebSocketManagerEx.SendProtocolCallback {
    private static final String TAG = "VerifyTask";

    private final WebSocketManagerEx mWebSocketManager;
    /**
     * One-shot: it is set by start and cleared when first used or by stop.
     */
    private volatile Callback mCallback;

    /**
     * Static, so every VerifyTask instance shares one lock.
     */
    private static final Object CALLBACK_LOCK = new Object();

    public VerifyTask(WebSocketManagerEx webSocket) {
        mWebSocketManager = webSocket;
    }

    public void start(Callback callback, long timeout) {
        // Replaces any callback still waiting from an earlier start, so that earlier caller gets
        // no result.
        mCallback = callback;

        WSLog.d(TAG, "触发鉴权");
        mWebSocketManager.send(new VerifyUpEntity(), this, timeout);
    }

    @Override
    public void onSuccess(ProtocolEntity up, BackBodyEntity backBody) {
        // Any other event, even with opres 1, is reported as CODE_BODY_ERROR.
        if (!"lc.verify.cb".equals(backBody.ev)) {
            callbackFailed(Callback.CODE_BODY_ERROR);
            return;
        }

        if (backBody.isSuccess()) {
            callbackSuccess(backBody);
        } else {
            callbackFailed(Callback.CODE_AUTH_ERROR);
        }
    }

    @Override
    public void onFailed(ProtocolEntity up, Throwable error) {
        // TimeoutException maps to CODE_TIMEOUT; every other error maps to CODE_UNKNOWN.
        if (error instanceof TimeoutException) {
            callbackFailed(Callback.CODE_TIMEOUT);
        } else {
            callbackFailed(Callback.CODE_UNKNOWN);
        }
    }

    private void callbackSuccess(BackBodyEntity backBody) {
        WSLog.i(TAG, "鉴权成功: " + backBody);

        // Cheap check without the lock; the check is repeated inside the lock because another
        // thread may take the callback in between.
        if (mCallback == null) {
            return;
        }

        synchronized (CALLBACK_LOCK) {
            if (mCallback != null) {
                Callback callback = mCallback;
                // Cleared before the call, so a late second reply or failure finds null and only
                // logs.
                mCallback = null;
                callback.onSuccess(backBody);
            }
        }
    }

    private void callbackFailed(int errorCode) {
        WSLog.e(TAG, "鉴权失败(" + errorCode + "), callback=" + mCallback);

        if (mCallback == null) {
            return;
        }

        synchronized (CALLBACK_LOCK) {
            if (mCallback != null) {
                Callback callback = mCallback;
                mCallback = null;
                callback.onFailed(errorCode);
            }
        }
    }

    /**
     * Later results are only logged, and no callback is invoked.
     */
    public void stop() {
        mCallback = null;
    }

    /**
     * Every failure code is negative.
     */
    public interface Callback {
        int CODE_UNKNOWN = -1;
        int CODE_TIMEOUT = -2;
        int CODE_AUTH_ERROR = -3;
        int CODE_BODY_ERROR = -4;

        void onSuccess(BackBodyEntity backBody);

        void onFailed(int errorCode);
    }
}
