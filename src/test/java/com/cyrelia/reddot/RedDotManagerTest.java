/*
 * Tests RedDotManager against red dots kept in Standin: the first test logs in, observes the
 * manager's LiveData, fetches two keys, waits for the web socket subscriptions, adds a pushed
 * count and marks one key read. The read mark is then checked by refetching until the server count
 * is 0. The second test checks parsing and counting rules of WSRedDot, RedDot and RedDots
 * directly, without the network.
 */
package com.cyrelia.reddot;

import static com.privoza.login.websocket.StandinSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sq.websocket.service.entity.ProtocolEntity;
import com.sq.websocket.wslib.SimpleListener;
import com.sq.websocket.wslib.WebSocketHandler;
import com.cyrelia.common.user.UserInfoManager;
import com.privoza.login.websocket.StandinSdk;
import com.privoza.login.websocket.reddot.WSRedDot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Standin;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedDotManagerTest {

    /**
     * Returns -1 when there is no snapshot yet or the key is absent, so a missing dot is not
     * mistaken for a count of 0.
     */
    private static int count(RedDots dots, String key) {
        if (dots != null) {
            for (RedDot dot : dots.getAll()) {
                if (dot.uniqueKey.equals(key)) {
                    return dot.getNumber();
                }
            }
        }
        return -1;
    }

    @Test
    public void redDotsAreFetchedAddedToByPushesAndMarkedRead() throws Exception {
        // Red dots are set up while logged out, so the fetch at login already sees them.
        StandinSdk.loggedOut(StandinSdk.start());
        // the float ball's menu keys (notice, event), as its own fetch at login asks for them too
        Standin.redDot("platform", "notice", 2);
        Standin.redDot("platform", "event", 1);
        AtomicInteger subscribed = new AtomicInteger();
        // Counts subscribe replies on the shared socket handler; it is added before login so no
        // reply is missed.
        WebSocketHandler.getDefault().addListener(new SimpleListener() {
            @Override
            public <T> void onMessage(ByteBuffer bytes, T info) {
                if (((ProtocolEntity) info).op == ProtocolEntity.OP_SUBSCRIBE_BACK) {
                    subscribed.incrementAndGet();
                }
            }
        });
        StandinSdk.login();
        RedDotManager manager = RedDotManager.getInstance();
        RedDots[] seen = new RedDots[1];
        // Each new RedDots value is kept in seen[0]; observeForever needs no lifecycle owner.
        manager.getLiveData().observeForever(dots -> seen[0] = dots);

        manager.requestRedDots(Arrays.asList("notice", "event"));
        await("fetched", () -> count(seen[0], "notice") == 2 && count(seen[0], "event") == 1);
        assertTrue(seen[0].hasAnyRedDot());

        // At least two replies, one for the platform's red dots and one for the game's, before a
        // push is sent.
        await("platform and game red dots subscribed", () -> subscribed.get() >= 2);
        Standin.redDot("platform", "notice", 3);
        // The pushed 3 is added to the fetched 2, giving 5, rather than replacing it.
        await("pushed count added", () -> count(seen[0], "notice") == 5);

        manager.setHasRead("notice");
        await("read locally", () -> count(seen[0], "notice") == 0);
        // the read mark is posted on its own; fetch until the server has it
        int server = -1;
        // At most 20 fetches; each waits until seen[0] is a new object, so a stale snapshot is
        // never read twice.
        for (int i = 0; i < 20 && server != 0; i++) {
            RedDots before = seen[0];
            manager.requestRedDots(Arrays.asList("notice", "event"));
            await("fetched again", () -> seen[0] != before);
            server = count(seen[0], "notice");
        }
        assertEquals("the server was told", 0, server);
        // Marking notice read left event at its fetched 1.
        assertEquals(1, count(seen[0], "event"));
        UserInfoManager.getInstance().logout();
    }

    @Test
    public void parsingAndCountingRules() {
        // Empty and non-JSON input both give null instead of throwing.
        assertNull(WSRedDot.parse(""));
        assertNull(WSRedDot.parse("not json"));
        WSRedDot titleOnly = WSRedDot.parse("{\"title\":\"mail\"}");
        assertEquals("mail", titleOnly.uniqueKey);
        assertEquals(0, titleOnly.number);

        RedDotApi.RedDotBean untitled = new RedDotApi.RedDotBean();
        untitled.num = 3;
        // A bean without a title gives no dot even though its count is 3.
        assertNull(RedDot.from(untitled));

        RedDots dots = new RedDots();
        assertFalse("zero changes nothing", dots.increaseNumber("mail", 0));
        assertTrue(dots.increaseNumber("mail", 2));
        RedDot added = dots.getAll().iterator().next();
        assertTrue("an unknown key is added as a number dot", added.isNumberType());
        assertTrue(dots.increaseNumber("mail", -3));
        // 2 plus -3 gives -1; the count is not clamped at zero, and a negative count does not
        // count as a red dot.
        assertEquals(-1, added.getNumber());
        assertFalse(dots.hasAnyRedDot());
        assertFalse(dots.setToZero("gift"));
        // setToZero is false for an unknown key and true for a known one, which keeps its entry,
        // so the size stays 1.
        assertTrue(dots.setToZero("mail"));
        assertEquals(1, dots.getAll().size());
    }
}
