/*
 * Hides the status and navigation bars on a window, an activity or a dialog by setting system UI
 * flags on the decor view. It can also hide the soft keyboard for a view. Each overload does
 * nothing when given null.
 */
package com.cyrelia.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * Immersive full screen for the game's windows and the SDK's dialogs.
 */
public class StatusBarUtil {

    /**
     * The layout flags let content draw under the bars, the hide flags remove the bars, and sticky
     * immersive lets a swipe show them briefly without clearing the flags.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void hideSystemUI(Window window) {
        if (window == null) {
            return;
        }
        // This replaces the decor view's whole system UI mask, so any other flag set on it earlier
        // is dropped.
        window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    public static void hideSystemUI(Activity activity) {
        if (activity != null) {
            hideSystemUI(activity.getWindow());
        }
    }

    public static void hideSystemUI(Dialog dialog) {
        if (dialog != null) {
            hideSystemUI(dialog.getWindow());
        }
    }

    public static void hideSystemKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 is passed, so the keyboard is hidden however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
