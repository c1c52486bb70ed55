/*
 * Tests the replenishment of store purchases that were paid but never delivered. Orders are
 * created and confirmed on the server through SqOrderHttpHelper, and FakeBilling then holds
 * purchases that carry those orders' combined ids. A check is started either directly through
 * checkOrder or by TimedReplenishment's periodic work, which runs as the Robolectric main looper's
 * clock is advanced. Checks are observed through FakeBilling's consumed and owned lists, through
 * the callback outcome ("success", "empty" or "fail <code>"), and through ShadowLog lines that
 * mark when a timed check starts and ends.
 */
package com.cyrelia.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.iap.base.IPayWay;
import com.cyrelia.iap.base.http.SqOrderHttpHelper;
import com.cyrelia.iap.base.http.bean.ConfirmedOrderBean;
import com.cyrelia.iap.base.id.SqOrderId;
import com.sqnetwork.voly.VolleyError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Replenishment (J5): owned, unconsumed purchases are verified, then consumed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReplenishmentTest {
    /**
     * A new FakeBilling is installed for each test; assertions read its consumed purchase tokens
     * and its owned purchases.
     */
    private FakeBilling billing;

    @Before
    public void setUp() throws Exception {
        // The host starts and SqSdkPayManager is initialised before FakeBilling is installed and
        // "gem60" is offered in it.
        PayHost.start();
        SqSdkPayManager.getInstance().init();
        billing = FakeBilling.install();
        billing.product("gem60", "60 gems", 990000);
    }

    @Test
    public void afterLoginOnlyTheUsersCompletedGamePurchasesAreDelivered() throws Exception {
        String uuid = confirmedOrder("gem60");
        // Only this purchase matches on every count: the logged-in uid, a confirmed order and 0 as
        // the last argument.
        Purchase mine = billing.purchase("gem60", PayHost.uid(), uuid, 0);
        // This one is skipped because it belongs to another uid, although its order is confirmed.
        billing.purchase("gem60", "someone-else", confirmedOrder("gem60"), 0);
        // This one has the same uid and a confirmed order and differs from the delivered one only
        // in its last argument, 4 instead of 0.
        billing.purchase("gem60", PayHost.uid(), confirmedOrder("gem60"), 4);
        // This purchase carries no order id.
        billing.purchase("points_gpp", PayHost.uid(), null, 0);

        assertEquals("success", checkOrder());
        // Only the matching purchase's token is consumed; the three skipped purchases stay owned.
        assertEquals(Collections.singletonList(mine.getPurchaseToken()), billing.consumed);
        // A second run finds nothing owed, so the skipped purchases do not count as work.
        assertEquals("empty", checkOrder());
    }

    @Test
    public void aPurchaseThatFailsVerifyIsNotConsumedAndStopsTheRun() throws Exception {
        // The product, gem120, differs from the product the order was created for, gem60, so
        // server verification fails.
        billing.purchase("gem120", PayHost.uid(), confirmedOrder("gem60"), 0);
        billing.purchase("gem60", PayHost.uid(), confirmedOrder("gem60"), 0);

        // Verification of the first purchase fails, and the valid second purchase is not consumed
        // either, so the run ends at that failure.
        assertEquals("fail " + SqPayError.ERROR_HTTP_VERIFY, checkOrder());
        assertTrue(billing.consumed.isEmpty());
    }

    @Test
    public void noReplenishmentWithinTwoMinutesOfAPayStart() throws Exception {
        // Because of the OPEN answer, the pay below is awaited only until product details were
        // found, not to its end.
        billing.answer = FakeBilling.OPEN;
        PayHost.startPay(PayHost.payInfo("gem60", 0.99f));
        PayHost.await(() -> billing.owned.isEmpty() && PayHost.events().contains("order_query_sku_detail_succ"));
        // The purchase is added after the pay start, so it falls inside the two-minute window.
        billing.purchase("gem60", PayHost.uid(), confirmedOrder("gem60"), 0);

        assertEquals("empty", checkOrder());
        // Advancing the main looper's clock by two minutes closes the window that the pay start
        // opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("success", checkOrder());
    }

    @Test
    public void theTimerReplenishesEveryFiveMinutesWhileLoggedIn() throws Exception {
        // The first timed check runs five minutes after the periodic work starts: at four minutes
        // nothing is consumed, and at five minutes the purchase is.
        TimedReplenishment.startPeriodicWork();
        Purchase first = billing.purchase("gem60", PayHost.uid(), confirmedOrder("gem60"), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(billing.consumed.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        PayHost.await(() -> billing.consumed.size() == 1);

        Purchase second = billing.purchase("gem60", PayHost.uid(), confirmedOrder("gem60"), 0);
        // After logout, thirty minutes of timer pass and the second purchase stays owned, so the
        // timer does no work while logged out.
        UserInfoManager.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(Arrays.asList(first.getPurchaseToken()), billing.consumed);
        assertTrue(billing.owned.contains(second));
    }

    @Test
    public void theTimerWaitsHalfAnHourWhenNothingIsOwedAndLongerAfterFiveFailures() throws Exception {
        TimedReplenishment.startPeriodicWork();
        // Timeline in minutes. The check at 5 finds nothing owed, so the next one comes at 35.
        // From 35 the unknown order fails each check and the retry comes five minutes later: 40,
        // 45, 50 and 55. The check at 55 is the fifth failure, so the next one is at 65, not 60.
        assertEquals(1, timerChecksAfter(5));
        billing.purchase("gem60", PayHost.uid(), "no-such-order", 0);
        assertEquals(1, timerChecksAfter(29));
        assertEquals(2, timerChecksAfter(1));
        for (int check = 3; check <= 6; check++) {
            assertEquals(check, timerChecksAfter(5));
        }
        // the fifth failure in a row adds five minutes to the wait
        assertEquals(6, timerChecksAfter(5));
        assertEquals(7, timerChecksAfter(5));
    }

    /** Lets the timer run for the minutes and its check end, if it started one; the checks so far. */
    private static int timerChecksAfter(int minutes) throws Exception {
        // ShadowLog counts accumulate over the whole test, so both counts are totals since the
        // test began.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        int started = logged("】定时补单");
        // The wait continues until every started check has written one of the three end lines:
        // nothing owed, failure or success.
        PayHost.await(() -> logged("无需补单, 还原") + logged("执行补单失败") + logged("执行补单成功") == started);
        return started;
    }

    private static int logged(String text) {
        // Counts log messages that contain the text anywhere, whatever their tag.
        return (int) ShadowLog.getLogs().stream().filter(l -> l.msg.contains(text)).count();
    }

    /** A replenishment as the channel starts it after login, and its outcome. */
    private static String checkOrder() throws Exception {
        // A one-element array lets the anonymous callback hand back its result; the await below
        // idles until any of the three outcomes is set.
        String[] outcome = new String[1];
        SqSdkPayManager.getInstance().checkOrder(PayHost.activity, new IPayWay.CheckOrderCallback() {
            @Override
            public void onSuccess(IapContext c) {
                outcome[0] = "success";
            }

            @Override
            public void onEmpty(IapContext c) {
                outcome[0] = "empty";
            }

            @Override
            public void onFailed(IapContext c, SqPayError e) {
                outcome[0] = "fail " + e.code;
            }
        });
        PayHost.await(() -> outcome[0] != null);
        return outcome[0];
    }

    /** An order created and confirmed on the server, whose store purchase never got delivered. */
    private static String confirmedOrder(String productId) throws Exception {
        JSONObject[] created = new JSONObject[1];
        // The order is always created at 0.99, whatever the product; an error from the server or
        // the request fails the test at once.
        SqOrderHttpHelper.createOrder(PayHost.payInfo(productId, 0.99f), new SqHttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject d) {
                created[0] = d;
            }

            @Override
            public void onSeverError(int code, String msg) {
                throw new AssertionError(msg);
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError error) {
                throw new AssertionError(msg);
            }
        });
        PayHost.await(() -> created[0] != null);
        ConfirmedOrderBean[] confirmed = new ConfirmedOrderBean[1];
        // The order is confirmed using the "moid" from the create response, as a Google pay.
        new SqOrderHttpHelper(PayType.GOOGLE).confirmOrder(PayHost.activity, new SqOrderId(created[0].getString("moid")),
                new SqOrderHttpHelper.ConfirmCallback() {
                    @Override
                    public void onSuccess(ConfirmedOrderBean d) {
                        confirmed[0] = d;
                    }

                    @Override
                    public void onFail(int err, String msg) {
                        throw new AssertionError(msg);
                    }
                });
        PayHost.await(() -> confirmed[0] != null);
        // The returned combined order id is the order id that tests pass into FakeBilling
        // purchases.
        return confirmed[0].getCombineOrderId().value;
    }
}
