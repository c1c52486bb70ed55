/*
 * Market for the store app in STORE_PKG, building its deep link and web page from the running
 * app's package name.
 */
package com.cyrelia.common.util.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class SamsungMarket extends BaseMarket {

    private static final String STORE_PKG = "com.sec.android.app.samsungapps";

    SamsungMarket(String url) {
        super(STORE_PKG, url);
    }

    @Override
    protected Intent getMarketIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("samsungapps://ProductDetail/" + context.getPackageName()));
        intent.setPackage(STORE_PKG);
        return intent;
    }

    @Override
    protected String getWebUrl(Context context) {
        return "https://galaxystore.samsung.com/detail/" + context.getPackageName();
    }
}
