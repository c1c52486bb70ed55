package com.sq.websocket.service;

/**
 * What every upstream packet carries: the keys of the game, and the time and user read fresh for
 * each packet.
 */
public class ProtocolConfig {
    /**
     * The header's protocol version, 1 unless the caller sets another.
     */
    public short protocolVersion = 1;
    public String appKey;
    public String pid;
    public String gid;
    public Provider<Long> timestampProvider = System::currentTimeMillis;
    public Provider<String> userIdProvider;

    public interface Provider<T> {
        T get();
    }
}
