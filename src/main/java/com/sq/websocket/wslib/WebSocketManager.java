/*
 * Drives one OkHttp WebSocket through connect, send and close, and reports each event to the
 * setting's ResponseDelivery. start asks DefaultReconnectManager to begin, and it calls
 * connectOnce on its own thread. The inner Listener receives the outcome, marks the connection and
 * tells both the reconnect manager and the delivery. Received frames go through the setting's
 * response dispatcher, on a thread of their own when processDataOnBackground is set. mStopped (set
 * by disConnect, cleared by reconnect) and mDestroyed block further attempts, and closed is where
 * mConnected goes false.
 */
package com.sq.websocket.wslib;

import com.sq.websocket.wslib.dispatcher.IResponseDispatcher;
import com.sq.websocket.wslib.dispatcher.ResponseDelivery;
import com.sq.websocket.wslib.response.ErrorResponse;
import com.sq.websocket.wslib.util.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One long connection (OkHttp's WebSocket). Nothing connects until start; a connection that is
 * lost is tried again by the ReconnectManager while auto-reconnect is on and disConnect has not
 * been called since the last start or reconnect.
 */
public class WebSocketManager {
    private static final String TAG = "WSManager";

    private final WebSocketSetting mSetting;
    private final ResponseDelivery mDelivery;
    private final ReconnectManager mReconnectManager;
    private final OkHttpClient mClient;
    private final ExecutorService mDispatchExecutor;

    private volatile WebSocket mWebSocket;
    /**
     * Marks the current attempt. Each Listener callback compares itself with it, so clearing it
     * makes the old socket's callbacks stale.
     */
    private volatile Listener mListener;
    private volatile boolean mConnected;
    private volatile boolean mStarted;
    private volatile boolean mAutoReconnect = true;
    private volatile boolean mStopped;
    private volatile boolean mDestroyed;

    WebSocketManager(WebSocketSetting setting) {
        mSetting = setting;
        mDelivery = setting.getResponseDelivery();
        mReconnectManager = new DefaultReconnectManager(this);
        mClient = new OkHttpClient.Builder()
                .connectTimeout(setting.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .pingInterval(setting.getConnectionLostTimeout(), TimeUnit.SECONDS)
                .build();
        // A null executor means dispatch runs on OkHttp's reading thread.
        mDispatchExecutor = setting.isProcessDataOnBackground() ? Executors.newSingleThreadExecutor() : null;
    }

    public WebSocketSetting getSetting() {
        return mSetting;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        // start acts only once; after disConnect, reconnect connects again.
        if (mStarted) {
            return;
        }
        mStarted = true;
        reconnect();
    }

    /**
     * Connects when started and not connected; does nothing while connected.
     */
    public void reconnect() {
        if (mDestroyed || !mStarted) {
            return;
        }
        // Clears the stop flag so connectOnce and closed act again.
        mStopped = false;
        mReconnectManager.startReconnect();
    }

    public void disConnect() {
        mStopped = true;
        mReconnectManager.stopReconnect();
        WebSocket webSocket = mWebSocket;
        // These are cleared before close, so the old Listener's onClosing and onFailure see they
        // are stale and do not report the end a second time.
        mWebSocket = null;
        mListener = null;
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
        // A null cause reports the disconnect if one was open but starts no reconnect.
        closed(null);
    }

    public boolean isConnect() {
        return mConnected;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        mAutoReconnect = autoReconnect;
    }

    boolean isAutoReconnect() {
        return mAutoReconnect;
    }

    public void addListener(SocketListener listener) {
        mDelivery.addListener(listener);
    }

    /**
     * Without a connection, or when OkHttp refuses the frame, the listeners get onSendDataError.
     */
    public void send(byte[] data) {
        WebSocket webSocket = mWebSocket;
        // mConnected is checked as well because mWebSocket is set as soon as newWebSocket returns,
        // before onOpen.
        if (webSocket == null || !mConnected) {
            sendError(data, new IOException("not connected"));
        } else if (!webSocket.send(ByteString.of(data))) {
            sendError(data, new IOException("connection closing"));
        }
    }

    private void sendError(byte[] data, Throwable cause) {
        ErrorResponse error = new ErrorResponse(data, cause);
        IResponseDispatcher dispatcher = mSetting.getResponseProcessDispatcher();
        // With no dispatcher, the error reaches listeners with reserved left null.
        if (dispatcher != null) {
            dispatcher.onSendDataError(error, mDelivery);
        } else {
            mDelivery.onSendDataError(error);
        }
    }

    /**
     * One connection attempt; ReconnectManager hears how it ends.
     */
    void connectOnce() {
        // Returning here produces no onConnectError, so the run is stopped explicitly; otherwise
        // mReconnecting would stay true and block later starts.
        if (mDestroyed || mStopped || mConnected) {
            mReconnectManager.stopReconnect();
            return;
        }
        LogUtil.i(TAG, "connecting " + mSetting.getConnectUrl());
        try {
            Request request = new Request.Builder().url(mSetting.getConnectUrl()).build();
            // Set before connecting, as the outcome may be told before newWebSocket returns.
            Listener listener = new Listener();
            mListener = listener;
            mWebSocket = mClient.newWebSocket(request, listener);
        } catch (Exception e) {
            // A bad or null URL throws here, and it is reported as a failed attempt so the
            // reconnect manager still gets its callback.
            connectFailed(e);
        }
    }

    private void connectFailed(Throwable e) {
        LogUtil.e(TAG, "connect failed", e);
        mDelivery.onConnectFailed(e);
        mReconnectManager.onConnectError(e);
    }

    /**
     * The end of the current connection. With a cause (null after disConnect) a lost connection is
     * tried again.
     */
    private void closed(Throwable cause) {
        // Only the first call after a connection reports onDisconnect, so calling it more than
        // once is harmless.
        if (!mConnected) {
            return;
        }
        mConnected = false;
        mDelivery.onDisconnect();
        // Example: a server close while auto-reconnect is on starts a new run, while disConnect
        // passes null and starts none.
        if (cause != null && mAutoReconnect && !mStopped && !mDestroyed) {
            LogUtil.w(TAG, "connection lost, reconnecting: " + cause);
            mReconnectManager.startReconnect();
        }
    }

    public void destroy() {
        mDestroyed = true;
        // mDestroyed is set first so the closed call inside disConnect starts no reconnect.
        disConnect();
        mReconnectManager.destroy();
        if (mDispatchExecutor != null) {
            mDispatchExecutor.shutdownNow();
        }
    }

    /**
     * Callbacks of a socket that is no longer the current one are ignored.
     */
    private final class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (this != mListener) {
                // A socket that opens after being superseded or disconnected is cancelled so it
                // does not stay open unseen.
                webSocket.cancel();
                return;
            }
            mWebSocket = webSocket;
            LogUtil.i(TAG, "connected");
            mConnected = true;
            mReconnectManager.onConnected();
            mDelivery.onConnected();
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            IResponseDispatcher dispatcher = mSetting.getResponseProcessDispatcher();
            if (this != mListener || dispatcher == null) {
                return;
            }
            ByteBuffer buffer = bytes.asByteBuffer();
            if (mDispatchExecutor != null) {
                mDispatchExecutor.execute(() -> dispatcher.onMessage(buffer, mDelivery));
            } else {
                dispatcher.onMessage(buffer, mDelivery);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close for stale sockets as well, so they finish closing.
            webSocket.close(1000, null);
            if (this == mListener) {
                mWebSocket = null;
                mListener = null;
                closed(new IOException("closed by server: " + code + " " + reason));
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (this != mListener) {
                return;
            }
            mWebSocket = null;
            mListener = null;
            // A failure before onOpen is a failed attempt that the reconnect manager counts; after
            // onOpen it is a lost connection.
            if (mConnected) {
                closed(t);
            } else {
                connectFailed(t);
            }
        }
    }
}
