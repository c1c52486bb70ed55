/*
 * Market for the store app in STORE_PKG, with a deep link and a web page that are both keyed by
 * the running app's package name.
 */
package com.cyrelia.common.util.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class HuaweiMarket extends BaseMarket {

    private static final String STORE_PKG = "com.huawei.appmarket";

    HuaweiMarket(String url) {
        super(STORE_PKG, url);
    }

    @Override
    protected Intent getMarketIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("appmarket://details?id=" + context.getPackageName()));
        intent.setPackage(STORE_PKG);
        return intent;
    }

    @Override
    protected String getWebUrl(Context context) {
        return "https://appgallery.cloud.huawei.com/appDetail?pkgName=" + context.getPackageName();
    }
}
