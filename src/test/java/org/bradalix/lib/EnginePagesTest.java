/*
 * Robolectric tests that drive the engine's page dialogs through ActivityHandler messages and
 * EvtHelper's static calls, then check the shown views, the WebView's shadow and the calls the
 * engine received. Each test starts from EngineHost.game(), a fresh game stopped at the SDK's
 * agreement, which these tests never accept, and ends the activity afterwards. ShadowWebView
 * fetches nothing and only records the last URL, so the tests call the WebViewClient's callbacks
 * by hand to act out a finished load or a certificate error. Every page dialog here is expected to
 * report its close as exactly one recorded msg(1011, 1).
 */
package org.bradalix.lib;

import static org.bradalix.lib.EngineHost.activity;
import static org.bradalix.lib.EngineHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ListView;

import com.tg.xscs2.gb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** The engine's pages: the agreement list and page, the tip page, a URL and the store. */
@RunWith(RobolectricTestRunner.class)
public class EnginePagesTest {

    /**
     * Finishing the activity after each test makes a late SDK post find a finishing activity, so
     * no dialog is carried into the next test.
     */
    @After
    public void tearDown() {
        EngineHost.end();
    }

    /**
     * Both pages share one host, so the list, page, certificate and fetch tests all aim at the
     * same server.
     */
    private static final String TERMS = "https://sdk-api.xscs2.test/page/terms";
    private static final String PRIVACY = "https://sdk-api.xscs2.test/page/privacy";

    /**
     * game() resets the server and the engine record before every test, so no dialog, message or
     * call list carries over.
     */
    @Before
    public void setUp() throws Exception {
        EngineHost.game();
    }

    /**
     * Fills only title and url, the two fields these tests read back from the list and its page.
     */
    private static AgreementDialog3.AgreementItem item(String title, String url) {
        AgreementDialog3.AgreementItem item = new AgreementDialog3.AgreementItem();
        item.title = title;
        item.url = url;
        return item;
    }

