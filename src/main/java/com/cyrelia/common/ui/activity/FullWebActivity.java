/*
 * Shows a single url in a full-screen activity whose whole content is an SQWebView built by
 * WebUICreator. startPage passes the url as the WEB_URL extra, and onCreate reads it back, wires
 * up a BaseJsObj whose page proxy is this activity, and loads the url. Page calls from JavaScript
 * arrive through the JSPageOperationEx methods, most of which act on mWebView only while it is
 * non-null. Back presses walk the web history first, and onDestroy detaches and destroys the web
 * view and then nulls the field.
 */
package com.cyrelia.common.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.webview.SimpleWebHook;
import com.sq.webview.ui.WebUICreator;
import com.sq.webview.view.SQWebView;
import com.cyrelia.common.other.BaseJsObj;
import com.cyrelia.common.other.JsInterface;
import com.cyrelia.common.ui.web.SQWebAgentGetter;
import com.cyrelia.common.util.StatusBarUtil;

/**
 * 全屏 webView 页面
 */
public class FullWebActivity extends Activity implements JsInterface.JSPageOperationEx {

    public static final String WEB_URL = "url";

    protected SQWebView mWebView;
    protected String mUrl;

    // 是否可进行页面回退，为 false 时直接结束 Activity
    protected boolean isWebCanGoBack = true;

    public static void startPage(Context context, String url) {
        Intent intent = new Intent(context, FullWebActivity.class);
        intent.putExtra(WEB_URL, url);
        context.startActivity(intent);
    }

    /**
     * Subclasses can override this to supply their own JavaScript object; onCreate sets this
     * activity as its page proxy either way.
     */
    protected BaseJsObj getJsInterface() {
        return new BaseJsObj(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature has to be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        BaseJsObj jsObj = getJsInterface();
        jsObj.setPageProxy(this);
        // The close action from the web UI finishes the activity through close().
        mWebView = WebUICreator.with(SQWebAgentGetter.getCommonAgent())
                .hideSystemBar(true)
                .showTitleBar(false)
                .showToolBar(false)
                .jsInterface(jsObj)
                .createSQWebView(this, v -> close());

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
        AndroidBug5497Workaround.assistActivity(this);
        if (getIntent() != null) {
            mUrl = getIntent().getStringExtra(WEB_URL);
        }
        // Only the part before the first '?' is logged, so query parameters stay out of the log; a
        // missing url logs as "null".
        SqLogUtil.e("打开FullWebActivity: " + String.valueOf(mUrl).split("\\?")[0]);
        mWebView.getRealWebView().getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getWebFunctionWrapper()
                .setActivityMode(this, true)
                .addWebHook(new SimpleWebHook() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // System bars are hidden again after every finished page load, not just
                        // once when the activity is created.
                        StatusBarUtil.hideSystemUI(FullWebActivity.this.getWindow());
                    }
                });
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void refreshToolBar(boolean enable) {
        if (mWebView != null) {
            mWebView.refreshToolBar(enable);
        }
    }

    @Override
    public void refreshTitleBar(boolean enable) {
        if (mWebView != null) {
            mWebView.refreshTitleBar(enable);
        }
    }

    @Override
    public void invalidateBack(boolean enable) {
        // ignore
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void confirm() {
        finish();
    }

    @Override
    public void refresh() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        // When history is available, back goes to the previous page; otherwise, or when
        // isWebCanGoBack is false, the activity finishes normally.
        if (isWebCanGoBack && mWebView != null && mWebView.getRealWebView().canGoBack()) {
            mWebView.getRealWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        SqLogUtil.e("FullWebActivity onDestroy");
        // The web view is detached from its parent before destroy() is called on it, and the field
        // is then nulled so the null checks in the other methods skip it.
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.getRealWebView().destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebView != null) {
            // Results are passed on to the web hooks, so a web feature that started another
            // activity receives its answer.
            mWebView.getWebFunctionWrapper()
                    .getWebHookDispatcher()
                    .onActivityResult(requestCode, resultCode, data);
        }
    }
}
