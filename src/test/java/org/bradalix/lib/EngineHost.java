package org.bradalix.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralravel.xgame.MainActivityFullScreen;

import org.robolectric.Robolectric;

import standin.Standin;

/** The game's start in tests: the stand-in servers, a fresh engine record, the launcher activity. */
public final class EngineHost {
    private EngineHost() {
    }

    public static MainActivityFullScreen start() {
        Standin.start();
        ShadowEvtHelper.reset();
        MainActivityFullScreen activity = Robolectric.buildActivity(MainActivityFullScreen.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what the UI thread has queued (the engine's calls post to ActivityHandler). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
