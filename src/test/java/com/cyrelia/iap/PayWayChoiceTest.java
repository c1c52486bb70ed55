/*
 * Checks how Standin's toggle and gp_disable settings route a pay. With toggle on, PayChooseDialog
 * offers Google Play and the web pay. With gp_disable also on, the pay opens InlinePayDialog
 * directly. Tests click views of the latest dialog or read the web view's loaded URL. They also
 * call the page's Tools script object by reflection, as its script would. tearDown turns both
 * settings off so the next test starts without them. webView is shared with AgeGateTest.
 */
package com.cyrelia.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyrelia.iap.inline.InlinePayDialog;
import com.cyrelia.iap.official.PayChooseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import standin.Standin;

/** The server's "ps" flags choose the pay way of an order: the chooser (J3) or the web pay (J4). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayWayChoiceTest {

    @Before
    public void setUp() throws Exception {
        PayHost.start();
        SqSdkPayManager.getInstance().init();
    }

    @After
    public void tearDown() {
        Standin.setSetting("toggle", false);
        Standin.setSetting("gp_disable", false);
    }

    @Test
    public void theChooserOffersGoogleAndWebAndItsCloseCancels() throws Exception {
        // With toggle on, the pay stops at the chooser instead of going to a store.
        Standin.setSetting("toggle", true);
        PayHost.Paid paid = PayHost.startPay(PayHost.payInfo("gem60", 0.99f));
        PayHost.await(() -> ShadowDialog.getLatestDialog() instanceof PayChooseDialog);
        Dialog chooser = ShadowDialog.getLatestDialog();

        assertEquals("Google Play", ((android.widget.TextView) chooser.findViewById(R.id.choose_gp)
                .findViewById(R.id.sy37_pay_name)).getText().toString());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.choose_gp).getVisibility());
        // The one-store option is hidden, while Google and the web option are visible.
        assertEquals(View.GONE, chooser.findViewById(R.id.choose_onestore).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.choose_mg).getVisibility());
        // Closing the chooser cancels the pay. Both the chooser's show and the choice are reported
        // as events.
        chooser.findViewById(R.id.sy37_pay_close).performClick();
        assertEquals("cancel", paid.await().outcome);
        assertTrue(PayHost.events().containsAll(java.util.Arrays.asList("pay_choose_show", "pay_choose")));
    }

    @Test
    public void choosingWebOpensThePayPageOfTheOrder() throws Exception {
        Standin.setSetting("toggle", true);
        PayHost.startPay(PayHost.payInfo("gem60", 0.99f));
        PayHost.await(() -> ShadowDialog.getLatestDialog() instanceof PayChooseDialog);
        // choose_mg is the web option. Clicking it replaces the chooser with the web pay dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_mg).performClick();
        PayHost.await(() -> ShadowDialog.getLatestDialog() instanceof InlinePayDialog);

        Uri page = Uri.parse(shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
        assertEquals("/page/inline_pay", page.getPath());
        assertEquals("gem60", page.getQueryParameter("product_id"));
        // The page carries the order made for this pay, whose id begins with M.
        assertTrue(page.getQueryParameter("moid").startsWith("M"));
    }

    @Test
    public void choosingGooglePaysInTheStore() throws Exception {
        Standin.setSetting("toggle", true);
        PayHost.Paid paid = PayHost.startPay(PayHost.payInfo("gem60", 0.99f));
        PayHost.await(() -> ShadowDialog.getLatestDialog() instanceof PayChooseDialog);
        // FakeBilling is not installed here, so the Google path fails with ERROR_THIRD_INIT.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_gp).performClick();

        assertEquals(SqPayError.ERROR_THIRD_INIT, paid.await().error.code);
    }

    @Test
    public void theWebPayPageReportsSuccessWhenItCloses() throws Exception {
        Standin.setSetting("toggle", true);
        // With gp_disable also set, there is no chooser and the pay opens the web page at once.
        Standin.setSetting("gp_disable", true);
        // State 1 with no reason, which should read as success.
        PayHost.Paid paid = webPay(1, null);

        assertEquals("success", paid.outcome);
    }

    @Test
    public void aFailedWebPayIsAFailureWithAToast() throws Exception {
        Standin.setSetting("toggle", true);
        Standin.setSetting("gp_disable", true);
        PayHost.Paid paid = webPay(0, "card declined");

        assertEquals(SqPayError.ERROR_SDK_INLINE, paid.error.code);
        assertEquals("card declined", paid.error.originMsg);
        // The failure also shows a toast, whose text begins with "Payment failed[". The reason is
        // kept in the error's originMsg.
        assertTrue(PayHost.toast(), PayHost.toast().startsWith("Payment failed["));
    }

    /** Pays on the web page: its script reports the state, then closes the page. */
    private PayHost.Paid webPay(int state, String reason) throws Exception {
        PayHost.Paid paid = PayHost.startPay(PayHost.payInfo("gem60", 0.99f));
        PayHost.await(() -> ShadowDialog.getLatestDialog() instanceof InlinePayDialog);
        InlinePayDialog page = (InlinePayDialog) ShadowDialog.getLatestDialog();
        // Tools is the name under which the dialog put its script object on the web view.
        // payResult is made accessible in case that class is not public.
        Object tools = shadowOf(webView(page)).getJavascriptInterface("Tools");
        Method payResult = tools.getClass().getMethod("payResult", int.class, String.class);
        payResult.setAccessible(true);
        payResult.invoke(tools, state, reason);
        // close comes after payResult. The success test expects the pay to be reported only once
        // the page closes, with the state already given.
        page.close();
        return paid.await();
    }

    static WebView webView(Dialog dialog) {
        // Searches the dialog's decor view for its web view; the result is null if there is none.
        return find(dialog.getWindow().getDecorView());
    }

    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            // Depth first, in child order, so the first WebView met wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
