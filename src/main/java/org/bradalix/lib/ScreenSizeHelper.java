/*
 * Fills a Point with the screen size in pixels, taking each dimension separately as the larger of
 * the display metrics value and the display's real size. Below API 28 the metrics size is replaced
 * by the hidden noncompat pixel fields, which are read by reflection. Each lookup sits in its own
 * try block, so a failure in one still lets the other supply a value.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Field;

public class ScreenSizeHelper {

    // 取真实屏幕尺寸与 DisplayMetrics 尺寸中较大的一个
    public static void getRealScreenSize(Activity activity, Point screenRealSize) {
        // These stay 0 if the metrics lookup fails, so the later max falls back to the real size
        // alone.
        int screenWidth = 0;
        int screenHeight = 0;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            Log.d("xgame-log", "Screen Ratio: [" + screenWidth + "x" + screenHeight + "],density=" + metrics.density + ",densityDpi=" + metrics.densityDpi);
            Log.d("xgame-log", "Screen mDisplayMetrics: " + metrics);

            // API 28 以下使用 noncompat 像素尺寸
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // A missing field throws NoSuchFieldException, which is caught, so the width and
                // height already read from metrics are kept.
                Field field = DisplayMetrics.class.getDeclaredField("noncompatWidthPixels");
                Field fieldHeight = DisplayMetrics.class.getDeclaredField("noncompatHeightPixels");
                if (field != null && fieldHeight != null) {
                    field.setAccessible(true);
                    screenWidth = field.getInt(metrics);
                    screenHeight = fieldHeight.getInt(metrics);
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            Log.e("xgame-log", ex.toString());
        } catch (Error ex) {
            Log.e("xgame-log", ex.toString());
        }

        try {
            // If this throws, the Point keeps whatever values the caller passed in.
            activity.getWindowManager().getDefaultDisplay().getRealSize(screenRealSize);
            // Example: a real size of 2340x1080 with a metrics size of 2160x1080 gives 2340x1080.
            screenRealSize.x = screenRealSize.x > screenWidth ? screenRealSize.x : screenWidth;
            screenRealSize.y = screenRealSize.y > screenHeight ? screenRealSize.y : screenHeight;
        } catch (Exception ex) {
            Log.e("xgame-log", ex.toString());
        } catch (Error ex) {
            Log.e("xgame-log", ex.toString());
        }

        Log.d("xgame-log", "ScreenRealSize: [" + screenRealSize.x + "x" + screenRealSize.y + "]");
    }
}
