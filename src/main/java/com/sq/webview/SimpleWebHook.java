package com.sq.webview;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * A hook that does nothing and takes no URL; subclasses override what they need. It keeps the
 * context of the web view it last served, for getContext.
 */
public class SimpleWebHook implements WebHook {

    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onWebInit(WebView webView) {
        mContext = webView.getContext();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        mContext = view.getContext();
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mContext = view.getContext();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        mContext = view.getContext();
    }
}
