package com.sq.websocket.wslib.dispatcher;

import com.sq.websocket.wslib.SocketListener;

/**
 * Hands each event on to the listeners added to it.
 */
public interface ResponseDelivery extends SocketListener {
    void addListener(SocketListener listener);

    void clear();
}
