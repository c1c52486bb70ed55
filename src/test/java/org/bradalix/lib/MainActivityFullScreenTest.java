/*
 * Tests that launching either launcher activity sets up the Application, the crash handler and the
 * engine bridge, and that the UI-ready notice waits until the engine has registered its natives.
 */
package org.bradalix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privoza.official.SeaOfficialApplication;
import com.ralravel.xgame.MainActivityFullScreen;
import com.ralravel.xgame.MainActivityNonFullScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the Application, the launcher activity, and the UI half of the engine handshake. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFullScreenTest {

    @After
    public void tearDown() {
        EngineHost.end();
    }

    @Test
    public void launcherStartsBootstrapsAndTellsTheEngineTheUiIsReady() {
        MainActivityFullScreen activity = EngineHost.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof SeaOfficialApplication);
        assertSame(activity, EvtHelper.getActivity());
        assertTrue("EvtBootstrap.init ran", EvtHelper.activityUiInited);
        assertTrue(EvtHelper.isFullScreen);
        // EngineHost puts the JVM's handler back after start and keeps the installed one, so this
        // compares against the kept one.
        assertSame(CrashHandler.getInstance(), EngineHost.crashHandler);
        // The activity is up, but the engine is not told yet: that needs the engine's
        // registration.
        assertEquals(0, ShadowEvtHelper.named("nativeNotifyActivityUIInited").size());

        // the engine's half: it registered its natives
        EvtHelper.capiRegisterNativeComplete();
        // Registration only queues the work; idle() runs it, and then the affinity call and the
        // UI-ready notice each come once.
        EngineHost.idle();
        assertEquals(1, ShadowEvtHelper.named("nativeSetUIThreadAffinityMask").size());
        assertEquals(1, ShadowEvtHelper.named("nativeNotifyActivityUIInited").size());
    }

    @Test
    public void windowedLauncherStartsAndBootstrapsWithoutFullScreen() {
        // The same start with the windowed launcher class, which must leave isFullScreen false.
        MainActivityNonFullScreen activity = EngineHost.start(MainActivityNonFullScreen.class);

        assertSame(activity, EvtHelper.getActivity());
        assertTrue("EvtBootstrap.init ran", EvtHelper.activityUiInited);
        assertFalse(EvtHelper.isFullScreen);
    }
}
