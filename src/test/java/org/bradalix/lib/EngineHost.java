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

    /** The JVM's uncaught-exception handler that the last start installed. */
    public static Thread.UncaughtExceptionHandler crashHandler;

    public static MainActivityFullScreen start() {
        Standin.start();
        ShadowEvtHelper.reset();
        Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        MainActivityFullScreen activity = Robolectric.buildActivity(MainActivityFullScreen.class).setup().get();
        idle();
        // CrashHandler ends the process (System.exit) after a report: in tests that would end the JVM
        // on a later test's stray thread error, so the JVM's own handler is put back.
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        return activity;
    }

    /** Runs what the UI thread has queued (the engine's calls post to ActivityHandler). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
