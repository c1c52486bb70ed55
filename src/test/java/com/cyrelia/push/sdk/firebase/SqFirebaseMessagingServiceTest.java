/*
 * Sends Firebase messages through SqFirebaseMessagingService and checks the notification it posts
 * and where its tap leads. Both tests set up the same way: start the SDK, run the push plugin's
 * application-create and init-success steps, log in and grant the notification permission before
 * any message arrives. The first checks the title and target activity of the notification, then
 * opens the tap's intent and expects the pushed page in a FullWebViewDialog whose WebView URL adds
 * a query. The second sends two pushes and expects the one notification id to hold the later push,
 * whose tap opens the later page. findWeb digs the WebView out of the dialog's view tree.
 */
package com.cyrelia.push.sdk.firebase;

import static com.privoza.login.websocket.StandinSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.cyrelia.common.ui.dialog.FullWebViewDialog;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.plugin.PluginManager;
import com.cyrelia.push.IPush;
import com.privoza.login.websocket.StandinSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqFirebaseMessagingServiceTest {

    @Test
    public void aPushShowsANotificationWhoseTapOpensItsPage() throws Exception {
        Application app = StandinSdk.start();
        SqAtyRef.getInstance();
        // the plugin of the manifest, started as the SDK's start and init do
        assertTrue(PluginManager.getInstance().getPlugin(IPush.class, FirebasePush.PLUGIN_KEY) instanceof FirebasePush);
        PluginManager.getInstance().onApplicationCreate(app);
        PluginManager.getInstance().onInitSuccess();
        StandinSdk.login();
        // Android 13 and later need this permission to post notifications, so it is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        String page = "https://sdk-api.xscs2.test/page/event";
        Bundle data = new Bundle();
        data.putString("google.message_id", "m-1");
        // Firebase's notification keys give title and body; click_action and browser_url carry the
        // page the tap should open, as the asserts below check.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", "New event");
        data.putString("gcm.notification.body", "Tap to see it");
        data.putString("click_action", "1");
        data.putString("browser_url", page);
        SqFirebaseMessagingService service = Robolectric.setupService(SqFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));

        // The notification is looked up by the id it is posted under; null here would fail on the
        // next line.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3701);
        assertEquals("New event", shown.extras.getString(Notification.EXTRA_TITLE));
        // The tap's PendingIntent is read back as the intent it wraps, which names the game's
        // activity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.ralravel.xgame.MainActivityFullScreen", tap.getComponent().getClassName());

        // The tap's intent is given to a plain Activity built here; the await below waits for the
        // page popup that follows.
        Robolectric.buildActivity(android.app.Activity.class, tap).setup();
        await("the page opens in a web popup", () -> ShadowDialog.getLatestDialog() instanceof FullWebViewDialog);
        Dialog popup = ShadowDialog.getLatestDialog();
        WebView web = findWeb(popup.getWindow().getDecorView());
        // The loaded URL is the pushed page plus a query string, so only the part up to "?" is
        // compared.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(page + "?"));
        UserInfoManager.getInstance().logout();
    }

    @Test
    public void aSecondPushsTapOpensTheSecondPage() throws Exception {
        Application app = StandinSdk.start();
        SqAtyRef.getInstance();
        PluginManager.getInstance().onApplicationCreate(app);
        PluginManager.getInstance().onInitSuccess();
        StandinSdk.login();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SqFirebaseMessagingService service = Robolectric.setupService(SqFirebaseMessagingService.class);
        // Both messages go through the same service instance, so they share the notification id
        // read below.
        for (String id : new String[]{"m-2", "m-3"}) {
            Bundle data = new Bundle();
            data.putString("google.message_id", id);
            data.putString("gcm.n.e", "1");
            data.putString("gcm.notification.title", "Push " + id);
            data.putString("gcm.notification.body", "Tap to see it");
            data.putString("click_action", "1");
            data.putString("browser_url", "https://sdk-api.xscs2.test/page/" + id);
            service.onMessageReceived(new RemoteMessage(data));
        }

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3701);
        // The title of the later push shows that it replaced the earlier one under the same id.
        assertEquals("Push m-3", shown.extras.getString(Notification.EXTRA_TITLE));
        Robolectric.buildActivity(android.app.Activity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        // Waits for the WebView to have loaded a URL as well as for the dialog, so the startsWith
        // below never sees null.
        await("a page opens in a web popup", () -> ShadowDialog.getLatestDialog() instanceof FullWebViewDialog
                && shadowOf(findWeb(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl() != null);
        WebView web = findWeb(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://sdk-api.xscs2.test/page/m-3?"));
        UserInfoManager.getInstance().logout();
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null when the subtree
     * holds none.
     */
    private static WebView findWeb(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
