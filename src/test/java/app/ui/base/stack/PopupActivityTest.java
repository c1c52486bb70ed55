/*
 * Starts PopupActivity twice from a lounge's game activity: with a URL and type webview it holds a
 * single WebViewFragment that loaded that URL, and with type banner a single BannerFragment that
 * has a banner response.
 */
package app.ui.base.stack;

import static com.navercorp.nng.android.sdk.LoungeTestSupport.await;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.initLounge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.banner.ui.BannerFragment;
import app.screen.ItemLayout;

import com.cyrelia.social.navergame.R;
import com.navercorp.nng.android.sdk.LoungeTestSupport;
import com.navercorp.nng.android.sdk.ui.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopupActivityTest {

    @Test
    public void showsTheLoungePageOrBannersItIsStartedWith() throws Exception {
        android.app.Activity game = initLounge("popup-lounge", new LoungeTestSupport.Listener());
        String url = "https://web.portal.example/inapp_lounge/popup-lounge/now/1";
        PopupActivity page = Robolectric.buildActivity(PopupActivity.class,
                new Intent(game, PopupActivity.class).putExtra("URL", url).putExtra("TYPE", "webview")).setup().get();
        // The content does not appear at once, so the test polls until exactly one child is
        // present before casting it.
        await("the page", () -> page.contentView.getChildCount() == 1);
        WebViewFragment web = (WebViewFragment) page.contentView.getChildAt(0);
        assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());

        // A file input of the page asks for the camera through the popup's hidden fragment; refused,
        // the picker is offered
        assertTrue(web.webChromeClient.onShowFileChooser(web.webView, uris -> { }, new LoungeTestSupport.ImageChooserParams()));
        FileChooserFragment fragment = (FileChooserFragment) page.getFragmentManager().findFragmentByTag("LIFECYCLE_FRAGMENT_TAG");
        // The first key of ItemLayout.Registry.byId is passed as the request code with the camera
        // denied; the fragment then starts a content picker, which the shadow records as the next
        // activity started for result.
        fragment.onRequestPermissionsResult(ItemLayout.Registry.byId.keyAt(0), new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(page).getNextStartedActivityForResult().intent.getAction());

        // Clicking the close button finishes the popup.
        page.findViewById(R.id.close_btn).performClick();
        assertTrue(page.isFinishing());

        PopupActivity banners = Robolectric.buildActivity(PopupActivity.class,
                new Intent(game, PopupActivity.class).putExtra("TYPE", "banner")).setup().get();
        // Waits for both the single child and its banner response, because the fragment can be in
        // place before its data arrives.
        await("the banners", () -> banners.contentView.getChildCount() == 1
                && ((BannerFragment) banners.contentView.getChildAt(0)).getRecentBannerResponse() != null);
    }
}
