/*
 * Tests the clients of the lounge web-page fragment. For the WebViewClient it checks which
 * addresses are handed to other apps and which it handles itself. For the WebChromeClient it
 * checks how the file chooser asks for the camera and hands the picked file back to the page.
 * openPage starts the SDK on "web-lounge", opens feed 5 and keeps the activity in a field so tests
 * can read the intents it started.
 */
package com.navercorp.nng.android.sdk.ui;

import static com.navercorp.nng.android.sdk.LoungeTestSupport.await;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.dialog;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.initLounge;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ValueCallback;

import app.screen.ItemLayout;
import app.ui.base.stack.FileChooserFragment;

import com.navercorp.nng.android.sdk.LoungeTestSupport;
import com.navercorp.nng.android.sdk.NNGLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewFragmentTest {

    /**
     * Set by openPage, so each test must call openPage before using this field.
     */
    private Activity activity;

    @After
    public void tearDown() {
        LoungeTestSupport.close();
    }

    private WebViewFragment openPage() throws Exception {
        activity = initLounge("web-lounge", new LoungeTestSupport.Listener());
        NNGLink.startFeed(activity, 5, false);
        await("the page", () -> top() instanceof WebViewFragment);
        return (WebViewFragment) top();
    }

    @Test
    public void urlPluginsSendLinksToTheirAppsAndCloseTheLounge() throws Exception {
        WebViewFragment page = openPage();
        ShadowActivity shadow = shadowOf(activity);

        // True means the fragment dealt with the address itself; tel: leaves the WebView as an
        // ACTION_VIEW intent carrying the same URI.
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(page.webView, "tel:0123"));
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:0123"), dial.getData());

        // An intent: address is parsed, and the intent started carries the package it names.
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(page.webView,
                "intent:#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertEquals("com.example.scanner", shadow.getNextStartedActivity().getPackage());

        // A web address outside the lounge also leaves the WebView, as a view intent for that
        // address.
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(page.webView, "https://example.org/news"));
        assertEquals(Uri.parse("https://example.org/news"), shadow.getNextStartedActivity().getData());

        // Lounge pages stay in the lounge, on its own web host too
        assertFalse(page.webViewClient.shouldOverrideUrlLoading(page.webView, "https://game.naver.com/inapp_lounge/web-lounge"));
        // False lets the WebView load the address itself, and no activity is started for either
        // lounge address.
        assertFalse(page.webViewClient.shouldOverrideUrlLoading(page.webView, "https://web.portal.example/inapp_lounge/xscs2/now/2"));
        assertNull(shadow.getNextStartedActivity());

        // The lounge web's logout link closes the page on top
        NNGLink.startFeed(activity, 6, false);
        await("the second page", () -> top() != page);
        // The #logout link, sent while a second page is on top, pops that page and leaves this one
        // on top, with no intent started.
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(page.webView, "https://web.portal.example/inapp_lounge/web-lounge#logout"));
        assertEquals(page, top());
        assertNull(shadow.getNextStartedActivity());

        assertTrue(page.webViewClient.shouldOverrideUrlLoading(page.webView, "glink://close"));
        LoungeTestSupport.idle();
        assertNull(dialog());
    }

    @Test
    public void fileChooserAsksForTheCameraThenHandsThePickedFileToThePage() throws Exception {
        WebViewFragment page = openPage();
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        ValueCallback<Uri[]> callback = picked::set;
        // True means the chrome client owns the callback and must call it once a file has been
        // picked.
        assertTrue(page.webChromeClient.onShowFileChooser(page.webView, callback, new LoungeTestSupport.ImageChooserParams()));

        // Asked for the camera through the hidden lifecycle fragment; the user refuses
        FileChooserFragment fragment = (FileChooserFragment) activity.getFragmentManager().findFragmentByTag("LIFECYCLE_FRAGMENT_TAG");
        // The request code is taken from the first key of ItemLayout.Registry.byId, so this relies
        // on the pending camera request being that registry's first entry.
        int requestCode = ItemLayout.Registry.byId.keyAt(0);
        fragment.onRequestPermissionsResult(requestCode, new String[]{android.Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        // Without the camera only the picker for the page's type is offered
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With the camera refused, the chooser started is a plain ACTION_GET_CONTENT carrying the
        // page's accepted type.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("image/*", chooser.getType());

        Uri file = Uri.parse("content://media/external/images/media/7");
        // A RESULT_OK result carrying the file's URI must reach the page's callback as an array
        // holding only that URI.
        fragment.onActivityResult(128, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked.get());
    }
}
