package com.sq.websocket.wslib;

import com.sq.websocket.wslib.dispatcher.IResponseDispatcher;
import com.sq.websocket.wslib.dispatcher.ResponseDelivery;
import com.sq.websocket.wslib.dispatcher.SubThreadResponseDelivery;

/**
 * Settings of one WebSocketManager, read when it is created.
 */
public class WebSocketSetting {

    private String mConnectUrl;
    private int mConnectTimeout = 15000;
    private int mConnectionLostTimeout;
    private int mReconnectFrequency = 5;
    private IResponseDispatcher mResponseProcessDispatcher;
    private boolean mProcessDataOnBackground;
    private boolean mReconnectWithNetworkChanged;
    private ResponseDelivery mResponseDelivery;

    public String getConnectUrl() {
        return mConnectUrl;
    }

    public void setConnectUrl(String connectUrl) {
        mConnectUrl = connectUrl;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    /**
     * In milliseconds.
     */
    public void setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    public int getConnectionLostTimeout() {
        return mConnectionLostTimeout;
    }

    /**
     * Seconds between pings; with no answer within that time the connection counts as lost. 0
     * sends no pings.
     */
    public void setConnectionLostTimeout(int connectionLostTimeout) {
        mConnectionLostTimeout = connectionLostTimeout;
    }

    public int getReconnectFrequency() {
        return mReconnectFrequency;
    }

    /**
     * How many connection attempts one reconnect makes before giving up.
     */
    public void setReconnectFrequency(int reconnectFrequency) {
        mReconnectFrequency = reconnectFrequency;
    }

    public IResponseDispatcher getResponseProcessDispatcher() {
        return mResponseProcessDispatcher;
    }

    public void setResponseProcessDispatcher(IResponseDispatcher dispatcher) {
        mResponseProcessDispatcher = dispatcher;
    }

    public boolean isProcessDataOnBackground() {
        return mProcessDataOnBackground;
    }

    /**
     * True runs the dispatcher on a thread of its own; false on the socket's reading thread.
     */
    public void setProcessDataOnBackground(boolean processDataOnBackground) {
        mProcessDataOnBackground = processDataOnBackground;
    }

    public boolean reconnectWithNetworkChanged() {
        return mReconnectWithNetworkChanged;
    }

    public void setReconnectWithNetworkChanged(boolean reconnectWithNetworkChanged) {
        mReconnectWithNetworkChanged = reconnectWithNetworkChanged;
    }

    public ResponseDelivery getResponseDelivery() {
        if (mResponseDelivery == null) {
            mResponseDelivery = new SubThreadResponseDelivery();
        }
        return mResponseDelivery;
    }

    public void setResponseDelivery(ResponseDelivery responseDelivery) {
        mResponseDelivery = responseDelivery;
    }
}
