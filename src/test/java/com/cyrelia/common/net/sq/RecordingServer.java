/*
 * Runs a loopback HTTP server with one handler on "/". The handler records the latest request's
 * headers, path and body, then answers with whatever status, body and signature fields the test
 * has set. The reply's Sign header is the MD5 hex of the reply body, the request id and the key
 * joined together. The request id is the request's own Req-Id unless replyId overrides it, and
 * replySign is used as given when set. Tests call url() to address the server and close() to stop
 * it.
 */
package com.cyrelia.common.net.sq;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Test helper: an HTTP server on this machine that keeps the last request and answers with the
 * status, body and reply headers a test sets, signed as the platform server signs (unless told
 * otherwise).
 */
class RecordingServer implements AutoCloseable {

    /**
     * Header lookups ignore letter case, and only the first value of each header is kept. The map
     * is cleared and refilled under its own lock on every request, so it only ever holds the
     * latest request's headers.
     */
    final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    volatile String path;
    volatile String body;

    /**
     * These fields are volatile because the test thread writes them and the server's handler
     * thread reads them.
     */
    volatile int status = 200;
    volatile String reply = "{\"code\":0,\"msg\":\"ok\",\"data\":{}}";
    volatile String key;
    volatile String replySign;
    volatile String replyId;

    private final HttpServer mServer;

    RecordingServer(String appKey) throws IOException {
        key = appKey;
        // Port 0 lets the system pick a free port, which url() reads back later.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            synchronized (headers) {
                headers.clear();
                exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
            }
            path = exchange.getRequestURI().getPath();
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Normally the request's id is echoed back. Setting replyId makes the reply carry a
            // different id while still being signed consistently with it.
            String reqId = replyId != null ? replyId : exchange.getRequestHeaders().getFirst("Req-Id");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.getResponseHeaders().add("Req-Id", reqId);
            // The signature input is reply + reqId + key with no separators. Because the handler
            // reads key on every request, changing it breaks verification on the client.
            exchange.getResponseHeaders().add("Sign", replySign != null ? replySign : hex("MD5", reply + reqId + key));
            // The length is the UTF-8 byte count rather than the character count, so non-ASCII
            // replies still get an exact length.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        mServer.start();
    }

    String url(String path) {
        return "http://localhost:" + mServer.getAddress().getPort() + path;
    }

    /**
     * Each digest byte becomes two lowercase hex digits, so MD5 yields 32 characters and SHA-256
     * yields 64. Any failure, such as an unknown algorithm, is rethrown as IllegalStateException.
     */
    static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        mServer.stop(0);
    }
}
