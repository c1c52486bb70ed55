/*
 * Checks that MediaReporter holds back the login and purchase events until a custom id is set. The
 * test then waits for the events to reach AppsFlyer, Facebook and Firebase, and verifies delivery
 * only through log lines captured by Robolectric's ShadowLog.
 */
package com.cyrelia.media.statistics.event.reporter;

import static com.privoza.login.websocket.StandinSdk.await;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.privoza.login.websocket.StandinSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaReporterTest {

    /**
     * True when any captured log line has a tag starting with the prefix and a message containing
     * the text.
     */
    private static boolean logged(String tagPrefix, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith(tagPrefix) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsWaitForTheCustomIdThenReachAppsFlyerFacebookAndFirebase() throws Exception {
        Application app = StandinSdk.start();
        MediaReporter media = MediaReporter.getInstance();
        media.init(app);
        media.reportLogin();
        media.reportPurchase("4.99", "USD");
        // The 300 ms sleep gives an early delivery time to show in the log before the assertion
        // that no AppsFlyer line appeared.
        Thread.sleep(300);
        assertFalse(logged("sq_sdk", "-->AppsFlyer"));

        // Setting the custom id releases both held events.
        media.setCustomId(app, "device-1");
        // the SDKs' own log (AppsFlyer) and the reporters' log after each SDK call returned
        await("AppsFlyer got both", () -> logged("AppsFlyer", "sendTrackingWithEvent: af_login")
                && logged("AppsFlyer", "sendTrackingWithEvent: af_purchase"));
        await("Facebook got both", () -> logged("sq_sdk", "-->Facebook : event_login")
                && logged("sq_sdk", "fb_mobile_purchase , price=4.99, currency=USD"));
        await("Firebase got both", () -> logged("sq_sdk", "-->Firebase : login")
                && logged("sq_sdk", "-->Firebase : purchase"));
    }
}