    /** The list shows the engine's titles; a title opens its page, back returns, OK tells the engine. */
    @Test
    public void agreementListOpensThePickedPageAndOkEndsIt() throws Exception {
        // arg1 1 and the item array as obj go to the handler the engine's calls use; sendToTarget
        // only queues it, and idle() runs it on the UI thread.
        Message.obtain(EvtHelper.getMainHandler(), ActivityHandler.HANDLER_REQUEST_SHOW_AGREEMENT_LIST, 1, 0,
                new AgreementDialog3.AgreementItem[]{item("Terms", TERMS), item("Privacy", PRIVACY)}).sendToTarget();
        idle();
        // EvtHelper.dialog holds the dialog the handler showed; closing it clears the field again.
        AgreementDialog3 dialog = (AgreementDialog3) EvtHelper.dialog;
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.agreement_list);
        assertEquals(2, list.getAdapter().getCount());
        // Rendering row 1 checks that the list keeps the array's order: the second item, Privacy,
        // is in the second row.
        assertEquals("Privacy", ((android.widget.TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        // Position 1 picks Privacy; the test then expects the page to load PRIVACY, not TERMS.
        list.performItemClick(list, 1, 0);
        // webView is private, so it is read by reflection; renaming that field breaks this test at
        // run time, not at compile time.
        Field page = AgreementDialog3.class.getDeclaredField("webView");
        page.setAccessible(true);
        WebView web = (WebView) page.get(dialog);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PRIVACY, shadow.getLastLoadedUrl());
        // ShadowWebView never ends a load itself, so onPageFinished is called by hand; the page is
        // then expected in the root's third slot, where the list was.
        web.getWebViewClient().onPageFinished(web, PRIVACY);
        ViewGroup root = dialog.findViewById(R.id.agreement_dlg_root);
        assertSame(web, root.getChildAt(2));
        // Back puts the same list object back in that slot, not a rebuilt one.
        dialog.findViewById(R.id.agreement_back).performClick();
        assertSame(list, root.getChildAt(2));

        // OK must both dismiss the dialog and clear EvtHelper.dialog, and the engine hears of it
        // once.
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
        assertNull(EvtHelper.dialog);
        assertEquals("[msg(1011, 1)]", ShadowEvtHelper.messages(1011).toString());
    }

    /** An agreement page whose certificate does not check out stays unloaded, also after the dialog's first button. */
    @Test
    public void agreementPageWithAnUntrustedCertificateIsNotLoaded() throws Exception {
        Message.obtain(EvtHelper.getMainHandler(), ActivityHandler.HANDLER_REQUEST_SHOW_AGREEMENT_LIST, 1, 0,
                new AgreementDialog3.AgreementItem[]{item("Terms", TERMS)}).sendToTarget();
        idle();
        AgreementDialog3 dialog = (AgreementDialog3) EvtHelper.dialog;
        ListView list = dialog.findViewById(R.id.agreement_list);
        list.performItemClick(list, 0, 0);
        Field page = AgreementDialog3.class.getDeclaredField("webView");
        page.setAccessible(true);
        WebView web = (WebView) page.get(dialog);
        // Collects which of proceed() and cancel() the dialog's WebViewClient calls, in order.
        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // Issued to and by the page's host with both dates now, and reported as SSL_UNTRUSTED for
        // TERMS.
        SslCertificate certificate = new SslCertificate("sdk-api.xscs2.test", "sdk-api.xscs2.test", new Date(), new Date());
        web.getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, certificate, TERMS));
        // The client shows an alert for the error; even pressing its positive button must leave
        // the handler with a single cancel and never a proceed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("cancel"), answers);
    }

    /** One agreement page, opened at the engine's scroll offset (arg2 / 128 dp); OK closes it and tells the engine. */
    @Test
    public void agreementPageLoadsTheUrlAndOkEndsIt() {
        // arg2 192 is the scroll offset: 192 / 128 gives 1.5 dp, so at density 2 the page ends at
        // scrollY round(1.5 × 2) = 3.
        Message.obtain(EvtHelper.getMainHandler(), ActivityHandler.HANDLER_REQUEST_SHOW_AGREEMENT_PAGE, 1, 192, TERMS).sendToTarget();
        idle();
        AgreementDialog2 dialog = (AgreementDialog2) EvtHelper.dialog;
        // Runs tasks posted up to 30 ms ahead on the main looper's clock; the WebView is only
        // looked up at child 2 after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        ViewGroup root = dialog.findViewById(R.id.agreement_dlg_root);
        WebView web = (WebView) root.getChildAt(2);
        assertEquals(TERMS, shadowOf(web).getLastLoadedUrl());
        // The scroll is checked after onPageFinished, so the offset is expected once the page has
        // finished loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, TERMS);
        assertEquals(Math.round(1.5f * activity.getResources().getDisplayMetrics().density), web.getScrollY());
        // The agreement page runs JavaScript, while the tip page below must not.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Nothing is reported before OK; loading the page alone sends no close message.
        assertTrue(ShadowEvtHelper.messages(1011).isEmpty());

        dialog.findViewById(R.id.button_ok).performClick();
        assertNull(EvtHelper.dialog);
        assertEquals("[msg(1011, 1)]", ShadowEvtHelper.messages(1011).toString());
    }

    /** The engine's fetch: each connection keeps its own trust, and the process's default stays as it was. */
    @Test
    public void fetchOnThePinnedCertificateRefusesAnotherServerAndLeavesTheDefaultAlone() {
        // Kept to compare by identity after both requests: neither may replace the process-wide
        // factory.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        // With false a body comes back from the host; with true the test expects null, the refusal
        // its name describes.
        assertNotNull(EvtHelper.httpsRequest(TERMS, false));
        assertNull(EvtHelper.httpsRequest(TERMS, true));
        assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    /** showWebPage opens the tip page over the screen; back closes it and the engine hears it. */
    @Test
    public void tipPageOpensFullScreenAndItsCloseReachesTheEngine() {
        // showWebPage only queues work for the UI thread, so idle() must run before the dialog
        // exists.
        EvtHelper.showWebPage(TERMS, 0);
        idle();
        FullscreenWebDialog page = FullscreenWebDialog.instance;
        assertTrue(page.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        // The content view's first child is the page's root, and the root's first child is the
        // WebView.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) root.getChildAt(0);
        assertEquals(TERMS, shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getJavaScriptEnabled());

        // Back closes the page, clears FullscreenWebDialog.instance and sends the same msg(1011,
        // 1) as the agreement dialogs.
        page.onBackPressed();
        idle();
        assertNull(FullscreenWebDialog.instance);
        assertEquals("[msg(1011, 1)]", ShadowEvtHelper.messages(1011).toString());
    }

    @Test
    public void gotoWebPageOpensTheUrlInTheBrowser() {
        // The URL leaves the game: an ACTION_VIEW intent with TERMS as its data is started on the
        // activity.
        EvtHelper.gotoWebPage(TERMS);
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(TERMS, view.getDataString());
    }

    /** The store's page of this app; without a store the web page only when the engine allows it. */
    @Test
    public void storeOpensTheAppsMarketPageAndFallsBackToTheWebOnlyWhenAllowed() {
        // The web page of this app's package, the fallback when no store app can show it.
        String web = "https://play.google.com/store/apps/details?id=com.tg.xscs2.gb";
        // With nothing installed no intent resolves, so even an allowed fallback returns false.
        assertFalse(EvtHelper.gotoAndroidMarket("com.android.vending", true));
        // A browser that resolves the web URL makes the fallback possible.
        install("com.example.browser", new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
        // The browser is there, but the fallback is not allowed, so the call still returns false.
        assertFalse(EvtHelper.gotoAndroidMarket("com.android.vending", false));
        assertTrue(EvtHelper.gotoAndroidMarket("com.android.vending", true));
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        // The store app resolves only the market URL sent to its own package, so the intent must
        // set that package to match.
        install("com.android.vending", new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tg.xscs2.gb"))
                .setPackage("com.android.vending"));
        // With the store present, the market page opens even though the web fallback is refused.
        assertTrue(EvtHelper.gotoAndroidMarket("com.android.vending", false));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.tg.xscs2.gb", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    /** An app on this device that shows intent's page. */
    private static void install(String packageName, Intent intent) {
        // addResolveInfoForIntent makes the package manager resolve an equal intent (action, data
        // and package) to this entry.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
