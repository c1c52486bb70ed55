/*
 * Robolectric tests of the device services the engine drives through EvtHelper. They cover the
 * gallery picker, saving to the album, the clipboard, the orientation, battery and network
 * monitors, safe-area insets, display refresh rates and storage size. The tests set up the shadow
 * system services, trigger an engine call, run the main looper with idle(), and then read what
 * ShadowEvtHelper recorded. Each test gets a fresh game from EngineHost.game() and ends with
 * EngineHost.end().
 */
package org.bradalix.lib;

import static org.bradalix.lib.EngineHost.activity;
import static org.bradalix.lib.EngineHost.await;
import static org.bradalix.lib.EngineHost.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.view.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.FutureTask;

/** The engine's device jobs: pictures, clipboard, the monitors, the screen's insets and refresh rate. */
@RunWith(RobolectricTestRunner.class)
public class EngineDeviceTest {

    @After
    public void tearDown() {
        EngineHost.end();
    }

    @Before
    public void setUp() throws Exception {
        EngineHost.game();
    }

    /** The picker opens for images; the picked file's path reaches the engine as message 7. */
    @Test
    public void galleryPickSendsThePickedPathToTheEngine() {
        EvtHelper.startSelectFromGallery();
        idle();
        // The pick was started for a result, so the reply below is matched to it by request code
        // 1800.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1800, pick.requestCode);
        File photo = new File(activity.getCacheDir(), "photo.png");

        // The check follows without idle(), so message 7 with the file path is sent while the
        // result is being delivered.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals("[msg(7, " + photo.getPath() + ")]", ShadowEvtHelper.messages(7).toString());
    }

