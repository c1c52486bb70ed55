/*
 * Converts dp to pixels and gives the display's width and height in pixels, all from the context's
 * display metrics.
 */
package com.cyrelia.common.util;

import android.content.Context;

public class SqDensityUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 gives
        // 26.25 + 0.5, so 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Screen width in pixels.
     */
    public static int getHorizontalSize(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getVerticalSize(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
