/*
 * Checks the order and fields of the events the pay flow logs. One test pays gem60 through
 * FakeBilling answering OK. The other plants an owned purchase whose order uuid the server does
 * not know, then runs the replenishment check. funnel keeps only pay, order and repay events and
 * drops those tagged timing=gpp. PayHost.reported supplies the text each event was logged with, in
 * the same order as PayHost.events.
 */
package com.cyrelia.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pay funnel's events (J10), step by step, with the order and store ids of each step. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayEventsTest {
    private FakeBilling billing;

    @Before
    public void setUp() throws Exception {
        PayHost.start();
        SqSdkPayManager.getInstance().init();
        billing = FakeBilling.install();
        // 990000 micros is 0.99 USD, the same amount as the pay info's 0.99f.
        billing.product("gem60", "60 gems", 990000);
    }

    @Test
    public void aPaidPayReportsEachStepOfTheFunnel() throws Exception {
        billing.answer = BillingClient.BillingResponseCode.OK;
        PayHost.Paid paid = PayHost.startPay(PayHost.payInfo("gem60", 0.99f)).await();

        assertEquals(Arrays.asList("pay_channel_invoke", "order_query_sku_detail", "order_query_sku_detail_succ",
                "pay_third_succ", "order_verify", "order_verify_succ", "order_consume", "order_consume_succ"), funnel());
        // events is derived from reported one entry at a time, so an index into one finds the same
        // event in the other.
        String verified = PayHost.reported().get(PayHost.events().indexOf("order_verify_succ"));
        assertTrue(verified, verified.contains("pay_method=Google"));
        // These checks tie the event to this pay's combined order id and to the store purchase id
        // it received.
        assertTrue(verified, verified.contains("order_id=" + paid.ctx.getCombineOrderId().value));
        assertTrue(verified, verified.contains("store_token=" + paid.ctx.getPurchase().purchaseId().value));
    }

    @Test
    public void aFailedReplenishmentReportsTheFailedStepAndItsCode() throws Exception {
        // The uuid no-such-order makes the order lookup fail, which drives replenishment to
        // repay_fail.
        billing.purchase("gem60", PayHost.uid(), "no-such-order", 0);
        // No callback is passed, so the test waits on the logged repay_fail event instead.
        SqSdkPayManager.getInstance().checkOrder(PayHost.activity, null);
        PayHost.await(() -> PayHost.events().contains("repay_fail"));

        assertEquals(Arrays.asList("order_query_purchase_not_empty", "repay_start", "order_find_order",
                "order_find_order_fail", "repay_fail"), funnel());
        String failed = PayHost.reported().get(PayHost.events().indexOf("repay_fail"));
        assertTrue(failed, failed.contains("err_code=" + SqPayError.ERROR_HTTP_FIND_ORDER));
    }

    /** The events of the pay flow, without others (a Play Points check may run meanwhile). */
    private static List<String> funnel() {
        List<String> names = new ArrayList<>();
        for (String event : PayHost.reported()) {
            // Cuts the text at the first comma, so "order_verify_succ, params={...}" gives
            // order_verify_succ.
            String name = event.replaceFirst(",.*", "");
            // matches needs the whole name to fit, so only names beginning with pay_, order_ or
            // repay_ pass.
            if (name.matches("(pay|order|repay)_.*") && !event.contains("timing=gpp")) {
                names.add(name);
            }
        }
        return names;
    }
}
