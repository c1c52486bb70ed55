package com.navercorp.nng.android.sdk;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebChromeClient;

import app.navigation.PopupDialog;
import app.ui.DialogManager;
import app.ui.base.stack.BaseStackView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Standin;

/** Helpers of the community tests: the stand-in servers, waiting on the main looper, the dialog. */
public final class LoungeTestSupport {

    private LoungeTestSupport() {
    }

    /** A started activity of the game, with the SDK started for it on a lounge of its own. */
    public static Activity initLounge(String loungeId, NNGCallbackListener listener) throws Exception {
        Standin.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NNGLink.setSdkLoadListener(listener);
        NNGLink.initModule(activity, loungeId, "client-" + loungeId, "secret-" + loungeId);
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, giving the stand-in's answers time to come. */
    public static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public static PopupDialog dialog() {
        return DialogManager.INSTANCE.getCurrentDialog();
    }

    /** The view on top of the open dialog's stack, or null. */
    public static BaseStackView top() {
        PopupDialog dialog = dialog();
        if (dialog == null || dialog.getStackManager().getTopRecord() == null) {
            return null;
        }
        return dialog.getStackManager().getTopRecord().getFragment();
    }

    /** Closes what a test left open, as the game does. */
    public static void close() {
        NNGLink.finishSdk();
        ShadowLooper.idleMainLooper();
    }

    /** Whether the statistics host received an event of the classifier whose extra has key = value. */
    @SuppressWarnings("unchecked")
    public static boolean hasJackpotEvent(String classifier, String key, Object value) {
        for (Object record : Standin.received("jackpot")) {
            Map<String, Object> event = (Map<String, Object>) ((Map<String, Object>) record).get("event");
            Map<String, Object> extra = (Map<String, Object>) event.get("extra");
            Object sent = extra == null ? null : extra.get(key);
            // The stand-in reads JSON numbers as doubles
            if (classifier.equals(event.get("classifier")) && (String.valueOf(value).equals(String.valueOf(sent))
                    || value instanceof Number && sent instanceof Number && ((Number) value).doubleValue() == ((Number) sent).doubleValue())) {
                return true;
            }
        }
        return false;
    }


    /** Records the SDK's calls to the game. */
    public static final class Listener implements NNGCallbackListener {
        public int loaded;
        public int unloaded;
        public final List<String> menuCodes = new ArrayList<>();

        @Override
        public void onSdkDidLoaded() {
            loaded++;
        }

        @Override
        public void onSdkDidUnloaded() {
            unloaded++;
        }

        @Override
        public void onCallInGameMenuCode(String menuCode) {
            menuCodes.add(menuCode);
        }
    }

    /** A page's file input for images, without capture. */
    public static final class ImageChooserParams extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return null;
        }
    }
}
