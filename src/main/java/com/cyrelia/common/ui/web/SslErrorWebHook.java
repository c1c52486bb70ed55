/*
 * Answers an SSL certificate error by showing an alert dialog built on the hook's context, after
 * the base hook's own handling.
 */
package com.cyrelia.common.ui.web;

import android.app.AlertDialog;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.sq.webview.SimpleWebHook;

/**
 * ssl证书错误时默认处理
 */
public class SslErrorWebHook extends SimpleWebHook {

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Message and button labels are literal strings shown as written, not resource lookups.
        builder.setMessage("notification_error_ssl_cert_invalid");
        builder.setPositiveButton("continue", (dialog, which) -> handler.cancel());
        builder.setNegativeButton("cancel", (dialog, which) -> handler.cancel());
        // Backing out of the dialog also cancels the handler, so the request does not stay
        // pending.
        builder.setOnCancelListener(d -> handler.cancel());
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
