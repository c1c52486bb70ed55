package org.bradalix.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyrelia.common.util.SqAtyRef;
import com.ralravel.xgame.MainActivityFullScreen;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.function.BooleanSupplier;

import standin.Standin;

/** The game's start in tests: the stand-in servers, a fresh engine record, the launcher activity. */
public final class EngineHost {
    private EngineHost() {
    }

    /** The JVM's uncaught-exception handler that the last start installed. */
    public static Thread.UncaughtExceptionHandler crashHandler;

    public static MainActivityFullScreen start() {
        return start(MainActivityFullScreen.class);
    }

    public static <T extends EvtActivity> T start(Class<T> launcher) {
        Standin.start();
        ShadowEvtHelper.reset();
        Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        T activity = Robolectric.buildActivity(launcher).setup().get();
        idle();
        // CrashHandler ends the process (System.exit) after a report: in tests that would end the JVM
        // on a later test's stray thread error, so the JVM's own handler is put back.
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        return activity;
    }

    /**
     * Ends the test's activity. The SDK's init posts its agreement to the UI thread from its own
     * thread and may do so after the test; on a finishing activity it shows nothing, so no dialog
     * is left for the next test to run before its application exists.
     */
    public static void end() {
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** The activity of the last game(). */
    public static MainActivityFullScreen activity;

    private static DialogFragment agreement;

    /**
     * A new game on a fresh server, up to the engine's first calls (the handshake and the SDK's
     * start) and the SDK's first-run agreement, which waits for the player.
     */
    public static MainActivityFullScreen game() {
        Standin.start();
        Standin.reset();
        activity = start();
        EvtHelper.capiRegisterNativeComplete();
        EvtHelper.capiRequestInitPlatformaSDK();
        await("agreement", () -> (agreement = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("FirstLoginAgreementDialog")) != null && agreement.getView() != null);
        return activity;
    }

    /** The player accepts the SDK's first-run agreement; the engine then sees the SDK's init end. */
    public static void sdkReady() {
        assertTrue(agreement.getView().findViewById(com.sq.channel.sq.R.id.agree_txt).performClick());
        await("sdk init", EvtHelper::capiIsInitPSDKFinal);
    }

    /** The text of the last SDK toast on the activity's window, or null. */
    public static String toast() {
        String text = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            TextView t = v.findViewById(com.cyrelia.common.R.id.tv_msg);
            if (t != null) {
                text = t.getText().toString();
            }
        }
        return text;
    }

    /** Runs the UI thread until the condition holds (10 s at most; this package's clock is Robolectric's). */
    public static void await(String what, BooleanSupplier condition) {
        boolean met;
        for (int i = 0; !(met = condition.getAsBoolean()) && i < 1000; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(what, met);
    }

    /** Runs what the UI thread has queued (the engine's calls post to ActivityHandler). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
