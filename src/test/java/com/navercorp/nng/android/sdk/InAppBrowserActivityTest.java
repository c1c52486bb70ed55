/*
 * Checks that the in-app browser loads the address given in its "URL" extra and that clicking its
 * close image finishes it.
 */
package com.navercorp.nng.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppBrowserActivityTest {

    @Test
    public void opensTheGivenPageAndClosesOnItsButton() {
        String url = "https://web.portal.example/inapp_lounge/browser/now/1";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InAppBrowserActivity.class).putExtra("URL", url);
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, start).setup().get();
        // "webView" and "imgCloseButton" are private fields read by reflection, so renaming either
        // in the activity breaks this test at run time, not at compile time.
        WebView page = ReflectionHelpers.getField(browser, "webView");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        ImageView close = ReflectionHelpers.getField(browser, "imgCloseButton");
        // The button has its picture, so it takes room on the screen to be tapped
        assertTrue(close.getWidth() > 0 && close.getHeight() > 0);
        close.performClick();
        // isFinishing turns true once finish() is called, so this confirms the click handler
        // closes the activity without driving its lifecycle any further.
        assertTrue(browser.isFinishing());
    }
}
