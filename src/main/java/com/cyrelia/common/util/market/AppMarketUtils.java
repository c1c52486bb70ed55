/*
 * Opens an app store page for the running app by choosing one IMarket implementation and calling
 * its goToMarket. A non-empty URL always selects WebMarket. Otherwise the lowercased package name
 * is tested against store keywords in a fixed order, the first match wins, and WebMarket is the
 * last fallback.
 */
package com.cyrelia.common.util.market;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class AppMarketUtils {

    /**
     * The order of the checks settles ties: a package such as com.demo.samsung.huawei passes the
     * Samsung test first and gets SamsungMarket.
     */
    private static IMarket createMarket(Context context, String defaultUrl) {
        if (!TextUtils.isEmpty(defaultUrl)) {
            return new WebMarket(defaultUrl);
        }

        if (isOnestore(context)) {
            return new OnestoreMarket(defaultUrl);
        }
        if (isSamsung(context)) {
            return new SamsungMarket(defaultUrl);
        }
        if (isAmazon(context)) {
            return new AmazonMarket(defaultUrl);
        }
        if (isHuawei(context)) {
            return new HuaweiMarket(defaultUrl);
        }
        // 对渠道包名结尾进行的特殊 google 市场支持
        if (isGoogle(context)) {
            return new GoogleMarket(defaultUrl);
        }
        return new WebMarket(defaultUrl);
    }

    /**
     * A null context is ignored, and the boolean returned by the chosen market is discarded, so
     * callers cannot tell whether anything opened.
     */
    public static void goToMarket(Context context, String defaultUrl) {
        if (context == null) {
            return;
        }
        IMarket market = createMarket(context, defaultUrl);
        market.goToMarket(context);
    }

    private static boolean isGoogle(Context context) {
        // Locale.ENGLISH keeps the lowercasing independent of the device locale; for example,
        // com.demo.GameGP becomes com.demo.gamegp and matches.
        return context.getPackageName()
            .toLowerCase(Locale.ENGLISH)
            .endsWith("gp");
    }

    private static boolean isOnestore(Context context) {
        return context.getPackageName()
            .toLowerCase(Locale.ENGLISH)
            .contains("onestore");
    }

    private static boolean isSamsung(Context context) {
        return context.getPackageName()
            .toLowerCase(Locale.ENGLISH)
            .contains("samsung");
    }

    private static boolean isAmazon(Context context) {
        return context.getPackageName()
            .toLowerCase(Locale.ENGLISH)
            .contains("amazon");
    }

    private static boolean isHuawei(Context context) {
        return context.getPackageName()
            .toLowerCase(Locale.ENGLISH)
            .contains("huawei");
    }
}
