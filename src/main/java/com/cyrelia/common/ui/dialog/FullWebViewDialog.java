/*
 * Shows a web page in a full-screen dialog and lets page script control the dialog through the
 * JsInterface.JSPageOperationEx callbacks. setUrl has to be called before the dialog is created,
 * because onCreate builds the web view, attaches a BaseJsObj whose page proxy is this dialog, and
 * loads mUrl once. Script requests to close or confirm dismiss the dialog, invalidateBack switches
 * cancelability, and refresh reloads the page. The back key steps through web history first when
 * isWebCanGoBack allows it.
 */
package com.cyrelia.common.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sq.webview.ui.WebUICreator;
import com.sq.webview.view.SQWebView;
import com.cyrelia.common.other.BaseJsObj;
import com.cyrelia.common.other.JsInterface;
import com.cyrelia.common.other.UrlUtil;
import com.cyrelia.common.ui.web.SQWebAgentGetter;
import com.cyrelia.common.util.SQContextWrapper;

public class FullWebViewDialog extends FullTranslucentDialog implements JsInterface.JSPageOperationEx {

    protected String mUrl;
    protected SQWebView mWebView;
    protected boolean isWebCanGoBack = true;        //默认是true

    public FullWebViewDialog(Context context) {
        super(context);
    }

    public FullWebViewDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Subclasses can override this to supply a different script bridge; onCreate calls it once and
     * sets this dialog as its page proxy.
     */
    protected BaseJsObj getJsInterface() {
        return new BaseJsObj(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseJsObj jsInterface = getJsInterface();
        jsInterface.setPageProxy(this);
        // The web view is built without system, title or tool bars, and its close callback
        // dismisses the dialog through close().
        mWebView = WebUICreator.with(SQWebAgentGetter.getCommonAgent())
                .hideSystemBar(true)
                .showTitleBar(false)
                .showToolBar(false)
                .jsInterface(jsInterface)
                .createSQWebView(getContext(), v -> close());
        FrameLayout container = new FrameLayout(getContext());
        container.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(container);
        // Adjust-resize lets the page shrink when the soft keyboard opens, and the keyboard starts
        // hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mWebView.loadUrl(mUrl);
    }

    public void setUrl(String url) {
        // mUrl holds the result of UrlUtil.constructWebUrlParam, not the raw argument, and it is
        // what onCreate loads.
        mUrl = UrlUtil.constructWebUrlParam(SQContextWrapper.getApplicationContext(), url);
    }

    @Override
    public void onBackPressed() {
        // Back steps the web view back only when isWebCanGoBack is true and the page has history;
        // otherwise the default Dialog handling runs, which cancels the dialog only if it is
        // cancelable.
        if (isWebCanGoBack && mWebView != null && mWebView.getRealWebView().canGoBack()) {
            mWebView.getRealWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void refreshToolBar(boolean show) {
        // This and refreshTitleBar need onCreate to have built mWebView first.
        mWebView.refreshToolBar(show);
    }

    @Override
    public void refreshTitleBar(boolean show) {
        mWebView.refreshTitleBar(show);
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public void confirm() {
        dismiss();
    }

    @Override
    public void invalidateBack(boolean b) {
        // Passing true makes the dialog non-cancelable, so back and outside touches stop
        // cancelling it; web history navigation in onBackPressed still works.
        setCancelable(!b);
    }

    @Override
    public void refresh() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }


    /**
     * 沿ContextWrapper链查找WebView所在的Activity
     */
    public Activity getActivityFromWebView() {
        // Needs mWebView, so it is usable only after onCreate; the loop stops at the first
        // Activity or at a context that is not a ContextWrapper.
        Context context = mWebView.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }

        //找不到Activity
        return null;
    }
}
