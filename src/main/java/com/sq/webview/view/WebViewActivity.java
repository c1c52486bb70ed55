/*
 * Shows one SQWebView as the whole content of an activity. startPage puts the plain options in
 * Intent extras and the agent, script object and hooks in static fields, then starts the activity;
 * onCreate reads both back. So the static fields hold whatever the latest startPage set, and two
 * starts in quick succession both use the later values. The activity serves as the script object's
 * JSPageOperation and posts page requests to the UI thread. It also handles the back key (page
 * history first), passes activity results to the dispatcher for file choosing, and destroys the
 * WebView in onDestroy.
 */
package com.sq.webview.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sq.webview.SQBaseJSInterface;
import com.sq.webview.SQWebAgent;
import com.sq.webview.WebHook;

import java.util.List;

/**
 * A web page in its own activity, in the orientation the device is in; Land- and
 * PortraitWebViewActivity fix it. The agent, the script object and the hooks come through static
 * fields, since an Intent cannot carry them.
 */
public class WebViewActivity extends Activity implements JSPageOperation {

    protected static SQBaseJSInterface sSQBaseJSInterface;
    protected static SQWebAgent sAgent;
    protected static List<WebHook> sWebHooks;

    private SQWebView mWebView;
    private boolean mBackEnabled = true;

    public static void startPage(Context context, String url, String title, SQWebAgent sqWebAgent, boolean showToolBar, boolean showTitleBar, boolean hideSystemBar, SQBaseJSInterface sqBaseJSInterface, List<WebHook> webHooks, int backgroundColor) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_title", title);
        intent.putExtra("key_show_title_bar", showTitleBar);
        intent.putExtra("key_show_tool_bar", showToolBar);
        intent.putExtra("key_hide_system_bar", hideSystemBar);
        intent.putExtra("key_background_color", backgroundColor);
        sSQBaseJSInterface = sqBaseJSInterface;
        sAgent = sqWebAgent;
        sWebHooks = webHooks;
        // A context that is not an activity has no task to start into, so NEW_TASK is needed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // With no agent, as after a new process starts with empty static fields, the page closes
        // at once.
        if (sAgent == null) {
            finish();
            return;
        }
        if (intent.getBooleanExtra("key_hide_system_bar", false)) {
            // Hides both the status bar and the navigation bar; with sticky immersive mode, a
            // swipe shows them only for a while.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        SQBaseJSInterface jsInterface = sSQBaseJSInterface;
        if (jsInterface != null) {
            // Set before the view is built, so script calls made during the first load already
            // reach this activity.
            jsInterface.setJSPageOperation(this);
        }
        mWebView = new SQWebView(this, sAgent, intent.getStringExtra("key_title"),
                intent.getBooleanExtra("key_show_title_bar", false),
                intent.getBooleanExtra("key_show_tool_bar", false),
                jsInterface, v -> finish());
        mWebView.setBackgroundColor(intent.getIntExtra("key_background_color", Color.WHITE));
        // Activity mode is on, so file choosers start from this activity and come back through
        // onActivityResult below.
        mWebView.getWebFunctionWrapper().setActivityMode(this, true);
        // These hooks are added after the global ones and after the SQWebView constructor has
        // already called onWebInit, so they never receive onWebInit.
        if (sWebHooks != null) {
            for (WebHook hook : sWebHooks) {
                mWebView.getWebFunctionWrapper().addWebHook(hook);
            }
        }
        setContentView(mWebView);
        // A null URL extra ends up loading about:blank.
        mWebView.loadUrl(intent.getStringExtra("key_url"));
    }

    @Override
    public void onBackPressed() {
        // Page history comes first; only when there is none does back leave the page, and then
        // only while back is enabled.
        if (mWebView != null && mWebView.getRealWebView().canGoBack()) {
            mWebView.getRealWebView().goBack();
        } else if (mBackEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebView != null) {
            // The dispatcher ignores results that are not its own, so every result can be
            // forwarded.
            mWebView.getWebFunctionWrapper().getWebHookDispatcher().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Destroyed and cleared before super.onDestroy, so posted page requests and later
            // results find null and do nothing.
            mWebView.getRealWebView().destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    // Page operations asked by the page's scripts, on the bridge thread.

    @Override
    public void close() {
        // Script calls arrive off the UI thread, so finish is posted to it.
        runOnUiThread(this::finish);
    }

    @Override
    public void refresh() {
        runOnUiThread(() -> {
            if (mWebView != null) {
                mWebView.reload();
            }
        });
    }

    @Override
    public void refreshTitleBar(boolean show) {
        runOnUiThread(() -> {
            if (mWebView != null) {
                mWebView.refreshTitleBar(show);
            }
        });
    }

    @Override
    public void refreshToolBar(boolean show) {
        runOnUiThread(() -> {
            if (mWebView != null) {
                mWebView.refreshToolBar(show);
            }
        });
    }

    /**
     * With back disabled, the back key no longer closes the page (it still walks the history).
     */
    @Override
    public void invalidateBack(boolean disable) {
        // The parameter means disable: true stops the back key from leaving the page.
        mBackEnabled = !disable;
    }
}
