/*
 * Shared launch logic for store-specific markets: subclasses supply a store deep-link intent and a
 * web URL. goToMarket tries the installed store app first, then web pages. The constructor URL is
 * tried before the subclass URL, and the first attempt that starts an activity ends the chain.
 */
package com.cyrelia.common.util.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sq.sdk.tool.util.AppUtils;

abstract class BaseMarket implements IMarket {

    private final String mStorePkg;
    private final String mUrl;

    protected BaseMarket(String marketPkg, String url) {
        this.mStorePkg = marketPkg;
        this.mUrl = url;
    }

    /**
     * Returns false whenever the store package name is empty, without calling AppUtils.isAppExist.
     */
    protected boolean isMarketExist(Context context) {
        return (!TextUtils.isEmpty(mStorePkg)) && AppUtils.isAppExist(context, mStorePkg);
    }

    protected abstract Intent getMarketIntent(Context context);

    protected abstract String getWebUrl(Context context);

    @Override
    public boolean goToMarket(Context context) {
        if (isMarketExist(context)) {
            return goToApp(context) || goToWeb(context);
        }
        return goToWeb(context);
    }

    private boolean goToApp(Context context) {
        Intent intent = getMarketIntent(context);
        if (intent == null) {
            return false;
        }
        if (!TextUtils.isEmpty(mStorePkg)) {
            intent.setPackage(mStorePkg);
        }
        // Resolving first avoids starting an intent that no activity can handle; when nothing
        // resolves, goToMarket falls back to the web.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(context, intent);
            return true;
        }
        return false;
    }

    private void startActivity(Context context, Intent intent) {
        // NEW_TASK lets a non-Activity context start the activity, and CLEAR_TASK is added with it
        // for both app and web launches.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private boolean goToWeb(Context context) {
        return goToWeb(context, mUrl) || goToWeb(context, getWebUrl(context));
    }

    private boolean goToWeb(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(context, intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
