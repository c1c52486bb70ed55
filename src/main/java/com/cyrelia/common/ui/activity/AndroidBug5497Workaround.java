package com.cyrelia.common.ui.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * In a full-screen activity, adjustResize does not shrink the content when the keyboard shows
 * (Android issue 5497). This resizes the content view to the visible part of the window instead.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View mChildOfContent;
    private int mUsableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        if (mChildOfContent != null) {
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
        }
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow == mUsableHeightPrevious || usableHeightNow <= 0) {
            return;
        }
        int fullHeight = mChildOfContent.getRootView().getHeight();
        // The keyboard is taken to be showing when it covers more than a quarter of the window.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            mChildOfContent.getLayoutParams().height = usableHeightNow;
        } else {
            mChildOfContent.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeightNow;
    }
}
