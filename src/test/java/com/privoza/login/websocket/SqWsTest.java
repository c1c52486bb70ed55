/*
 * Follows SqWs as the logged-in user changes, using StandinSdk. Each test starts from a logged-out
 * SqWs and adds listeners that count connects, verifies (onAuth), disconnects and heartbeat
 * replies, then changes the user and awaits those counts. The first test moves Robolectric's
 * system clock to check the heartbeat interval, then checks that a second login reconnects and
 * that logout disconnects with no reconnect. The second test logs in a user the server refuses.
 */
package com.privoza.login.websocket;

import static com.privoza.login.websocket.StandinSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.sq.websocket.service.SqWebSocketListener;
import com.sq.websocket.service.entity.ProtocolEntity;
import com.sq.websocket.wslib.SimpleListener;
import com.sq.websocket.wslib.WebSocketHandler;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The long connection of wss://{wsHost}/sub, following the user's login and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqWsTest {

    @Test
    public void loginConnectsVerifiesBeatsAtTheServersIntervalAndReconnectsForTheNextUser() throws Exception {
        // start() and then loggedOut() yield an SqWs with no user, so nothing is connected at
        // first.
        SqWs ws = StandinSdk.loggedOut(StandinSdk.start());
        AtomicInteger auths = new AtomicInteger(), disconnects = new AtomicInteger(), beats = new AtomicInteger();
        ws.addWebSocketListener(new SqWebSocketListener.SimpleSqWebSocketListener() {
            @Override
            public void onAuth() {
                auths.incrementAndGet();
            }

            @Override
            public void onDisconnect() {
                disconnects.incrementAndGet();
            }
        });
        // Heartbeat replies are counted on WebSocketHandler's default instance by the
        // OP_HEART_BEAT_BACK op of each decoded ProtocolEntity.
        WebSocketHandler.getDefault().addListener(new SimpleListener() {
            @Override
            public <T> void onMessage(ByteBuffer bytes, T info) {
                if (((ProtocolEntity) info).op == ProtocolEntity.OP_HEART_BEAT_BACK) {
                    beats.incrementAndGet();
                }
            }
        });
        assertFalse(ws.isConnected());

        StandinSdk.login();
        await("verified after login", () -> auths.get() == 1);
        await("first heartbeat answered", () -> beats.get() == 1);
        // the verify reply sets hb_time 30 (s)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(29));
        Thread.sleep(300);
        assertEquals(1, beats.get());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        await("next heartbeat after 30 s", () -> beats.get() == 2);

        // A second login while connected must close and reconnect, giving one disconnect and a
        // second verify.
        StandinSdk.login();
        await("reconnected and verified for the new user", () -> disconnects.get() == 1 && auths.get() == 2);

        UserInfoManager.getInstance().logout();
        await("logout disconnects", () -> disconnects.get() == 2 && !ws.isConnected());
        // 1.5 s of real time passes after logout, and the connection must still be down.
        Thread.sleep(1500);
        assertFalse("no reconnect after logout", ws.isConnected());
    }

    @Test
    public void aRefusedVerifyClosesTheConnectionAndTurnsReconnectOff() throws Exception {
        SqWs ws = StandinSdk.loggedOut(StandinSdk.start());
        AtomicInteger connects = new AtomicInteger(), auths = new AtomicInteger(), disconnects = new AtomicInteger();
        // Implements all three callbacks so that connects are counted as well.
        ws.addWebSocketListener(new SqWebSocketListener() {
            @Override
            public void onConnected() {
                connects.incrementAndGet();
            }

            @Override
            public void onDisconnect() {
                disconnects.incrementAndGet();
            }

            @Override
            public void onAuth() {
                auths.incrementAndGet();
            }
        });

        // a user the server does not know: its verify answers opres 0
        UserInfoManager.getInstance().setLoginUser(new UserInfo.SelfUserInfo("999999999", "t", "ghost", "h"));
        // The user's verify is refused: one connect, then one disconnect. After 1.5 s there is
        // still one connect and no onAuth, so no reconnect was tried.
        await("closed after the refused verify", () -> connects.get() == 1 && disconnects.get() == 1);
        Thread.sleep(1500);
        assertEquals(1, connects.get());
        assertEquals(0, auths.get());
        assertFalse(ws.isConnected());
        UserInfoManager.getInstance().logout();
    }
}
