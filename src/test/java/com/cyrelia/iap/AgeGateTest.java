/*
 * Drives the Japan age and recharge gate through whole pays. Each test starts a pay, waits for the
 * ConfigAgeDialog and reads the page its web view last loaded. It then hands the dialog a link, as
 * the page's buttons would. Both helpers work on ShadowDialog's latest dialog, so they only work
 * after the gate has appeared and before any other dialog opens.
 */
package com.cyrelia.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.common.ui.dialog.ConfigAgeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Standin;

/** Japan's age and recharge gate (J2), which runs before the order in non-official builds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "ja-rJP")
public class AgeGateTest {

    @Before
    public void setUp() throws Exception {
        // PayHost.start runs before init so that the activity, the M-init config and the logged-in
        // guest already exist when the pay manager starts.
        PayHost.start();
        SqSdkPayManager.getInstance().init();
    }

    @Test
    public void aPlayerWithoutBirthdayIsAskedForItAndMayCancel() throws Exception {
        // The guest registered in setUp has no age bound, so the gate opens on the birthday page
        // before any order exists.
        PayHost.Paid paid = PayHost.startPay(PayHost.payInfo("gem60", 0.99f));

        assertEquals("/page/record_birth", Uri.parse(gatePage()).getPath());
        // Closing the gate cancels the pay before an order is made, which is why the context's
        // order bean stays null.
        navigate("agelimit://close");
        assertEquals("cancel", paid.await().outcome);
        assertNull(paid.ctx.getOrderBean());
    }

    @Test
    public void aMinorMayGoOnUnderTheLimitAndIsStoppedOverIt() throws Exception {
        // Binding age 15 makes the guest a minor. The first pay of 5000 then passes after the tips
        // page. The second pay, only 0.99, meets the limit page once the 5000 has been paid.
        PayHost.post(SqRequest.of(UrlSqPlatform.URL_USERFILES_AGE_BIND).addParam("age", 15));
        FakeBilling billing = FakeBilling.install();
        // 5000_000000 micros is 5000 USD, the same amount as the 5000f money of the pay info.
        billing.product("gem5000", "5000 gems", 5000_000000L);
        // With OK, FakeBilling buys the product at once, so choosing pay on the gate leads
        // straight to success.
        billing.answer = BillingClient.BillingResponseCode.OK;
        PayHost.Paid paid = PayHost.startPay(PayHost.payInfo("gem5000", 5000f));
        assertEquals("/page/recharge_tips", Uri.parse(gatePage()).getPath());
        navigate("agelimit://pay");
        assertEquals("success", paid.await().outcome);

        paid = PayHost.startPay(PayHost.payInfo("gem60", 0.99f));
        assertEquals("/page/recharge_limit", Uri.parse(gatePage()).getPath());
        navigate("agelimit://close");
        assertEquals("cancel", paid.await().outcome);
    }

    @Test
    public void aFailedRechargeCheckLetsThePayGoOnWithoutTheGate() throws Exception {
        // The refuse_recharge setting makes the recharge check fail. The finally block turns it
        // off again so that later tests meet the gate.
        Standin.setSetting("refuse_recharge", true);
        try {
            PayHost.Paid paid = PayHost.startPay(PayHost.payInfo("gem60", 0.99f)).await();

            // The pay passes the gate and reaches the store, but FakeBilling is not installed in
            // this test. The pay way therefore fails with ERROR_THIRD_INIT, after the order was
            // made.
            assertEquals(SqPayError.ERROR_THIRD_INIT, paid.error.code);
            assertNotNull(paid.ctx.getOrderBean());
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                assertFalse(shown instanceof ConfigAgeDialog);
            }
        } finally {
            Standin.setSetting("refuse_recharge", false);
        }
    }

    /** The gate's page once it shows. */
    private static String gatePage() throws InterruptedException {
        // The gate counts as shown only once it is both the latest dialog and showing.
        // PayHost.await fails the test if that does not happen within its time limit.
        PayHost.await(() -> ShadowDialog.getLatestDialog() instanceof ConfigAgeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(PayWayChoiceTest.webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl();
    }

    /** The page goes to a link, as its buttons do. */
    private static void navigate(String url) {
        WebView web = PayWayChoiceTest.webView(ShadowDialog.getLatestDialog());
        // Handing the link to the web view client takes the path a tapped link takes, so the gate
        // reacts as it does to its own agelimit buttons.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }
}
