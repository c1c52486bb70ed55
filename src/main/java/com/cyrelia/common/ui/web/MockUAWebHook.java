/*
 * Rewrites each WebView's user agent at init by deleting every " Version/" token followed by
 * digits and dots, after the base hook's own setup has run.
 */
package com.cyrelia.common.ui.web;

import android.webkit.WebView;

import com.sq.webview.SimpleWebHook;

import java.util.regex.Pattern;

/**
 * UA移除版本
 */
public class MockUAWebHook extends SimpleWebHook {

    /**
     * The leading space is part of the match, so "like Gecko) Version/4.0 Chrome" becomes "like
     * Gecko) Chrome" with single spacing.
     */
    private static final Pattern UA_PATTERN = Pattern.compile(" Version/[\\d.]+");
    @Override
    public void onWebInit(WebView webView) {
        super.onWebInit(webView);

        String userAgentString = webView.getSettings().getUserAgentString();
        String mockUserAgent = UA_PATTERN.matcher(userAgentString).replaceAll("");
        webView.getSettings().setUserAgentString(mockUserAgent);
    }
}
