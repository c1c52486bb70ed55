/*
 * Copies a cutout mode value into window layout parameters.
 */
package org.bradalix.lib;

import android.view.WindowManager;

public final class CutoutModeHelper {

    public static void setCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }

}
