/*
 * Takes over every navigation in the web view. http and https URLs are loaded again in the same
 * view. Any other scheme is turned into an Android intent and started from the hook's context, and
 * a failed launch is only logged.
 */
package com.cyrelia.common.ui.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.webview.SimpleWebHook;

/**
 * 跳转链接处理
 */
public class OverrideUrlWebHook extends SimpleWebHook {

    private static final String HTTP = "http";
    private static final String HTTPS = "https";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);

        if (url == null) return true;

        SqLogUtil.d("shouldOverrideUrlLoading url:" + url);
        if (url.startsWith(HTTP) || url.startsWith(HTTPS)) {
            view.loadUrl(url);
        } else {
            handleIntent(url);
        }
        // Always true, so the WebView never loads the URL by itself; web URLs were already loaded
        // explicitly above.
        return true;
    }

    //当解析到的url不是以http, https开头的, 解析为Intent,
    //解析成功则跳转；解析异常则忽略
    private void handleIntent(String url) {
        String pkg = null;
        try {
            Intent intent;
            if (url.startsWith("intent://")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                pkg = intent.getPackage();
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }

            getContext().startActivity(intent);
        } catch (Exception e) {
            SqLogUtil.w("跳转异常, " + e.getMessage() + ", pkg=" + pkg);
        }
    }

}
