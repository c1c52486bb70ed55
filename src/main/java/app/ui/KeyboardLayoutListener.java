/*
 * Global layout listener that, on each layout pass, reads the window's visible display frame
 * through the held LinearLayout.
 */
package app.ui;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final LinearLayout layout;

    public KeyboardLayoutListener(LinearLayout resource) {

        this.layout = resource;
    }

    @Override
    public final void onGlobalLayout() {

        Rect rectangle = new Rect();
        // Fills the rect with the window area not covered by system decorations such as the soft
        // keyboard.
        layout.getWindowVisibleDisplayFrame(rectangle);
    }
}
