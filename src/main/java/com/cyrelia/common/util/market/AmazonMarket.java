/*
 * Opens this app's page in the Amazon Appstore: getMarketIntent builds an amzn link for the store
 * app, and getWebUrl gives the web page for the same package name.
 */
package com.cyrelia.common.util.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class AmazonMarket extends BaseMarket {

    private static final String STORE_PKG = "com.amazon.venezia";

    AmazonMarket(String url) {
        super(STORE_PKG, url);
    }

    @Override
    protected Intent getMarketIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("amzn://apps/android?p=" + context.getPackageName()));
        // Limiting the intent to the store's package keeps another app that handles the scheme
        // from taking it.
        intent.setPackage(STORE_PKG);
        return intent;
    }

    @Override
    protected String getWebUrl(Context context) {
        return "https://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName();
    }
}
