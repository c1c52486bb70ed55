package com.privoza.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.user.GuestAccount;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.PreventRepeatedClick;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.function.init.SdkInitListener;
import com.cyrelia.function.init.SqInitError;
import com.cyrelia.function.init.business.PlatformInit;
import com.cyrelia.login.LoginResultListener;
import com.privoza.login.ui.widget.LoginAccountInputView;
import com.privoza.login.websocket.SqWs;
import com.sq.sdk.tool.util.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.Standin;

/**
 * The login jobs' host in tests: the stand-in servers, the game's activity, the platform's init
 * (M-init config), then the login manager set up as SeaChannel.init does, with the host's answers
 * kept in {@link #results}.
 */
public final class LoginHost {
    public static Activity activity;
    /** What the host was told: "LOGIN ok uid" / "LOGIN fail code", ... */
    public static final List<String> results = new CopyOnWriteArrayList<>();

    private LoginHost() {
    }

    public static void start() throws Exception {
        Standin.start();
        Application app = RuntimeEnvironment.getApplication();
        SQContextWrapper.init(app);
        SpUtils.getInstance().setContext(app);
        SqAtyRef.getInstance();
        // the game's activity is full screen, without an action bar
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class);
        game.get().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        activity = game.setup().get();
        SQContextWrapper.init(activity);
        SqSdkCommonDataRam.getInstance().saveAppKey("YOUR_APP_KEY");
        UrlSqPlatform.setUpHost();
        UserInfoManager.getInstance().clearCurrentUser();
        UserInfoManager.getInstance().setRamEnable(true);
        boolean[] done = new boolean[1];
        new PlatformInit().init(new SdkInitListener() {
            @Override
            public void onInitSuccess() {
                done[0] = true;
            }

            @Override
            public void onInitFail(SqInitError error) {
                throw new AssertionError(error.toString());
            }
        });
        await("platform init", () -> done[0]);
        // each start is a new process of the app: a new login manager on this application
        clear(SqLoginManager.class, "sInstance");
        clear(GuestAccount.class, "sGuestAccount");
        UserInfoManager.getInstance().setGuestLimitType(0);
        results.clear();
        SqLoginManager.getInstance().init(activity);
        SqLoginManager.getInstance().setSqResultListener(new LoginResultListener() {
            @Override
            public void onSuccess(Type type, Bundle bundle) {
                results.add(type + " ok " + bundle.getString(BUNDLE_KEY_USER_ID));
            }

            @Override
            public void onFailed(Type type, Bundle bundle) {
                results.add(type + " fail " + bundle.getString(BUNDLE_KEY_ERROR_CODE));
            }
        });
    }

    /** A new official account name. */
    public static String newName() {
        return "player" + (System.nanoTime() % 1000000);
    }

    /** Leaves no user and no long connection to the tests that follow. */
    public static void stop() throws InterruptedException {
        UserInfoManager.getInstance().logout();
        SqWs.getInstance().disconnect();
        await("disconnected", () -> !SqWs.getInstance().isConnected());
    }

    /** A start under another section of the platform's game config, which is then set back. */
    public static void startWith(String key, Map<String, Object> value, Map<String, Object> usual) throws Exception {
        Standin.setGameConfig(key, value);
        try {
            start();
        } finally {
            Standin.setGameConfig(key, usual);
        }
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The dialog shown under the simple name of its class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T dialog(Class<T> type) {
        idle();
        Fragment f = activity.getFragmentManager().findFragmentByTag(type.getSimpleName());
        return type.isInstance(f) && f.isAdded() ? (T) f : null;
    }

    /** The page of a panel or account dialog shown under the simple name of its class. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(DialogFragment dialog, Class<T> type) {
        idle();
        Fragment f = dialog.getChildFragmentManager().findFragmentByTag(type.getSimpleName());
        return type.isInstance(f) && f.isResumed() ? (T) f : null;
    }

    /** The login button of a picker's row whose label is the string given. */
    public static View button(View root, int rowId, int label) {
        ViewGroup row = root.findViewById(rowId);
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView text = row.getChildAt(i).findViewById(R.id.sy37_btn_text);
            if (text != null && text.getText().toString().equals(activity.getString(label))) {
                return row.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + activity.getString(label));
    }

    public static void type(View root, int id, String text) {
        View v = root.findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        } else {
            ((LoginAccountInputView) v).setText(text);
        }
        idle();
    }

    /** The text of the last window (banner or toast) holding a tv_msg, or null. */
    public static String banner() {
        idle();
        String text = null;
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View v : wm.getViews()) {
            TextView t = v.findViewById(R.id.tv_msg);
            if (t != null && v.isAttachedToWindow()) {
                text = t.getText().toString();
            }
        }
        return text;
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        assertTrue("no view " + id, v != null);
        // the player taps slower than the double-tap guard
        PreventRepeatedClick.clear();
        v.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue(what + ", host got " + results + ", last tip " + banner(), met);
    }
}
