/*
 * Checks ProtocolEntity's framing: a 16-byte header followed by the body's UTF-8 bytes. from()
 * must rebuild an equal entity, or throw IOException when the buffer's lengths do not fit
 * together.
 */
package com.sq.websocket.service.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** The 16-byte header framing of the long connection. */
public class ProtocolEntityTest {

    @Test
    public void aNonAsciiBodyIsFramedInUtf8BytesAndReadBackWhole() throws IOException {
        String body = "{\"msg\":\"红点 ✓ été\"}";
        ProtocolEntity up = new ProtocolEntity((short) 1, ProtocolEntity.OP_BUSINESS_UP, body);
        up.seq = 7;
        byte[] bytes = up.toBytes();
        // The length is counted in UTF-8 bytes, not chars; the non-ASCII text makes the two
        // differ.
        int utf8 = body.getBytes(StandardCharsets.UTF_8).length;
        assertEquals(16 + utf8, bytes.length);
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Header layout: the packet length as an int at 0, the header length as a short at 4, the
        // op as an int at 8 and seq as an int at 12; bytes 6 and 7 are not checked.
        assertEquals(16 + utf8, buffer.getInt(0));
        assertEquals(16, buffer.getShort(4));
        assertEquals(ProtocolEntity.OP_BUSINESS_UP, buffer.getInt(8));
        assertEquals(7, buffer.getInt(12));

        ProtocolEntity back = ProtocolEntity.from(buffer);
        assertEquals(up, back);
        assertEquals(body, back.body);
    }

    @Test
    public void packetsWhoseLengthsDoNotFitAreRefused() {
        // A length of 20 needs 4 body bytes but only 2 follow the header; a length of 10 is less
        // than the 16-byte header; 8 bytes cannot hold a header.
        ByteBuffer shortBody = ByteBuffer.allocate(18).putInt(0, 20).putShort(4, (short) 16);
        assertThrows(IOException.class, () -> ProtocolEntity.from(shortBody));
        ByteBuffer headerPastLength = ByteBuffer.allocate(16).putInt(0, 10).putShort(4, (short) 16);
        assertThrows(IOException.class, () -> ProtocolEntity.from(headerPastLength));
        assertThrows(IOException.class, () -> ProtocolEntity.from(ByteBuffer.allocate(8)));
    }
}
