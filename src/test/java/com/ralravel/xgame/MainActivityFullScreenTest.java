package com.ralravel.xgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privoza.official.SeaOfficialApplication;

import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.ShadowEvtHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Standin;

/** The start: the Application, the launcher activity, and the UI half of the engine handshake. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFullScreenTest {

    @Test
    public void launcherStartsBootstrapsAndTellsTheEngineTheUiIsReady() {
        Standin.start();
        ShadowEvtHelper.clear();
        MainActivityFullScreen activity = Robolectric.buildActivity(MainActivityFullScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RuntimeEnvironment.getApplication() instanceof SeaOfficialApplication);
        assertSame(activity, EvtHelper.getActivity());
        assertTrue("EvtBootstrap.init ran", EvtHelper.activityUiInited);
        assertTrue(EvtHelper.isFullScreen);
        assertEquals(0, ShadowEvtHelper.named("nativeNotifyActivityUIInited").size());

        // the engine's half: it registered its natives
        EvtHelper.capiRegisterNativeComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowEvtHelper.named("nativeSetUIThreadAffinityMask").size());
        assertEquals(1, ShadowEvtHelper.named("nativeNotifyActivityUIInited").size());
    }
}
