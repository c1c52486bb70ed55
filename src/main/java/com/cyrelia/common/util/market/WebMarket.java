/*
 * Opens the given URL with a VIEW intent and reports whether the launch started, without checking
 * for any store app.
 */
package com.cyrelia.common.util.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

class WebMarket implements IMarket {

    private final String mUrl;


    WebMarket(String url) {
        this.mUrl = url;
    }

    @Override
    public boolean goToMarket(Context context) {
        // An empty or null URL returns false, and so does any exception from parsing or starting,
        // such as no handler for the URL.
        if (TextUtils.isEmpty(mUrl)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(mUrl);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
