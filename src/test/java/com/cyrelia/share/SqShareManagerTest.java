/*
 * Checks SqShareManager's shares through Robolectric's package manager and started-activity
 * records. The first test installs three target apps, shares a link to each, reads the SEND intent
 * out of the intent started for result and feeds a result back, then shares a bitmap as a
 * FileProvider URI and cancels it, and last shares to an app that is not installed. The callback
 * turns every outcome into a string in results, so the whole sequence is checked at once. The
 * second test sends a base64 PNG through SeaFunctionRouter's "func_share" and checks that the
 * photo share starts for the Facebook package.
 */
package com.cyrelia.share;

import static com.privoza.login.websocket.StandinSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.sq.hwsocial.platform.share.IShare;
import com.cyrelia.common.constants.SqShareError;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.data.share.ShareImageBean;
import com.cyrelia.common.data.share.ShareWebBean;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.sqchannel.router.SeaFunctionRouter;
import com.privoza.login.websocket.StandinSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqShareManagerTest {

    /**
     * Filled only by callback, in the order the manager calls it.
     */
    private final List<String> results = new ArrayList<>();

    private final IShare.Callback callback = new IShare.Callback() {
        @Override
        public void onSuccess(String app) {
            results.add("ok " + app);
        }

        @Override
        public void onCancel(String app) {
            results.add("cancel " + app);
        }

        @Override
        public void onError(String app, int code, String msg) {
            // UNINSTALLED gets its own word so the missing-app case is told apart from other
            // errors.
            results.add(code == SqShareError.UNINSTALLED ? "uninstalled " + app : "error " + app);
        }
    };

    @Test
    public void sharingStartsTheTargetAppsSendIntentAndHearsItsResult() throws Exception {
        Application app = StandinSdk.start();
        SqAtyRef.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQContextWrapper.init(activity);
        ShadowActivity shadow = shadowOf(activity);
        // Each entry pairs the name passed to share with the package the SEND intent must target;
        // "Instagram" comes back as "instagram" in the results.
        String[][] targets = {{"facebook", "com.facebook.katana"}, {"Instagram", "com.instagram.android"},
                {"line", "jp.naver.line.android"}};
        for (String[] t : targets) {
            PackageInfo info = new PackageInfo();
            info.packageName = t[1];
            // Registered as installed so these shares can start; kakao is left out to get the
            // uninstalled error.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        SqShareManager shares = SqShareManager.getInstance();
        ShareWebBean link = new ShareWebBean();
        link.setWebPageUrl("https://sdk-api.xscs2.test/page/event");

        for (String[] t : targets) {
            shares.share(activity, t[0], ShareContentType.LINK, link, callback);
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            // The started intent wraps the SEND intent in EXTRA_INTENT, which is what is checked.
            Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(t[1], send.getPackage());
            assertEquals("https://sdk-api.xscs2.test/page/event", send.getStringExtra(Intent.EXTRA_TEXT));
            // Feeding RESULT_OK back under the started request code leads to the "ok" result for
            // that app.
            shares.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        }

        // FileProvider keeps its roots across apps, and each test's app has new folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShareImageBean photo = new ShareImageBean();
        photo.setImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shares.share(activity, "facebook", ShareContentType.PHOTO, photo, callback);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The photo share starts later than the call, so the next started activity is polled and
        // kept once it is not null.
        await("photo share started", () -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
        Intent send = started[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name after the last slash is removed, for example ".../share_img/a.png" becomes
        // ".../share_img/", so only authority and folder are compared.
        assertEquals("content://com.tg.xscs2.gb.share.fileprovider/share_img/", image.toString().replaceAll("[^/]+$", ""));
        // The receiving app needs read access to the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // RESULT_CANCELED gives "cancel facebook".
        shares.onActivityResult(started[0].requestCode, Activity.RESULT_CANCELED, null);

        shares.share(activity, "kakao", ShareContentType.LINK, link, callback);
        // Five results: three link successes, the photo cancel and the kakao error.
        await("results", () -> results.size() == 5);
        assertEquals("[ok facebook, ok instagram, ok line, cancel facebook, uninstalled kakao]", results.toString());
    }

    @Test
    public void aPageSharesAPlainBase64Image() throws Exception {
        Application app = StandinSdk.start();
        SqAtyRef.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQContextWrapper.init(activity);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(info);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Bundle bundle = new Bundle();
        // NO_WRAP keeps the base64 on one line, so the JSON string holds no line breaks.
        bundle.putString("data", "{\"platform\":\"facebook\",\"type\":\"image\",\"imageData\":\""
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}");

        // The share comes in through the router with its arguments as JSON under "data", as a
        // page's call would.
        new SeaFunctionRouter().call(activity, "func_share", bundle);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await("photo share started", () -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        Intent send = started[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", send.getPackage());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
        // Feeding a result back under the started request code completes this share too.
        SqShareManager.getInstance().onActivityResult(started[0].requestCode, Activity.RESULT_OK, null);
    }
}
