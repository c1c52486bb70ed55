/*
 * Market whose deep link and web page are keyed by a product id parsed from the constructor URL
 * rather than by the package name; without an id, both methods return null and only the
 * constructor URL is left to try.
 */
package com.cyrelia.common.util.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OnestoreMarket extends BaseMarket {

    private static final String STORE_PKG = "com.skt.skaf.A000Z00040";

    private String mOnestorePID;

    OnestoreMarket(String url) {
        super(STORE_PKG, url);
        // Onestore 跳转解析 PID
        if (url == null) {
            // A null URL leaves the id null.
            return;
        }
        // The lookbehind takes the word characters after the first prodId=, so
        // ...?prodId=0000123&lang=ko yields 0000123; with no match, the id stays null.
        Pattern pattern = Pattern.compile("(?<=prodId=)\\w+");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            mOnestorePID = matcher.group();
        }
    }

    @Override
    protected Intent getMarketIntent(Context context) {
        if (TextUtils.isEmpty(mOnestorePID)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("onestore://common/product/" + mOnestorePID));
        intent.setPackage(STORE_PKG);
        return intent;
    }

    @Override
    protected String getWebUrl(Context context) {
        if (TextUtils.isEmpty(mOnestorePID)) {
            return null;
        }
        return "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=" + mOnestorePID;
    }
}
