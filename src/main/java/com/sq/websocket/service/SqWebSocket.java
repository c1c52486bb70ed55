/*
 * Wraps a WebSocketManagerEx connection with an authentication step, a heartbeat and subscription
 * bookkeeping. init builds the manager, the heartbeat and verify tasks, and a private
 * MainListener; until it runs, connect, send, subscribe and unsubscribe only log and return. On
 * every connection MainListener clears the session and starts a verify attempt. The success
 * callback then marks the socket authed, stores the session id, starts the heartbeat and notifies
 * each SqWebSocketListener. The volatile flags mAuthed, mDisconnecting, mReconnectByApi and
 * mDestroy carry state between the public calls and the listener callbacks, and send and subscribe
 * consult them before sending.
 */
package com.sq.websocket.service;

import android.content.Context;

import com.sq.websocket.service.entity.FuncEntity;
import com.sq.websocket.service.entity.ProtocolEntity;
import com.sq.websocket.service.entity.body.BackBodyEntity;
import com.sq.websocket.service.hb.HeartBeatTask;
import com.sq.websocket.service.verify.VerifyTask;
import com.sq.websocket.wslib.SimpleListener;
import com.sq.websocket.wslib.WebSocketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SqWebSocket {
    private static final String TAG = "SqWebSocket";

    private HeartBeatTask mHeartBeatTask;
    private VerifyTask mVerifyTask;
    private WebSocketManagerEx mSqManager;

    /**
     * Set true only by the verify success callback; onConnected, onConnectFailed and onDisconnect
     * clear it. While false, send and subscribe fail without sending.
     */
    private volatile boolean mAuthed;
    /**
     * Once destroy sets this it is never cleared, so a destroyed instance cannot be reused.
     */
    private volatile boolean mDestroy;
    /**
     * Set by reconnect so that the next onDisconnect calls connect again; onDisconnect clears it.
     */
    private volatile boolean mReconnectByApi;
    /**
     * Set by disconnect and cleared by onDisconnect or connect. While set, send and subscribe fail
     * at once, and new listeners get no catch-up callbacks.
     */
    private volatile boolean mDisconnecting;

    /**
     * Counts verify attempts since the last success, connect or reconnect; onConnected compares it
     * with mMaxVerifyCount.
     */
    private final AtomicInteger mVerifyCount = new AtomicInteger();
    /**
     * With the default of 5, five connections that never verify use up the count, and the sixth
     * onConnected turns off auto reconnect instead of verifying.
     */
    private int mMaxVerifyCount = 5;

    /**
     * Listeners are notified in insertion order; destroy empties the list.
     */
    private final List<SqWebSocketListener> mListeners = new ArrayList<>();
    /**
     * Each handler returns early when init has not yet built the manager and tasks.
     */
    private final class MainListener extends SimpleListener {
        @Override
        public void onConnected() {
            if (mSqManager == null || mHeartBeatTask == null || mVerifyTask == null) {
                return;
            }

            // The session and mAuthed are reset before listeners hear onConnected, so a send made
            // inside that callback fails with "Not Auth".
            WSLog.i(TAG, "onConnected");
            // 认证未通过
            mAuthed = false;
            // 清空会话
            mSqManager.setSession("");
            for (SqWebSocketListener listener : mListeners) {
                if (listener == null) continue;
                listener.onConnected();
            }

            // 判断重试次数
            if (mVerifyCount.get() >= mMaxVerifyCount) {
                WSLog.w(TAG, "鉴权次数达上限(" + mVerifyCount.get() + "/" + mMaxVerifyCount + "), 不再尝试鉴权");
                // Turning off auto reconnect at the limit ends the connect and verify loop. Only
                // connect or reconnect turn it back on and reset the count.
                mSqManager.setAutoReconnect(false);
                return;
            }

            // 上报鉴权
            mVerifyCount.incrementAndGet();
            // The attempt is counted before it starts, so a connection that drops mid-verification
            // still uses up one try.
            mVerifyTask.start(mVerifyCallback, 5000);
        }

        @Override
        public void onConnectFailed(Throwable e) {
            if (mSqManager == null || mHeartBeatTask == null || mVerifyTask == null) {
                return;
            }

            WSLog.e(TAG, "onConnectFailed", e);
            // Only the heartbeat is stopped here; listeners are not told, and mVerifyCount is
            // kept.
            mAuthed = false;
            // 停止心跳任务
            mHeartBeatTask.stop();
        }
        @Override
        public void onDisconnect() {
            if (mSqManager == null || mHeartBeatTask == null || mVerifyTask == null) {
                return;
            }

            WSLog.w(TAG, "onDisconnect");
            mAuthed = false;
            // Clearing this means that after the next connection, sends are gated only by mAuthed.
            mDisconnecting = false;
            // 停止心跳任务
            mHeartBeatTask.stop();
            // 回调给监听器
            for (SqWebSocketListener listener : mListeners) {
                if (listener == null) continue;
                listener.onDisconnect();
            }
            // 如果是通过reconnect接口断开的, 就重新connect
            if (mReconnectByApi) {
                // The flag is cleared before calling connect, so a later unrelated disconnect does
                // not trigger another connect.
                mReconnectByApi = false;
                SqWebSocket.this.connect();
            }
        }

        /**
         * One callback serves every connection of this listener, and results arrive here from
         * mVerifyTask.
         */
        private final VerifyTask.Callback mVerifyCallback = new VerifyTask.Callback() {
            @Override
            public void onSuccess(BackBodyEntity entity) {
                // On success, heartbeatTime is read as seconds: 30 gives setInterval(30000), while
                // zero or a negative value keeps the task's current interval. Listeners get onAuth
                // only after the session and heartbeat are set.
                if (mSqManager == null || mHeartBeatTask == null) {
                    return;
                }

                // 认证通过
                mAuthed = true;
                // 重置 鉴权计数
                mVerifyCount.set(0);
                // 一旦认证通过, 就可以使用自动重连了
                mSqManager.setAutoReconnect(true);
                // 设置会话id
                mSqManager.setSession(entity.sessionId);
                // 设置心跳时间
                if (entity.heartbeatTime > 0) mHeartBeatTask.setInterval(entity.heartbeatTime * 1000L);
                // 开始心跳任务
                mHeartBeatTask.start();
                // 回调给监听器
                for (SqWebSocketListener listener : mListeners) {
                    if (listener == null) continue;
                    listener.onAuth();
                }
            }

            @Override
            public void onFailed(int code) {
                if (mSqManager == null || mHeartBeatTask == null) {
                    return;
                }

                // Code -3 ends verification for good: auto reconnect is turned off and the
                // connection is closed locally. Any other code leaves the connection open and
                // waits for the server to close it, so that auto reconnect brings a new
                // onConnected and another attempt. mAuthed is not changed here.
                if (code == -3) {
                    // 鉴权未通过, 关闭自动重连
                    mSqManager.setAutoReconnect(false);
                    // 主动断开连接
                    mSqManager.disconnect();
                } else {
                    // 按照正常流程, 等待服务端断连, 然后自动重连后重试
                    WSLog.d("鉴权失败, 等待服务端断连, 然后自动重连后重试");
                }
                // 停止心跳任务
                mHeartBeatTask.stop();
            }
        };
    };

    /**
     * 初始化方法, 请务必先完成初始化
     */
    public void init(Context context, ProtocolConfig config, String wsUrl) {
        // A second init is ignored, and the first manager and tasks are kept.
        if (mSqManager != null) {
            WSLog.w(TAG, "请勿重复初始化");
            return;
        }
        // WSLogImpl is installed as the library logger before the manager is created.
        WebSocketHandler.setLogable(new WSLog.WSLogImpl());
        mSqManager = new WebSocketManagerEx(context, config, wsUrl);
        // MainListener is added before any connect can run, so the first onConnected already
        // starts verification.
        mSqManager.addListener(new MainListener());

        // Both tasks work through the same manager instance.
        mHeartBeatTask = new HeartBeatTask(mSqManager);
        mVerifyTask = new VerifyTask(mSqManager);
    }

    public void connect() {
        if (mSqManager == null) {
            WSLog.w(TAG, "socket has not initialize");
            return;
        }
        if (mDestroy) {
            WSLog.w(TAG, "socket has destroyed");
            return;
        }
        // Clears a pending disconnect, re-enables auto reconnect that the verify limit or a -3
        // failure may have turned off, and resets the verify count.
        mDisconnecting = false;
        // 开启自动重连
        mSqManager.setAutoReconnect(true);
        // 初始化 鉴权次数
        mVerifyCount.set(0);
        mSqManager.connect();
    }

    public void reconnect() {
        if (mSqManager == null) {
            WSLog.w(TAG, "socket has not initialize");
            return;
        }
        if (mDestroy) {
            WSLog.w(TAG, "socket has destroyed");
            return;
        }

        // When not connected this is a plain connect. When connected, it disconnects and lets
        // onDisconnect call connect.
        if (!isConnected()) {
            connect();
        } else {
            // A second reconnect made while that disconnect is pending is dropped.
            if (mReconnectByApi) {
                WSLog.w(TAG, "正在等待重连, 请勿重复调用");
                return;
            }
            // 开启自动重连
            mSqManager.setAutoReconnect(true);
            // 初始化 鉴权次数
            mVerifyCount.set(0);
            mReconnectByApi = true;
            disconnect();
        }
    }

    public void disconnect() {
        if (mSqManager == null) {
            WSLog.w(TAG, "socket has not initialize");
            return;
        }
        if (mDestroy) {
            WSLog.w(TAG, "socket has destroyed");
            return;
        }

        // The flag is set before disconnecting, so sends and subscribes made while the close is
        // pending fail at once.
        mDisconnecting = true;
        mSqManager.disconnect();
    }

    public boolean isConnected() {
        return mSqManager != null && mSqManager.isConnected();
    }

    /**
     * Uses no callback and a timeout of 5000.
     */
    public void send(FuncEntity entity) {
        send(entity, null, 5000);
    }

    public void send(FuncEntity entity, final SqSendProtocolCallback callback, long timeout) {
        if (mSqManager == null) {
            WSLog.w(TAG, "socket has not initialize");
            return;
        }
        if (mDestroy) {
            WSLog.w(TAG, "socket has destroyed");
            return;
        }

        // The pre-checks report failure only through the callback, passing the entity converted by
        // the manager. With a null callback the entity is dropped silently.
        if (mDisconnecting) {
            if (callback != null) {
                WSLog.w(TAG, "即将断连, 发送失败: " + entity);
                callback.onFailed(mSqManager.convert(entity), new IllegalStateException("Disconnecting"));
            }
            return;
        }
        if (!mAuthed) {
            if (callback != null) {
                WSLog.w(TAG, "未鉴权, 发送失败: " + entity);
                callback.onFailed(mSqManager.convert(entity), new IllegalStateException("Not Auth"));
            }
            return;
        }

        mSqManager.send(entity, new WebSocketManagerEx.SendProtocolCallback() {
            @Override
            public void onSuccess(ProtocolEntity up, BackBodyEntity backBody) {
                if (callback != null) {
                    callback.onSuccess(up, backBody);
                }
            }

            @Override
            public void onFailed(ProtocolEntity up, Throwable e) {
                if (callback != null) {
                    callback.onFailed(up, e);
                }
            }
        }, timeout);
    }

    public void subscribe(FuncEntity entity, SqSubscribeListener listener) {
        if (mSqManager == null) {
            WSLog.w(TAG, "socket has not initialize");
            return;
        }
        if (mDestroy) {
            WSLog.w(TAG, "socket has destroyed");
            return;
        }
        // op is forced to 5 whatever the caller set, and the entity itself is changed. Values
        // other than 0 or 5 only log a warning first.
        if (entity.op != 0 && entity.op != 5) {
            WSLog.w(TAG, "订阅op必须为5");
        }
        entity.op = 5;

        final String appId = entity.appId;
        final String ev = entity.ev;
        WSLog.d(TAG, "订阅: " + appId + "-" + ev);

        // Unlike send, the listener must be non-null, because every failure is reported through
        // listener.onFailed.
        if (mDisconnecting) {
            WSLog.w(TAG, "即将断连, 订阅失败: " + appId + "-" + ev);
            listener.onFailed();
            return;
        }
        if (!mAuthed) {
            WSLog.w(TAG, "未鉴权, 订阅失败: " + appId + "-" + ev);
            listener.onFailed();
            return;
        }

        // 发送请求，将当前的ev注册到服务器
        mSqManager.send(entity, new WebSocketManagerEx.SendProtocolCallback() {
            @Override
            public void onSuccess(ProtocolEntity up, BackBodyEntity backBody) {
                // The entity is registered with the manager only after the server reports success,
                // so onReceived gets events only for confirmed subscriptions.
                if (backBody.isSuccess()) {
                    WSLog.i(TAG, "订阅成功: " + backBody.appId + "-" + backBody.ev);
                    listener.onSuccess();
                    mSqManager.register(entity, listener::onReceived);
                } else {
                    WSLog.w(TAG, "订阅失败: " + appId + "-" + ev + ", " + backBody);
                    listener.onFailed();
                }
            }

            @Override
            public void onFailed(ProtocolEntity up, Throwable e) {
                WSLog.e(TAG, "订阅异常: " + appId + "-" + ev, e);
                listener.onFailed();
            }
        }, 5000);
    }

    public void unsubscribe(final String appId, final String ev) {
        if (mSqManager == null) {
            WSLog.w(TAG, "socket has not initialize");
            return;
        }
        if (mDestroy) {
            WSLog.w(TAG, "socket has destroyed");
            return;
        }

        WSLog.d(TAG, "退订: " + appId + "-" + ev);

        // 发送请求，从服务器中删除当前的ev
        FuncEntity entity = new FuncEntity();
        entity.op = 7;
        entity.appId = appId;
        entity.ev = ev;

        // The request goes out only when authed and not disconnecting. The local unRegister below
        // runs in every case, so events stop arriving locally even when no op 7 request was sent
        // or it failed.
        if (!mAuthed || mDisconnecting) {
            WSLog.w(TAG, "未鉴权/即将断连, 退订失败: " + appId + "-" + ev);
        } else {
            mSqManager.send(entity, new WebSocketManagerEx.SendProtocolCallback() {
                @Override
                public void onSuccess(ProtocolEntity up, BackBodyEntity backBody) {
                    if (backBody.isSuccess()) {
                        WSLog.i(TAG, "退订成功: " + backBody.appId + "-" + backBody.ev);
                    } else {
                        WSLog.w(TAG, "退订失败: " + appId + "-" + ev + ", " + backBody);
                    }
                }

                @Override
                public void onFailed(ProtocolEntity up, Throwable e) {
                    WSLog.e(TAG, "退订异常: " + appId + "-" + ev, e);
                }
            }, 5000);
        }

        // 删除不关心的事件监听器
        mSqManager.unRegister(entity);
    }

    /**
     * The value is not checked. It is read at each onConnected, and 0 or a negative value stops
     * verification on the next connection.
     */
    public void setMaxVerifyCount(int maxVerifyCount) {
        this.mMaxVerifyCount = maxVerifyCount;
    }

    /**
     * A late listener is caught up at once: onConnected if connected and onAuth if authed, unless
     * a disconnect is pending. Null is ignored.
     */
    public void addWebSocketListener(SqWebSocketListener listener) {
        if (mDestroy) {
            WSLog.w(TAG, "socket has destroyed");
            return;
        }
        if (listener == null) {
            return;
        }
        mListeners.add(listener);
        if (mDisconnecting) {
            return;
        }
        if (isConnected()) {
            listener.onConnected();
        }
        if (mAuthed) {
            listener.onAuth();
        }
    }
    /**
     * Only the first equal entry is removed, so a listener added twice keeps getting one
     * notification per remaining entry.
     */
    public void removeWebSocketListener(SqWebSocketListener listener) {
        if (listener == null) {
            return;
        }
        mListeners.remove(listener);
    }

    /**
     * Repeated calls do nothing. mDestroy is set first, so a reconnect pending in onDisconnect
     * stops at connect's destroyed check. Listeners are cleared before teardown, so they hear
     * nothing from it.
     */
    public void destroy() {
        if (mDestroy) {
            return;
        }
        mDestroy = true;

        // 清空所有监听器
        mListeners.clear();

        if (mSqManager != null) {
            mSqManager.destroy();
        }
        if (mHeartBeatTask != null) {
            mHeartBeatTask.stop();
        }
        if (mVerifyTask != null) {
            mVerifyTask.stop();
        }
    }

}
