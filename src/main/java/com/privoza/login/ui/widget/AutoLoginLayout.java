/*
 * Wraps an AutoLoginToastView in a full-size RelativeLayout and shows it as a separate overlay
 * window through the WindowManager. The constructor builds the toast view: any nonzero color gives
 * it a background, and it is pinned to the top and centered horizontally. show() and hide() add
 * and remove this layout as a window. They rely on the mHasShow flag, so repeated show() calls add
 * the window only once and hide() only removes what show() added. The remaining setters forward
 * straight to the inner toast view.
 */
package com.privoza.login.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.privoza.login.R;

public class AutoLoginLayout extends RelativeLayout {
    private boolean mHasShow;
    private AutoLoginToastView mToastView;

    public AutoLoginLayout(Context context, int backgroundColor) {
        super(context);
        init(backgroundColor);
    }

    private void init(int backgroundColor) {
        AutoLoginToastView.Builder builder = new AutoLoginToastView.Builder(getContext());
        builder
                .setBackgroundColor(backgroundColor)
                .setGravity(Gravity.TOP)
                .setVerb(RelativeLayout.CENTER_HORIZONTAL)
                .setLayout(R.layout.sy37_s_auto_login_layout);
        // MATCH_PARENT lets the toast view fill the whole window, so its own gravity and centering
        // rule decide where the inflated content sits.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mToastView = builder.build();
        addView(mToastView, layoutParams);
    }

    public void show() {
        Context context = getContext();
        if (context == null){
            return;
        }

        if (!mHasShow) {
            WindowManager wm = (WindowManager) context
                    .getSystemService("window");

            // Not focusable and not touch-modal, so keys and touches outside the view still reach
            // the window beneath. The layout flags let the overlay extend past screen insets, and
            // RGBA_8888 allows a translucent background.
            WindowManager.LayoutParams layoutParamsWindow = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.RGBA_8888);
            layoutParamsWindow.gravity = Gravity.LEFT
                    | Gravity.CENTER_VERTICAL;

            // Any exception from addView is swallowed, so a failed attach does not crash the
            // caller.
            try {
                wm.addView(this, layoutParamsWindow);
            } catch (Exception ignored) {
            }
            // The flag is set after the add attempt whether or not it succeeded, so further show()
            // calls do nothing until hide() runs.
            mHasShow = true;
        }
    }

    public void hide() {
        Context context = getContext();
        if (context == null){
            return;
        }

        if (mHasShow) {
            WindowManager wm = (WindowManager) context
                    .getSystemService("window");
            try {
                // Failures from removeView are ignored and the flag is cleared anyway, so a later
                // show() will try to add the window again.
                wm.removeView(this);
            } catch (Exception ignored) {
            }
            mHasShow = false;
        }
    }

    public void setContent(String data) {
        mToastView.setContent(data);
    }

    public void setHasLogin(boolean hasLogin){
        mToastView.setHasLogin(hasLogin);
    }

    public void setOnChangeListener(AutoLoginToastView.AccountChangeListener onaccountChangeListener) {
        mToastView.setOnChangeListener(onaccountChangeListener);
    }
}
