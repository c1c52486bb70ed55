package org.bradalix.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralravel.xgame.MainActivityFullScreen;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.Standin;

/**
 * The engine jobs' host in tests: the stand-in servers, the launcher activity started as the
 * system starts it, and the engine's first calls. What the engine receives is in ShadowEvtHelper.
 */
public final class EngineHost {
    public static MainActivityFullScreen activity;
    /** The crash handler the start installed; the test JVM keeps its own handler. */
    public static Thread.UncaughtExceptionHandler crashHandler;

    private EngineHost() {
    }

    /** A fresh server and a new start of the game, as a new process would have it. */
    public static MainActivityFullScreen start() throws Exception {
        Standin.start();
        Standin.reset();
        ShadowEvtHelper.clear();
        // EvtHelper's statics outlive an earlier test's activity in this JVM
        EvtHelper.clearPlatformSDK();
        for (String flag : new String[]{"platformSdkInited", "platformSdkFinished", "networkMonitorPending"}) {
            Field f = EvtHelper.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.setBoolean(null, false);
        }
        Thread.UncaughtExceptionHandler jvm = Thread.getDefaultUncaughtExceptionHandler();
        activity = Robolectric.buildActivity(MainActivityFullScreen.class).setup().get();
        // its System.exit would end the test JVM on any later thread's uncaught exception
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(jvm);
        EvtHelper.capiRegisterNativeComplete();
        EvtHelper.capiRequestInitPlatformaSDK();
        idle();
        return activity;
    }

    /** The player accepts the SDK's first-run agreement; the engine then sees the SDK's init end. */
    public static void sdkReady() {
        DialogFragment[] agreement = new DialogFragment[1];
        await("agreement", () -> (agreement[0] = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("FirstLoginAgreementDialog")) != null && agreement[0].getView() != null);
        assertTrue(agreement[0].getView().findViewById(com.sq.channel.sq.R.id.agree_txt).performClick());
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(what, met);
    }
}
