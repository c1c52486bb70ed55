/*
 * Tests the game's pay through SqSdkPayManager end to end. PayHost starts a pay and awaits a Paid
 * result, which carries the outcome, the error with its code and its origin code, and the pay
 * context. Each test then checks where the flow stopped (price check, plugin, order creation,
 * store detail query, purchase, verify and consume) and the toast the user saw. Unless a test
 * installs FakeBilling, billing answers BILLING_UNAVAILABLE. setUp initialises the manager again
 * for every test.
 */
package com.cyrelia.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.user.UserInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game's pay (J1): order, store, verify and consume, and the toast of each failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqSdkPayManagerTest {

    @Before
    public void setUp() throws Exception {
        PayHost.start();
        SqSdkPayManager.getInstance().init();
    }

    @Test
    public void googlePayEndsAtBillingsUnpaidAnswerWithAToast() throws Exception {
        // No FakeBilling is installed here, so billing's unavailable answer is mapped to
        // ERROR_THIRD_INIT. The order was already created, with an id starting "M".
        PayHost.Paid paid = PayHost.startPay(PayHost.payInfo("gem60", 0.99f)).await();

        assertEquals(SqPayError.ERROR_THIRD_INIT, paid.error.code);
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, paid.error.originCode);
        assertTrue(paid.ctx.getOrderBean().getMOrderId().startsWith("M"));
        assertEquals("Payment service unavailable[" + SqPayError.ERROR_THIRD_INIT + "/3]", PayHost.toast());
    }

    @Test
    public void aPriceOfZeroFailsBeforeAnyOrder() throws Exception {
        // A price of 0 fails at the price check, so no order bean is ever set.
        PayHost.Paid paid = PayHost.startPay(PayHost.payInfo("gem60", 0f)).await();

        assertEquals(SqPayError.ERROR_SDK_PRICE, paid.error.code);
        assertNull(paid.ctx.getOrderBean());
        assertEquals("Invalid product price", PayHost.toast());
    }

    @Test
    public void aPayTypeWithoutItsPluginFailsEveryPay() throws Exception {
        MultiConfigBean multi = SqSdkCommonDataRam.getInstance().getMultiConfig();
        // The configured pay type is swapped for "inline" and the manager is initialised again.
        // The finally block restores the configured value, so the next test's setUp initialises
        // with it.
        String configured = multi.pay;
        multi.pay = "inline";
        try {
            SqSdkPayManager.getInstance().init();
            PayHost.Paid paid = PayHost.startPay(PayHost.payInfo("gem60", 0.99f)).await();

            assertEquals(SqPayError.ERROR_SDK_UNSUPPORTED, paid.error.code);
            assertTrue(PayHost.toast(), PayHost.toast().startsWith("Payment failed["));
        } finally {
            multi.pay = configured;
        }
    }

    @Test
    public void anOrderNeedsALoggedInUser() throws Exception {
        // Logging out first makes the server's order creation fail.
        UserInfoManager.getInstance().logout();
        PayHost.Paid paid = PayHost.startPay(PayHost.payInfo("gem60", 0.99f)).await();

        assertEquals(SqPayError.ERROR_HTTP_CREATE_ORDER, paid.error.code);
        assertTrue(PayHost.toast(), PayHost.toast().startsWith("Could not create the order["));
    }

    @Test
    public void theOrderIsCreatedAndConfirmedBeforeTheStoreIsAsked() throws Exception {
        // No gem120 product is in the fake store. The order is still created and confirmed, so the
        // combined id comes from "confirm" before the detail query fails.
        FakeBilling billing = FakeBilling.install();
        PayHost.Paid paid = PayHost.startPay(PayHost.payInfo("gem120", 1.99f)).await();

        assertNotNull(paid.ctx.getCombineOrderId().value);
        assertEquals("confirm", paid.ctx.getCombineOrderIdFrom());
        assertEquals(SqPayError.ERROR_THIRD_QUERY_DETAIL, paid.error.code);
        assertTrue(PayHost.toast(), PayHost.toast().startsWith("Product not found in the store["));
        assertTrue(billing.consumed.isEmpty());
    }

    @Test
    public void aPaidPurchaseIsVerifiedThenConsumed() throws Exception {
        FakeBilling billing = FakeBilling.install();
        billing.product("gem300", "300 gems", 4990000);
        // With an OK answer, the purchase is verified and then consumed by its purchase id,
        // leaving nothing owned.
        billing.answer = BillingClient.BillingResponseCode.OK;
        PayHost.Paid paid = PayHost.startPay(PayHost.payInfo("gem300", 4.99f)).await();

        assertEquals("success", paid.outcome);
        assertEquals(paid.ctx.getPurchase().purchaseId().value, billing.consumed.get(0));
        assertTrue(billing.owned.isEmpty());
    }

    @Test
    public void aCancelledPurchaseIsACancelWithoutToast() throws Exception {
        FakeBilling billing = FakeBilling.install();
        billing.product("gem300", "300 gems", 4990000);
        // With the product present but no answer set, the fake's default answer ends the pay as a
        // cancel, and no toast is shown.
        PayHost.Paid paid = PayHost.startPay(PayHost.payInfo("gem300", 4.99f)).await();

        assertEquals("cancel", paid.outcome);
        assertNull(PayHost.toast());
    }
}
