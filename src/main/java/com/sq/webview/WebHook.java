package com.sq.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * Takes part in a web view's life: its set-up, its navigations, finished pages and SSL errors.
 * Hooks run in order; the first that returns true from shouldOverrideUrlLoading takes the URL.
 */
public interface WebHook {

    void onWebInit(WebView webView);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
