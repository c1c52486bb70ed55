/*
 * Encodes one protocol packet as a 16-byte big-endian header (total length, header length,
 * version, op, seq) followed by a UTF-8 body, and decodes it back. toBytes writes the header from
 * the fields and the body, and from reads the fixed fields at absolute offsets, checks the lengths
 * and slices out the body. seq is the only mutable field, which lets the sender number a packet
 * after building it. equals and hashCode cover version, seq, op and body, so packets work as map
 * keys.
 */
package com.sq.websocket.service.entity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

//        |----------------------------------------------------------------------|
//        | Packet Length(4) | Header Length(2) | version(2) | op(4) | seq(4)     |
//        |----------------------------------------------------------------------|
public final class ProtocolEntity {
    public static final int OP_VERIFY = 1;
    public static final int OP_VERIFY_BACK = 2;
    public static final int OP_HEART_BEAT = 3; // 心跳
    public static final int OP_HEART_BEAT_BACK = 4;
    public static final int OP_SUBSCRIBE = 5; // 订阅
    public static final int OP_SUBSCRIBE_BACK = 6;
    public static final int OP_UNSUBSCRIBE = 7; // 取消订阅
    public static final int OP_UNSUBSCRIBE_BACK = 8;
    public static final int OP_BUSINESS_DOWN = 9;
    public static final int OP_BUSINESS_UP = 10;
    public static final int OP_BUSINESS_UP_BACK = 11; // 与前者OP_BUSINESS_UP对应

    public static final String EV_VERIFY = "lc.verify.up";
    public static final String EV_VERIFY_BACK = "lc.verify.cb";
    public static final String EV_HEART_BEAT = "lc.hb.up";
    public static final String EV_HEART_BEAT_BACK = "lc.hb.cb";

    public final short version;
    public final int op;
    public final String body;

    public int seq;

    /**
     * 16 is the sum of the fixed fields, 4+2+2+4+4 bytes; a decoded packet keeps the header length
     * read from the wire instead.
     */
    private short headerLength = 16;

    public ProtocolEntity(short version, int op, String body) {
        this.version = version;
        this.op = op;
        this.body = body;
    }

    /**
     * The body counts in UTF-8 bytes, as written. A body "{}" gives 18.
     */
    private int packLength(byte[] bodyBytes) {
        return headerLength + bodyBytes.length;
    }

    /**
     * With body "hello" and seq 1, this gives 21 bytes: length 21, header length 16, version, op,
     * seq 1, then the 5 body bytes.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
            dos.writeInt(packLength(bodyBytes));
            dos.writeShort(headerLength);
            dos.writeShort(version);
            dos.writeInt(op);
            dos.writeInt(seq);
            dos.write(bodyBytes);
            return out.toByteArray();
        } finally {
            // Both streams are in-memory and the bytes are already copied out, so close errors are
            // ignored.
            close(out);
            close(dos);
        }
    }

    /**
     * Fields are read at fixed offsets 0 to 15 whatever the buffer's position; the body starts at
     * headerLength, so any extra header bytes are skipped.
     */
    public static ProtocolEntity from(ByteBuffer buffer) throws IOException {
        try {
            int packetLength = buffer.getInt(0);
            short headerLength = buffer.getShort(4);
            short version = buffer.getShort(6);
            int op = buffer.getInt(8);
            int seq = buffer.getInt(12);

            // For packet length 21 and header 16 the body is 5 bytes; the check needs header plus
            // body to fit within the limit, so a limit of 20 is rejected.
            int bodyLength = packetLength - headerLength;
            if (headerLength < 0 || bodyLength < 0 || headerLength > buffer.limit() - bodyLength) {
                throw new IOException("Invalid packet length: " + packetLength + ", header length: " + headerLength);
            }
            byte[] bodyBuffer = new byte[bodyLength];
            ((Buffer) buffer).position(headerLength);
            buffer.get(bodyBuffer, 0, bodyLength);
            String body = new String(bodyBuffer, StandardCharsets.UTF_8);
            ProtocolEntity entity = new ProtocolEntity(version, op, body);
            entity.seq = seq;
            entity.headerLength = headerLength;
            return entity;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignore) {}
    }

    @Override
    public String toString() {
        return "{version=" + version + ", seq=" + seq + ", op=" + op + ", body=" + body + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProtocolEntity entity = (ProtocolEntity) o;

        if (version != entity.version) return false;
        if (seq != entity.seq) return false;
        if (op != entity.op) return false;
        return body.equals(entity.body);
    }

    @Override
    public int hashCode() {
        int result = version;
        result = 31 * result + seq;
        result = 31 * result + op;
        result = 31 * result + body.hashCode();
        return result;
    }
}
