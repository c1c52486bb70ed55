/*
 * Sits behind one WebView as its WebViewClient and, through mChromeClient, as its WebChromeClient.
 * Hooks are kept in a copy-on-write list seeded with the agent's global hooks, so adding a hook
 * while an event is being dispatched does not disturb the loop in progress. For each page it
 * records the start time and any main-frame error between onPageStarted and onPageFinished, and
 * reports them through the agent before telling the hooks. File choosing works only after
 * setActivity gets an activity: the chooser intent is started for result, and the activity must
 * pass the result back through onActivityResult.
 */
package com.sq.webview.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.SystemClock;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sq.webview.SQWebAgent;
import com.sq.webview.WebHook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The web view's client: hands each event to the hooks in order, reports page loads to the
 * agent, and in activity mode lets pages pick files through the activity.
 */
public class WebHookDispatcher extends WebViewClient {

    /**
     * onActivityResult uses this code to pick out the chooser's result and ignores every other
     * code.
     */
    private static final int REQUEST_FILE_CHOOSER = 0x5701;

    private final SQWebAgent mAgent;
    private final List<WebHook> mWebHooks = new CopyOnWriteArrayList<>();
    private Activity mActivity;
    private ValueCallback<Uri[]> mFileCallback;
    private long mPageStart;
    private int mPageError;
    private String mPageErrorDescription;

    WebHookDispatcher(SQWebAgent agent) {
        mAgent = agent;
        mWebHooks.addAll(agent.getGlobalWebHooks());
    }

    public WebHookDispatcher addWebHook(WebHook webHook) {
        mWebHooks.add(webHook);
        return this;
    }

    public WebHookDispatcher addWebHook(int index, WebHook webHook) {
        // The index is clamped into 0..size. For example, -3 inserts first, and 99 on a list of 2
        // inserts at position 2, the end.
        mWebHooks.add(Math.max(0, Math.min(index, mWebHooks.size())), webHook);
        return this;
    }

    void setActivity(Activity activity) {
        mActivity = activity;
    }

    void onWebInit(WebView webView) {
        for (WebHook hook : mWebHooks) {
            hook.onWebInit(webView);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        for (WebHook hook : mWebHooks) {
            if (hook.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
        }
        // No hook claimed the URL, so the WebView loads it itself.
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request overload forwards to the string one, so hooks see the URL the same way
        // whichever overload the WebView calls.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Reset on each page so a start time or an error from the previous page does not carry
        // into this page's report.
        mPageStart = SystemClock.elapsedRealtime();
        mPageError = 0;
        mPageErrorDescription = null;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors from subresources are ignored. If several main-frame errors arrive, the last one
        // is kept.
        if (request.isForMainFrame()) {
            mPageError = error.getErrorCode();
            mPageErrorDescription = String.valueOf(error.getDescription());
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The cost is the milliseconds since onPageStarted. For example, a start at 10 000 and a
        // finish at 10 850 gives 850. The load is reported before any hook runs.
        mAgent.reportLoad(url, SystemClock.elapsedRealtime() - mPageStart, mPageError, mPageErrorDescription);
        for (WebHook hook : mWebHooks) {
            hook.onPageFinished(view, url);
        }
    }

    /**
     * Every hook hears of the error in order, and the one that answers decides (the common agent's
     * SslErrorWebHook); with no hooks the page is refused.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (mWebHooks.isEmpty()) {
            handler.cancel();
            return;
        }
        for (WebHook hook : mWebHooks) {
            hook.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Package-private; SQWebView installs it as the WebView's WebChromeClient.
     */
    final WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Outside activity mode this returns false, telling the WebView the chooser was not
            // shown.
            if (mActivity == null) {
                return false;
            }
            // A chooser still pending gets null, which means cancelled, before its callback is
            // replaced, so each callback is answered.
            if (mFileCallback != null) {
                mFileCallback.onReceiveValue(null);
            }
            mFileCallback = filePathCallback;
            try {
                mActivity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
                return true;
            } catch (Exception e) {
                // When the intent cannot be started, the callback is dropped, since returning
                // false says it will not be called.
                mFileCallback = null;
                return false;
            }
        }
    };

    /**
     * The activity hands its results on here, for the file a page asked for.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other codes, or with no chooser pending, are ignored, so an activity can
        // forward every result here.
        if (requestCode != REQUEST_FILE_CHOOSER || mFileCallback == null) {
            return;
        }
        // parseResult gives null for a cancelled or empty result, which the page sees as no file.
        // The callback is then cleared so it is answered only once.
        mFileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        mFileCallback = null;
    }
}