    /** The engine's picture goes into the album as a JPEG under Pictures, and the player is told. */
    @Test
    public void saveToAlbumWritesTheJpegUnderPicturesAndSaysSo() throws Exception {
        // An 8x8 bitmap is saved into album "MyGame" as "shot.jpg" at quality 90. The toast and
        // the insert happen on the UI thread, hence idle().
        EvtHelper.capiSaveToAlbum(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "MyGame", "shot.jpg", 90);
        idle();
        assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast());
        ContentResolver resolver = activity.getContentResolver();
        // The row is found by display name. Column 1 is RELATIVE_PATH, which must put the album
        // under Pictures.
        try (Cursor row = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH},
                MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{"shot.jpg"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Pictures/MyGame", row.getString(1));
            Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
            try (InputStream in = resolver.openInputStream(saved)) {
                // 0xFF 0xD8 is the JPEG start-of-image marker, so the stored bytes are
                // JPEG-encoded and not just named .jpg.
                assertEquals(0xFF, in.read());
                assertEquals(0xD8, in.read());
            }
        }
    }

    /** Set from the engine, then read back by the engine's thread, which waits for the UI thread. */
    @Test
    public void clipboardTextIsSetAndReadBackForTheEngine() throws Exception {
        EvtHelper.setClipboardText("invite-42");
        // Setting the clipboard is posted to the UI thread and only lands after idle().
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("data", "from another app"));
        // The read runs on a thread of its own, as the engine's would, because it waits on the UI
        // thread. Under Robolectric, the UI thread is the test's own thread.
        FutureTask<String> read = new FutureTask<>(EvtHelper::getClipboardText);
        new Thread(read).start();
        await("clipboard read", read::isDone);
        assertEquals("from another app", read.get());
    }

    /** A link on the clipboard has no text: the engine's read ends with none and the game goes on. */
    @Test
    public void clipboardHoldingALinkReadsAsNoText() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("content://media/external/images/media/7")));
        FutureTask<String> read = new FutureTask<>(EvtHelper::getClipboardText);
        Thread reader = new Thread(read);
        // A daemon thread cannot keep the JVM alive if the read never returns.
        reader.setDaemon(true);
        reader.start();
        await("clipboard read", read::isDone);
        // A URI-only clip yields null, not an empty string.
        assertNull(read.get());
    }

    /** Lying flat with magnetic north to its right, the device faces west: azimuth -90 degrees. */
    @Test
    public void orientationSensorSendsAzimuthPitchRollUntilStopped() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // The sensors must be registered before startOrientationSensor so that it can find and
        // listen to both.
        shadow.addSensor(accelerometer);
        shadow.addSensor(magnetometer);

        EvtHelper.startOrientationSensor(1);
        idle();
        // Gravity alone produces nothing; a value is sent only after readings from both sensors
        // have arrived.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        assertTrue(ShadowEvtHelper.named("nativeSetOrientationSensorValues").isEmpty());
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{30, 0, -40}).build());
        List<ShadowEvtHelper.Call> sent = ShadowEvtHelper.named("nativeSetOrientationSensorValues");
        assertEquals(1, sent.size());
        // The values are in radians: -PI/2 is the -90 degree azimuth. With gravity purely along z,
        // pitch and roll are 0.
        assertEquals(-Math.PI / 2, (float) sent.get(0).arg(0), 1e-4);
        assertEquals(0, (float) sent.get(0).arg(1), 1e-4);
        assertEquals(0, (float) sent.get(0).arg(2), 1e-4);

        EvtHelper.stopOrientationSensor();
        idle();
        // Stopping unregisters every listener the start added.
        assertTrue(shadow.getListeners().isEmpty());
    }

    @Test
    public void batteryChangesReachTheEngineOnce() {
        // Level 37 of scale 100 becomes 0.37, and USB charging (BATTERY_PLUGGED_USB, 2) is passed
        // on as 2. The identical second broadcast yields no second call, so unchanged values are
        // not re-sent.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        activity.sendBroadcast(battery);
        activity.sendBroadcast(battery);
        idle();
        assertEquals("[nativeBatteryPowerChanged2(0.37, 2)]", ShadowEvtHelper.named("nativeBatteryPowerChanged2").toString());
    }

    /** The network monitor waits for the SDK's init (SDKInitFirst), then reports each change of kind. */
    @Test
    public void networkMonitorStartsAfterTheSdkAndReportsEachChange() {
        EvtHelper.capiStartNetworkMonitor();
        idle();
        // Before the SDK is ready, starting the monitor reports nothing, even with a mobile
        // network active.
        assertTrue(ShadowEvtHelper.named("nativeNetworkStateChanged").isEmpty());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        // sdkReady() triggers the first report at once. Each call carries the previous kind and
        // then the new one: none yet (-1) to mobile (2), mobile to Wi-Fi (1), and Wi-Fi to no
        // network (0).
        EngineHost.sdkReady();
        assertEquals("[nativeNetworkStateChanged(-1, 2)]", ShadowEvtHelper.named("nativeNetworkStateChanged").toString());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("[nativeNetworkStateChanged(-1, 2), nativeNetworkStateChanged(2, 1), nativeNetworkStateChanged(1, 0)]",
                ShadowEvtHelper.named("nativeNetworkStateChanged").toString());
    }

    /** A screen without a cutout: the engine gets all-zero safe-area insets. */
    @Test
    public void notchMonitorReportsZeroInsetsWithoutACutout() {
        EvtHelper.capiStartNotchScreenMonitor();
        idle();
        // All six values are zero when the display has no cutout.
        assertEquals("[nativeNotifySafeAreaInsets(0, 0, 0, 0, 0, 0)]", ShadowEvtHelper.named("nativeNotifySafeAreaInsets").toString());
    }

    /** The rates of the current resolution; a supported one becomes the window's preferred mode. */
    @Test
    public void refreshRateIsListedAndSetThroughTheWindowsPreferredMode() {
        // Robolectric gives activities a base context without a display; a device's has one
        ReflectionHelpers.setField(activity.getBaseContext(), "mContextType", 2);
        Display.Mode now = activity.getDisplay().getMode();
        // Two modes share the current resolution, at 60 and 90 Hz. The 120 Hz mode is at half the
        // resolution, so it is left out of the list.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                new Display.Mode(now.getModeId(), now.getPhysicalWidth(), now.getPhysicalHeight(), 60f),
                new Display.Mode(99, now.getPhysicalWidth(), now.getPhysicalHeight(), 90f),
                new Display.Mode(98, now.getPhysicalWidth() / 2, now.getPhysicalHeight() / 2, 120f));
        assertArrayEquals(new int[]{60, 90}, EvtHelper.getSupportedNativeDisplayRefreshRates());

        // 120 is refused because it is not in that list. 90 is accepted, and the window's
        // preferred mode becomes mode 99 once the posted change runs.
        assertFalse(EvtHelper.setNativeDisplayRefreshRate(120));
        assertTrue(EvtHelper.setNativeDisplayRefreshRate(90));
        idle();
        assertEquals(99, activity.getWindow().getAttributes().preferredDisplayModeId);
    }

    /** The inner storage's total and available bytes, as the file system gives them. */
    @Test
    public void sdCardSizeGivesTotalAndAvailableBytes() {
        // These stats give 100 total blocks, 40 free and 30 available. With Robolectric's
        // 4096-byte block, the expected string is "409600,122880", built from the available count
        // rather than the free one.
        ShadowStatFs.registerStats(EvtHelper.getInnerSDCardPath(), 100, 40, 30);
        assertEquals(100L * 4096 + "," + 30L * 4096, EvtHelper.getSDCardSize(0));
    }
}
