/*
 * Puts a WebView in a vertical LinearLayout between a title bar and a tool bar that are built in
 * code, and wires it to an agent. The agent's configWebView runs first, then the script object is
 * added, then a WebHookDispatcher built from the agent becomes both the WebViewClient and, through
 * its chrome client, the WebChromeClient. Both bars are always built and added; the show flags
 * only set their visibility, which refreshTitleBar and refreshToolBar can change later. Each
 * hook's onWebInit runs as the last step of the constructor, after the view is assembled and
 * before the caller loads any URL.
 */
package com.sq.webview.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sq.webview.SQBaseJSInterface;
import com.sq.webview.SQWebAgent;

/**
 * A web view with an optional title bar (title and close) above it and an optional tool bar
 * (back, forward, refresh, close) below it.
 */
public class SQWebView extends LinearLayout {

    private final WebView mWebView;
    private final WebHookDispatcher mDispatcher;
    private final WebFunctionWrapper mFunctionWrapper;
    private final View mTitleBar;
    private final View mToolBar;

    public SQWebView(Context context, SQWebAgent agent, String title, boolean showTitleBar,
                     boolean showToolBar, SQBaseJSInterface jsInterface, View.OnClickListener closeListener) {
        super(context);
        setOrientation(VERTICAL);
        mWebView = new WebView(context);
        WebSettings settings = mWebView.getSettings();
        // DOM storage is enabled before configWebView runs, so the agent's callback can still turn
        // it off.
        settings.setDomStorageEnabled(true);
        // agent must not be null; it is also used below to build the dispatcher.
        agent.configWebView(mWebView);
        if (jsInterface != null) {
            // Attaching before the page loads lets the script object's getActivityFromWebView walk
            // this WebView's context.
            jsInterface.attach(mWebView);
            mWebView.addJavascriptInterface(jsInterface, jsInterface.getJsName());
        }
        // The dispatcher starts with the agent's global hooks; per-view hooks are added later
        // through the wrapper.
        mDispatcher = new WebHookDispatcher(agent);
        mFunctionWrapper = new WebFunctionWrapper(mDispatcher);
        mWebView.setWebViewClient(mDispatcher);
        mWebView.setWebChromeClient(mDispatcher.mChromeClient);

        // Wraps the optional listener so that both Close buttons share one listener that is never
        // null.
        View.OnClickListener close = v -> {
            if (closeListener != null) {
                closeListener.onClick(v);
            }
        };
        LinearLayout titleBar = bar(context);
        // Built with no listener, so the title text does not react to taps; a null title shows as
        // empty text.
        TextView titleView = button(context, title == null ? "" : title, null);
        titleView.setTextColor(Color.BLACK);
        // Zero width with weight 1 lets the title fill the bar and pushes Close to the right end.
        titleBar.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(button(context, "Close", close));
        mTitleBar = titleBar;

        LinearLayout toolBar = bar(context);
        toolBar.addView(button(context, "Back", v -> {
            // Back and Forward do nothing at either end of the history.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }), weighted());
        toolBar.addView(button(context, "Forward", v -> {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        }), weighted());
        toolBar.addView(button(context, "Refresh", v -> reload()), weighted());
        toolBar.addView(button(context, "Close", close), weighted());
        mToolBar = toolBar;

        addView(mTitleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 gives the web view all the height the two bars leave.
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(mToolBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshTitleBar(showTitleBar);
        refreshToolBar(showToolBar);
        mDispatcher.onWebInit(mWebView);
    }

    private static LinearLayout bar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFEEEEEE);
        return bar;
    }

    private static TextView button(Context context, String text, View.OnClickListener listener) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFF1565C0);
        view.setGravity(Gravity.CENTER);
        // 12 dp in pixels, truncated. For example, density 2.75 gives 12 × 2.75 = 33 px on every
        // side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    private static LayoutParams weighted() {
        return new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    public void loadUrl(String url) {
        // A null URL loads about:blank, so null is never passed to the WebView.
        mWebView.loadUrl(url == null ? "about:blank" : url);
    }

    public void reload() {
        mWebView.reload();
    }

    public void refreshToolBar(boolean show) {
        mToolBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void refreshTitleBar(boolean show) {
        mTitleBar.setVisibility(show ? VISIBLE : GONE);
    }

    public WebView getRealWebView() {
        return mWebView;
    }

    public WebFunctionWrapper getWebFunctionWrapper() {
        return mFunctionWrapper;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // The inner WebView gets the same color, so the page area matches the layout behind the
        // bars; it is skipped while mWebView is not yet assigned.
        if (mWebView != null) {
            mWebView.setBackgroundColor(color);
        }
    }
}
