/*
 * Tests WebSocketManager's reconnect rules against a loopback ServerSocket that answers only the
 * WebSocket opening handshake. A listener bumps three atomic counters for connects, failed
 * connects and disconnects, which the test thread polls through await. One test has the server
 * drop the first connection and keep later ones: a lost connection must come back after start, but
 * one ended by disConnect must not. The other test points at a closed port and checks that
 * attempts stop at the reconnect frequency.
 */
package com.sq.websocket.wslib;

import static com.privoza.login.websocket.StandinSdk.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Reconnect rules of the long connection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebSocketManagerTest {

    /**
     * Atomic, since the listener's callbacks arrive on threads other than the test's.
     */
    private final AtomicInteger connected = new AtomicInteger(), failed = new AtomicInteger(), lost = new AtomicInteger();

    private WebSocketManager manager(int port, int frequency) {
        WebSocketSetting setting = new WebSocketSetting();
        setting.setConnectUrl("ws://127.0.0.1:" + port + "/sub");
        // From the refused-connection test, the frequency caps the attempts: with 3, three
        // failures are seen and no more.
        setting.setReconnectFrequency(frequency);
        WebSocketManager manager = new WebSocketManager(setting);
        manager.addListener(new SimpleListener() {
            @Override
            public void onConnected() {
                connected.incrementAndGet();
            }

            @Override
            public void onConnectFailed(Throwable e) {
                failed.incrementAndGet();
            }

            @Override
            public void onDisconnect() {
                lost.incrementAndGet();
            }
        });
        return manager;
    }

    @Test
    public void aLostConnectionIsMadeAgainButNotOneEndedByDisConnect() throws Exception {
        List<Socket> open = new ArrayList<>();
        // Port 0 lets the system choose a free port; binding to loopback keeps the server local.
        ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                // n counts accepted sockets; the loop ends when server.close() makes accept throw,
                // and that exception is ignored.
                for (int n = 0; ; n++) {
                    Socket s = server.accept();
                    handshake(s);
                    // The first connection is closed right after the handshake to stand for a lost
                    // connection.
                    if (n == 0) {
                        s.close();
                    } else {
                        // Later sockets are kept referenced and left open until the test ends.
                        open.add(s);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        accept.start();
        WebSocketManager manager = manager(server.getLocalPort(), 5);
        // Before start, reconnect must not connect; the 300 ms sleep gives a wrongful connect time
        // to show.
        manager.reconnect();
        Thread.sleep(300);
        assertEquals("nothing connects before start", 0, connected.get());

        manager.start();
        // Expected sequence: connect (1), the server drops it (lost 1), reconnect (2).
        await("connected again after the server dropped it", () -> connected.get() == 2 && lost.get() == 1);
        manager.disConnect();
        // disConnect also fires onDisconnect, which makes lost 2.
        await("disconnected", () -> lost.get() == 2 && !manager.isConnect());
        // The 1.5 s wait leaves room for a reconnect that must not happen, so connected stays 2.
        Thread.sleep(1500);
        assertEquals(2, connected.get());
        manager.destroy();
        server.close();
    }

    @Test
    public void aRefusedConnectionIsTriedReconnectFrequencyTimesThenGivenUp() throws Exception {
        // Binding and then closing yields a port that nothing listens on, so every connect is
        // refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        WebSocketManager manager = manager(closed.getLocalPort(), 3);
        manager.start();
        await("three attempts", () -> failed.get() == 3);
        // The same wait as above: failed must stay at 3 after the attempts stop.
        Thread.sleep(1500);
        assertEquals(3, failed.get());
        manager.destroy();
    }

    private static void handshake(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String key = null;
        // Reads header lines up to the blank line that ends them; ISO-8859-1 maps each byte to one
        // char.
        for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
            if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                // 18 is the length of "sec-websocket-key:", so the rest of the line is the key.
                key = line.substring(18).trim();
            }
        }
        // The accept value is Base64 of SHA-1 over the key plus the fixed GUID of RFC 6455, which
        // the client checks. If no key line came, key is null and the text "null" is hashed.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(
                (key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1));
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(sha1) + "\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
