package com.sq.webview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sq.webview.view.JSPageOperation;

/**
 * The object a page's scripts call by its name. The page operations (close, refresh, title and
 * tool bars, back) go to the JSPageOperation that the page's host sets.
 */
public class SQBaseJSInterface {

    private final String mJsName;
    private final Context mContext;
    private WebView mWebView;
    private JSPageOperation mJSPageOperation;

    public SQBaseJSInterface(String jsName, Context context) {
        mJsName = jsName;
        mContext = context;
    }

    public String getJsName() {
        return mJsName;
    }

    public void setJSPageOperation(JSPageOperation operation) {
        mJSPageOperation = operation;
    }

    public JSPageOperation getJSPageOperation() {
        return mJSPageOperation;
    }

    /**
     * Called by the web view this object is added to.
     */
    public void attach(WebView webView) {
        mWebView = webView;
    }

    /**
     * The activity the web view is shown in, found along the context chain of the web view (or
     * of the context given at construction); null when there is none.
     */
    public Activity getActivityFromWebView() {
        Context context = mWebView != null ? mWebView.getContext() : mContext;
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Opens the URL outside the app, in the browser.
     */
    @JavascriptInterface
    public void openActionBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Activity activity = getActivityFromWebView();
        Context context = activity != null ? activity : mContext;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // no browser
        }
    }

    @JavascriptInterface
    public void close() {
        if (mJSPageOperation != null) {
            mJSPageOperation.close();
        }
    }

    @JavascriptInterface
    public void refresh() {
        if (mJSPageOperation != null) {
            mJSPageOperation.refresh();
        }
    }

    @JavascriptInterface
    public void refreshTitleBar(boolean show) {
        if (mJSPageOperation != null) {
            mJSPageOperation.refreshTitleBar(show);
        }
    }

    @JavascriptInterface
    public void refreshToolBar(boolean show) {
        if (mJSPageOperation != null) {
            mJSPageOperation.refreshToolBar(show);
        }
    }

    @JavascriptInterface
    public void invalidateBack(boolean enable) {
        if (mJSPageOperation != null) {
            mJSPageOperation.invalidateBack(enable);
        }
    }
}
