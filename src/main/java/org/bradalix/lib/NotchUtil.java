/*
 * Detects a screen notch and its size through several vendor-specific probes: reflective calls on
 * helper classes loaded by name, system properties read with SystemPropertiesHelper, a
 * package-manager feature, framework dimen resources and fixed per-model tables. The getters that
 * build their own array put width at index 0 and height at index 1. All six size getters share one
 * static cache, so whichever getter stores a result first decides what every later getter returns,
 * even a getter for a different probe.
 */
package org.bradalix.lib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;

class NotchUtil {
    /**
     * Null until a size getter stores an array; after that every size getter returns it without
     * probing again.
     */
    private static int[] notchSizeCache;

    /**
     * Loads the helper class by name through the context's class loader and reflectively calls its
     * hasNotchInScreen method; any failure, Errors included, gives false.
     */
    public static boolean hasNotchHuawei(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (HwNotchSizeUtil != null) {
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                return (Boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (ClassNotFoundException e) {
            Log.e("xgame-log", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("xgame-log", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("xgame-log", "hasNotchInScreen Exception");
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Caches whatever array the helper's getNotchSize returns; if the class or method is missing
     * or the call throws an Exception, {0, 0} is cached and returned instead.
     */
    public static int[] getNotchSizeFromHuawei(Context context) {
        if (notchSizeCache != null) {
            return notchSizeCache;
        }
        int[] defaultDims = new int[]{0, 0};
        int[] dim = defaultDims;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = null;
            HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (HwNotchSizeUtil != null) {
                Method get = HwNotchSizeUtil.getMethod("getNotchSize");
                dim = (int[]) get.invoke(HwNotchSizeUtil);
            }
        } catch (ClassNotFoundException e) {
            Log.e("xgame-log", "getNotchSize ClassNotFoundException");
            dim = defaultDims;
        } catch (NoSuchMethodException e) {
            Log.e("xgame-log", "getNotchSize NoSuchMethodException");
            dim = defaultDims;
        } catch (Exception e) {
            Log.e("xgame-log", "getNotchSize Exception");
            dim = defaultDims;
        }
        notchSizeCache = dim;
        return dim;
    }

    /**
     * Only reports the vendor screen-shape system feature; no size is read here.
     */
    public static boolean hasNotchOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Parses the size from a vendor property. The cache is set to {0, 0} before parsing, so a
     * failure part-way leaves the fields filled so far cached, and a property without a comma
     * yields {0, 0}.
     */
    public static int[] getNotchSizeAtOppo(Context context) {
        if (notchSizeCache != null) {
            return notchSizeCache;
        }
        notchSizeCache = new int[]{0, 0};

        try {
            String str = SystemPropertiesHelper.getProperty("ro.oppo.screen.heteromorphism");
            Log.i("xgame-log", "ro.oppo.screen.heteromorphism : " + str);
            // The number after the last comma becomes the height: for "100,0:500,80" the last
            // comma is at index 9, giving 80.
            int index = str.lastIndexOf(",");
            if (index != -1) {
                notchSizeCache[1] = Integer.parseInt(str.substring(index + 1));

                // Stepping back past that comma, the number between the previous colon (or,
                // failing that, comma) and it is read as the right edge; the example finds the
                // colon at index 5 and reads 500.
                index--;
                int start = str.lastIndexOf(":", index);
                if (start == -1) {
                    start = str.lastIndexOf(",", index);
                }
                if (start != -1) {
                    int end = Integer.parseInt(str.substring(start + 1, index + 1));
                    // The number before the first comma is the left edge, so width = 500 - 100 =
                    // 400 in the example.
                    index = str.indexOf(",");
                    if (index != -1) {
                        start = Integer.parseInt(str.substring(0, index));
                        notchSizeCache[0] = end - start;
                    }
                }

                // A width that is missing or not positive falls back to twice the height, e.g. a
                // height of 80 gives 160.
                if (notchSizeCache[0] <= 0) {
                    notchSizeCache[0] = 2 * notchSizeCache[1];
                }
            }
        } catch (Exception | Error e) {
            Log.i("xgame-log", "getNotchHeightAtOppo Exception: " + e.getMessage());
        }
        return notchSizeCache;
    }

    /**
     * Reflectively calls isFeatureSupport(int) on a framework class loaded by name; a missing
     * class or method, a failed call or an Error all give false.
     */
    private static boolean isVivoFeatureSupport(int feature, @NonNull Context context) {
        boolean result = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            if (FtFeature != null) {
                Method get = FtFeature.getMethod("isFeatureSupport", int.class);
                result = (boolean) get.invoke(FtFeature, feature);
                Log.i("xgame-log", "isVivoFeatureSupport: " + result);
            }
            return result;
        }catch (Exception| Error e){
            Log.i("xgame-log", "isVivoFeatureSupport Exception: " + e.getMessage());
        }
        return false;
    }

    public static boolean hasNotchVivo(Context context) {
        return isVivoFeatureSupport(32, context);
    }

    /**
     * Caches {300, 53} only when no earlier getter has stored a size; otherwise that stored size
     * wins.
     */
    public static int[] getDefaultNotchSize(Context context) {
        if (notchSizeCache != null) {
            return notchSizeCache;
        }
        notchSizeCache = new int[]{300, 53};
        return notchSizeCache;
    }

    /**
     * Reads the android package's notch_height and notch_width dimens as pixels; a name that does
     * not resolve returns identifier 0 and leaves that field 0.
     */
    public static int[] getNotchSizeFromResources(Context context) {
        if (notchSizeCache != null) {
            return notchSizeCache;
        }
        notchSizeCache = new int[]{0, 0};
        try {
            // notch_height
            int resourceId = 0;
            resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                notchSizeCache[1] = context.getResources().getDimensionPixelSize(resourceId);
            }
            // notch_width
            resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
            if (resourceId > 0) {
                notchSizeCache[0] = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Error e) {
        }
        return notchSizeCache;
    }

    /**
     * Picks a panel height from Build.MODEL, then from the ro.product.display property, falling
     * back to the given height when nothing matches or a lookup throws. The check height >
     * lcdHeight - 10 allows a 10-pixel margin: model xt1941-2 gives 1520, so 1515 passes and 1400
     * fails.
     */
    public static boolean hasNotchLenovo(Context context, int height) {
        boolean ret = false;
        int lcdHeight;
        try {
            lcdHeight = Build.MODEL.toLowerCase().contains("xt1941-2") ? 1520 : 
            Build.MODEL.toLowerCase().contains("xt1943-1") ? 2246 : (
                SystemPropertiesHelper.getSystemProperty("ro.product.display").toLowerCase().contains("lenovo z5") ? 2246 :
                SystemPropertiesHelper.getSystemProperty("ro.product.display").toLowerCase().contains("lenovo z5 s") ? 2340 :
                SystemPropertiesHelper.getSystemProperty("ro.product.display").toLowerCase().contains("lenovo s5 pro") ? 2246 :
                SystemPropertiesHelper.getSystemProperty("ro.product.display").toLowerCase().contains("lenovo z6 pro") ? 2340 : height);
        } catch (Exception | Error e) {
            Log.e("xgame-log", e.toString());
            lcdHeight = height;
        }
        ret = height > (lcdHeight - 10);
        // A height that passes counts only if the shared size, possibly cached earlier by another
        // getter, has a non-zero height.
        if (ret) {
            ret = getNotchSizeAtLenovo(context)[1] != 0;
        }
        Log.i("xgame-log", "hasNotchInScreenAtLenovoOS return " + String.valueOf(ret));
        return ret;
    }

    /**
     * Tests Build.MODEL, then substrings of ro.product.display, in order with the first match
     * winning; no match or a failed lookup leaves {0, 0} cached.
     */
    public static int[] getNotchSizeAtLenovo(Context context) {
        if (notchSizeCache != null) {
            return notchSizeCache;
        }
        notchSizeCache = new int[]{0, 0};
        try {
            if (Build.MODEL.toLowerCase().contains("xt1941-2")) {
                notchSizeCache[0] = 378;
                notchSizeCache[1] = 62;
            } else if (Build.MODEL.toLowerCase().contains("xt1943-1")) {
                notchSizeCache[0] = 558;
                notchSizeCache[1] = 91;
            } else if (SystemPropertiesHelper.getSystemProperty("ro.product.display").toLowerCase().contains("lenovo z5")) {
                notchSizeCache[0] = 360;
                notchSizeCache[1] = 86;
            } else if (SystemPropertiesHelper.getSystemProperty("ro.product.display").toLowerCase().contains("lenovo z5 s")) {
                notchSizeCache[0] = 160;
                notchSizeCache[1] = 86;
            } else if (SystemPropertiesHelper.getSystemProperty("ro.product.display").toLowerCase().contains("lenovo s5 pro")) {
                notchSizeCache[0] = 528;
                notchSizeCache[1] = 86;
            } else if (SystemPropertiesHelper.getSystemProperty("ro.product.display").toLowerCase().contains("lenovo z6 pro")) {
                notchSizeCache[0] = 100;
                notchSizeCache[1] = 86;
            }
        } catch (Exception | Error e) {
            Log.e("xgame-log", e.toString());
        }
        Log.i("xgame-log", "getNotchHeightAtLenovoOS " + String.valueOf(notchSizeCache[0]) + "," + String.valueOf(notchSizeCache[1]));
        return notchSizeCache;
    }

    /**
     * True only when the vendor notch property is non-empty and parses to 1; a non-numeric value
     * throws inside the try and gives false.
     */
    public static boolean hasNotchMiui(Context context) {
        try {
            String des = SystemPropertiesHelper.getProperty("ro.miui.notch");
            if (des.length() != 0 && Integer.parseInt(des) == 1) {
                return true;
            }
        } catch (Exception | Error e) {
            Log.i("xgame-log", "hasNotchInScreenAtMiui Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Splits the property on hyphens and takes width as field 2 minus field 0 and height as field
     * 3 minus field 1, so "10-0-110-40" gives {100, 40}.
     */
    public static int[] getNotchRect(Context context) {
        if (notchSizeCache != null) {
            return notchSizeCache;
        }
        notchSizeCache = new int[]{0, 0};
        String notchRectStr = SystemPropertiesHelper.getProperty("ro.freeme.lcd.notch_rect");
        String[] rects = notchRectStr.split("-");
        if (rects != null) {
            int leftT = 0;
            int topT = 0;
            int rightT = 0;
            int bottomT = 0;
            // Fields are parsed in order; after a parse failure, earlier fields keep their values
            // and the rest stay 0, so "10-0-x-40" gives {-10, 0}.
            try {
                leftT = rects.length > 0 ? Integer.parseInt(rects[0]) : leftT;
                topT = rects.length > 1 ? Integer.parseInt(rects[1]) : topT;
                rightT = rects.length > 2 ? Integer.parseInt(rects[2]) : rightT;
                bottomT = rects.length > 3 ? Integer.parseInt(rects[3]) : bottomT;
            } catch (Exception e) {
                Log.e("xgame-log", e.toString());
            }
            notchSizeCache[0] = rightT - leftT;
            notchSizeCache[1] = bottomT - topT;
            return notchSizeCache;
        }
        return notchSizeCache;
    }

    /**
     * True only when ro.sf.lcd_height equals the given height and the width is non-zero; because
     * && short-circuits, getNotchRect, and so the cache, is touched only when the heights match.
     */
    public static boolean isNotchLcdHeight(Context context, int height) {
        int lcdHeight = SystemPropertiesHelper.getIntProperty("ro.sf.lcd_height");
        if (lcdHeight == height && getNotchRect(context)[0] != 0) {
            return true;
        } else {
            return false;
        }
    }
}
