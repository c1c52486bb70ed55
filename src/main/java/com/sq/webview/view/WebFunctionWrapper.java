package com.sq.webview.view;

import android.app.Activity;

import com.sq.webview.WebHook;

/**
 * The functions of one SQWebView that its host configures.
 */
public class WebFunctionWrapper {

    private final WebHookDispatcher mDispatcher;

    WebFunctionWrapper(WebHookDispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    /**
     * With activity mode on, pages can ask for files through the activity; the activity must hand
     * its results to getWebHookDispatcher().onActivityResult.
     */
    public WebFunctionWrapper setActivityMode(Activity activity, boolean enable) {
        mDispatcher.setActivity(enable ? activity : null);
        return this;
    }

    public WebFunctionWrapper addWebHook(WebHook webHook) {
        mDispatcher.addWebHook(webHook);
        return this;
    }

    public WebHookDispatcher getWebHookDispatcher() {
        return mDispatcher;
    }
}
