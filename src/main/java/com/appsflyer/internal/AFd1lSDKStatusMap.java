/*
 * Builds a table giving each deep link status ordinal a case number from 1 to 3; ordinals not
 * listed keep 0.
 */
package com.appsflyer.internal;

import com.appsflyer.deeplink.DeepLinkResult;

final class AFd1lSDKStatusMap {

    // Maps each deep link status ordinal to its switch case index
    static final int[] $SwitchMap$com$appsflyer$deeplink$DeepLinkResult$Status = new int[DeepLinkResult.Status.values().length];

    static {
        // Each entry has its own try, so a missing enum constant skips only that entry instead of
        // failing the whole initializer.
        try {
            $SwitchMap$com$appsflyer$deeplink$DeepLinkResult$Status[DeepLinkResult.Status.FOUND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$appsflyer$deeplink$DeepLinkResult$Status[DeepLinkResult.Status.NOT_FOUND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$appsflyer$deeplink$DeepLinkResult$Status[DeepLinkResult.Status.ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }

}
