/*
 * Opens FullWebActivity the way the game would and captures the intent it starts. The test then
 * builds the activity from that intent and checks the URL its web view loaded. Calling close() on
 * the page's "Tools" object must finish the activity.
 */
package com.cyrelia.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.webview.SQBaseJSInterface;
import com.cyrelia.common.util.SQContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FullWebActivityTest {

    @Test
    public void fullScreenPageLoadsItsUrlAndThePageCanCloseIt() {
        SpUtils.getInstance().setContext(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SQContextWrapper.init(game);

        FullWebActivity.startPage(game, "https://sdk-api.xscs2.test/page/account_delete");
        // Under Robolectric the start is only recorded, so the test reads the intent back and
        // launches the activity itself.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FullWebActivity.class.getName(), intent.getComponent().getClassName());

        FullWebActivity page = Robolectric.buildActivity(FullWebActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(page.mWebView.getRealWebView());
        // The URL is loaded exactly as given, with no extra query parameters.
        assertEquals("https://sdk-api.xscs2.test/page/account_delete", web.getLastLoadedUrl());

        // The page must still be open before close is called, so that the finishing state
        // afterwards comes from close.
        assertFalse(page.isFinishing());
        ((SQBaseJSInterface) web.getJavascriptInterface("Tools")).close();
        assertTrue(page.isFinishing());
    }
}
