package com.cyrelia.platform37;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyrelia.common.R;
import com.sq.tool.logger.AndroidLogAdapter;
import com.sq.tool.logger.SQLog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.Standin;

/**
 * The platform's host in tests: the stand-in servers, the game's activity, and the SDK's init as
 * the engine's adapter calls it (PlatformSdkAdapter.onCreate), its results kept as "code state".
 * The tests that start the real app run in a sandbox of their own (@Config(instrumentedPackages =
 * SANDBOX), a package that does not exist): the app's start sets the SDK's singletons up, which
 * the tests of single parts expect fresh.
 */
final class GameHost {
    static final String SANDBOX = "platform.sandbox";
    static final List<String> results = new CopyOnWriteArrayList<>();
    static Activity activity;
    static ActivityController<Activity> controller;

    private GameHost() {
    }

    /** A fresh server, then the game's start. */
    static Activity start() {
        return start(() -> {
        });
    }

    /** A fresh server set up by the given settings, then the game's start. */
    static Activity start(Runnable settings) {
        Standin.start();
        Standin.reset();
        settings.run();
        return launch();
    }

    /** The game (re)started on the same server: a new activity that calls Platform.init. */
    static Activity launch() {
        logOn();
        results.clear();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        Platform.getInstance().init(activity, "YOUR_APP_KEY", (code, state, data) -> results.add(code + " " + state));
        return activity;
    }

    /**
     * The app is no debug build, so its start turns the SDK's log off; the tests read the reported
     * events from it.
     */
    static void logOn() {
        SQLog.replaceLogAdapter(new AndroidLogAdapter("sq_sdk"), AndroidLogAdapter.class);
    }

    /** Leaves the server as a fresh one for the tests that follow (no refused init, no resign). */
    static void finish() {
        Standin.reset();
    }

    /** Starts the SDK and accepts the first-run agreement, until the game hears init success. */
    static Activity ready() {
        return ready(() -> {
        });
    }

    static Activity ready(Runnable settings) {
        start(settings);
        click(dialog("FirstLoginAgreementDialog"), com.sq.channel.sq.R.id.agree_txt);
        await("init success", () -> results.contains("0 0"));
        return activity;
    }

    /** The dialog shown under the tag, once it is there. */
    static DialogFragment dialog(String tag) {
        DialogFragment[] d = new DialogFragment[1];
        await(tag, () -> (d[0] = shown(tag)) != null);
        return d[0];
    }

    /** The dialog on screen under the tag, or null. */
    static DialogFragment shown(String tag) {
        DialogFragment d = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return d != null && d.getView() != null && d.isAdded() ? d : null;
    }

    static void click(DialogFragment dialog, int id) {
        View view = dialog.getView().findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
        idle();
    }

    static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /** The text of the last toast on the activity's window, or null. */
    static String toast() {
        String text = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            TextView t = v.findViewById(R.id.tv_msg);
            if (t != null) {
                text = t.getText().toString();
            }
        }
        return text;
    }

    /** The names of the events reported so far. */
    static List<String> events() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            int at = item.msg.indexOf("触发上报");
            if (at >= 0) {
                names.add(item.msg.substring(at + 4).replaceFirst(",.*", ""));
            }
        }
        return names;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(String what, BooleanSupplier condition) {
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
        assertTrue("timed out waiting for " + what, met);
    }
}
