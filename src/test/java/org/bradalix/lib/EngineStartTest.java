/*
 * Tests of the engine's start-up requests and of its message routing: each starts the launcher
 * through EngineHost.start(), calls an EvtHelper capi method or sends a message, runs the UI
 * thread with idle(), and checks the state or the calls the engine received.
 */
package org.bradalix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.ralravel.xgame.MainActivityFullScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The engine's start-up calls after the handshake, and the routing of its messages. */
@RunWith(RobolectricTestRunner.class)
public class EngineStartTest {

    @After
    public void tearDown() {
        EngineHost.end();
    }

    @Test
    public void androidPathsAreListedInTheirFixedOrderBeforeTheEngineIsTold() {
        MainActivityFullScreen activity = EngineHost.start();
        // With storage mounted the external files and cache folders exist, so their paths can be
        // compared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EvtHelper.capiReqInitAndroidPaths();
        EngineHost.idle();

        assertEquals(1, ShadowEvtHelper.named("nativeNotifyInitedAndroidPaths").size());
        // The paths come as one newline-joined string of seven entries in a fixed order; entry 1
        // is not checked here.
        String[] paths = EvtHelper.getAndroidPaths().split("\n");
        assertEquals(7, paths.length);
        assertEquals(activity.getApplicationInfo().dataDir, paths[0]);
        // Entries 2 and 6 are fixed names, not folders.
        assertEquals("xgame", paths[2]);
        // DocumentDir "false": the app's own external files folder
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), paths[3]);
        assertEquals(activity.getExternalCacheDir().getAbsolutePath(), paths[4]);
        assertEquals(activity.getFilesDir().getAbsolutePath(), paths[5]);
        assertEquals("xscs2", paths[6]);
    }

    @Test
    public void deviceUuidIsKeptAndGivenAgainOnTheNextRequest() {
        EngineHost.start();
        // The same argument both times, so the second request can only differ by what was kept
        // from the first.
        EvtHelper.capiRequestInitDeviceUUID(1);
        EngineHost.idle();
        EvtHelper.capiRequestInitDeviceUUID(1);
        EngineHost.idle();

        assertEquals(2, ShadowEvtHelper.named("nativeNotifyDeviceUUID").size());
        String first = (String) ShadowEvtHelper.named("nativeNotifyDeviceUUID").get(0).arg(0);
        assertFalse(first.isEmpty());
        // The second answer repeats the first UUID instead of making a new one.
        assertEquals(first, ShadowEvtHelper.named("nativeNotifyDeviceUUID").get(1).arg(0));
    }

    @Test
    public void engineMessagesReachTheirJobs() {
        MainActivityFullScreen activity = EngineHost.start();
        // Before capiRequestInitPlatformaSDK no delegate is set, so lifecycle events are not
        // passed on yet.
        assertNull("no SDK callbacks before the engine starts the SDK", EvtHelper.getActivityDelegate());

        EvtHelper.capiRequestInitPlatformaSDK();
        EngineHost.idle();
        assertSame(EvtHelper.getPlatformSDK(), EvtHelper.getActivityDelegate());
        assertSame(activity, EvtHelper.getPlatformSDK().getActivity());
        // Zero pending bits means the onStart and onResume the activity saw before the SDK existed
        // were passed on once it did.
        assertEquals("onStart and onResume replayed", 0, activity.pendingLifecycleBits);

        // Clearing the flags first makes the check below see only the bit hideBottomUIMenu sets.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        EvtHelper.hideBottomUIMenu();
        EngineHost.idle();
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // Sent through the messenger like the engine's own messages, so this checks the handler's
        // routing.
        EvtHelper.getMessenger().sendEmptyMessage(ActivityHandler.HANDLER_REQUEST_SHOW_VERSIONMISMATCH);
        EngineHost.idle();
        assertTrue(EvtHelper.versionMismatchShown);
    }
}
