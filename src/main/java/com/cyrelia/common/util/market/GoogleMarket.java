/*
 * Opens this app's page in Google Play: getMarketIntent builds a market link for the Play Store
 * app, and getWebUrl gives the web page for the same package name.
 */
package com.cyrelia.common.util.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class GoogleMarket extends BaseMarket {

    private static final String STORE_PKG = "com.android.vending";

    GoogleMarket(String url) {
        super(STORE_PKG, url);
    }

    @Override
    protected Intent getMarketIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + context.getPackageName()));
        // Limiting the intent to the store's package keeps another app that handles the market
        // scheme from taking it.
        intent.setPackage(STORE_PKG);
        return intent;
    }

    @Override
    protected String getWebUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
