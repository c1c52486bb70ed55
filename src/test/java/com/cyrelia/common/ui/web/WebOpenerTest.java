/*
 * Opens an event page through WebOpener and follows it into the activity it starts. The
 * orientation=1 query selects PortraitWebViewActivity. The intent carries the final URL under
 * "key_url", with the common gid added and the original query kept. The test builds that activity
 * from the intent, finds its web view, and checks that it loaded the intent's URL and that the
 * page's Tools.close finishes it.
 */
package com.cyrelia.common.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.webview.SQBaseJSInterface;
import com.sq.webview.view.PortraitWebViewActivity;
import com.cyrelia.common.util.SQContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** An event page from the game: its own activity, in the orientation the URL asks for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebOpenerTest {

    @Test
    public void actionPageOpensInAPortraitPageWithCommonParams() {
        SpUtils.getInstance().setContext(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SQContextWrapper.init(game);

        WebOpener.openActionWebPage(game, "https://sdk-api.xscs2.test/page/event?orientation=1");
        // The start is only recorded, so the intent is read back here and launched by hand below.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PortraitWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The "key_url" extra holds the URL as the page will load it, so the loaded-URL check
        // compares against it.
        Uri url = Uri.parse(intent.getStringExtra("key_url"));
        assertEquals("1001", url.getQueryParameter("gid"));
        assertEquals("1", url.getQueryParameter("orientation"));

        Activity page = Robolectric.buildActivity(PortraitWebViewActivity.class, intent).setup().get();
        // The web view is reached by searching the window's decor view tree.
        WebView webView = find(page.getWindow().getDecorView());
        ShadowWebView web = shadowOf(webView);
        // The page loads the URL unchanged from the extra, with nothing more appended.
        assertEquals(url.toString(), web.getLastLoadedUrl());
        SQBaseJSInterface tools = (SQBaseJSInterface) web.getJavascriptInterface("Tools");
        assertNotNull(tools);
        // the page's Tools.close ends the page's activity
        tools.close();
        assertTrue(page.isFinishing());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when none exists.
     */
    private static WebView find(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
