/*
 * Collects page options through chained setters on a fresh creator from with(agent). It then turns
 * them into one of three things: an SQWebView, a bottom-half Dialog that wraps one, or an activity
 * chosen by orientation. By default the title bar is shown, the tool bar is hidden, the system
 * bars stay and the background is white; url, title and the script object stay null unless set. A
 * creator can be used again, and each output reads the options as they are at that moment.
 */
package com.sq.webview.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.sq.webview.R;
import com.sq.webview.SQBaseJSInterface;
import com.sq.webview.SQWebAgent;
import com.sq.webview.view.LandWebViewActivity;
import com.sq.webview.view.PortraitWebViewActivity;
import com.sq.webview.view.SQWebView;
import com.sq.webview.view.WebViewActivity;

/**
 * Builds a web page: with(agent), then its settings, then a view, a dialog or an activity.
 */
public class WebUICreator {

    /**
     * Chooses which activity startWebPage launches. FOLLOW, and null as well, go to
     * WebViewActivity.
     */
    public enum PageStyle {
        PAGE_ORIENTATION_FOLLOW,
        PAGE_ORIENTATION_HORIZONTAL,
        PAGE_ORIENTATION_VERTICAL
    }

    public enum DialogStyle {
        /**
         * Full width, the lower half of the screen.
         */
        DIALOG_STYLE_HALF_SCREEN
    }

    /**
     * Every output needs it: SQWebView uses it in its constructor, and WebViewActivity closes at
     * once when it is null.
     */
    private final SQWebAgent mAgent;
    private String mUrl;
    private String mTitle;
    private SQBaseJSInterface mJsInterface;
    /**
     * True by default, unlike the other two bar flags.
     */
    private boolean mShowTitleBar = true;
    private boolean mShowToolBar;
    private boolean mHideSystemBar;
    private int mBackgroundColor = Color.WHITE;

    private WebUICreator(SQWebAgent agent) {
        mAgent = agent;
    }

    public static WebUICreator with(SQWebAgent agent) {
        return new WebUICreator(agent);
    }

    public WebUICreator url(String url) {
        mUrl = url;
        return this;
    }

    public WebUICreator title(String title) {
        mTitle = title;
        return this;
    }

    public WebUICreator jsInterface(SQBaseJSInterface jsInterface) {
        mJsInterface = jsInterface;
        return this;
    }

    public WebUICreator showTitleBar(boolean show) {
        mShowTitleBar = show;
        return this;
    }

    public WebUICreator showToolBar(boolean show) {
        mShowToolBar = show;
        return this;
    }

    public WebUICreator hideSystemBar(boolean hide) {
        mHideSystemBar = hide;
        return this;
    }

    public WebUICreator backgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    /**
     * A web view for the caller to place; it loads the URL given here, if any. The close buttons
     * call closeListener.
     */
    public SQWebView createSQWebView(Context context, View.OnClickListener closeListener) {
        // The agent's configWebView and its global hooks are applied inside this constructor, so
        // they are in place before the URL below loads.
        SQWebView webView = new SQWebView(context, mAgent, mTitle, mShowTitleBar, mShowToolBar,
                mJsInterface, closeListener);
        webView.setBackgroundColor(mBackgroundColor);
        // With no URL the view stays empty until the caller loads one.
        if (mUrl != null) {
            webView.loadUrl(mUrl);
        }
        return webView;
    }

    /**
     * A dialog holding the page; the caller shows it. Its close buttons dismiss it.
     */
    public Dialog createSQWebDialog(Context context, DialogStyle style) {
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        // The close buttons dismiss the dialog; the lambda captures dialog, which is why it is
        // final.
        SQWebView webView = createSQWebView(context, v -> dialog.dismiss());
        dialog.setContentView(webView);
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The height is half of the display's pixel height at creation time. For example, a
            // display 2400 px tall gives a 1200 px window, full width and anchored to the bottom.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, metrics.heightPixels / 2);
            window.setGravity(Gravity.BOTTOM);
            if (mHideSystemBar) {
                // This hides only the status bar, through a window flag; the activity path uses
                // system UI flags instead.
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        return dialog;
    }

    /**
     * The page in its own activity, in the given orientation.
     */
    public void startWebPage(Context context, PageStyle style) {
        if (style == PageStyle.PAGE_ORIENTATION_HORIZONTAL) {
            // Each branch passes null for the per-page hooks, so the page starts with only the
            // agent's global hooks.
            LandWebViewActivity.startPage(context, mUrl, mTitle, mAgent, mShowToolBar, mShowTitleBar,
                    mHideSystemBar, mJsInterface, null, mBackgroundColor);
        } else if (style == PageStyle.PAGE_ORIENTATION_VERTICAL) {
            PortraitWebViewActivity.startPage(context, mUrl, mTitle, mAgent, mShowToolBar, mShowTitleBar,
                    mHideSystemBar, mJsInterface, null, mBackgroundColor);
        } else {
            // WebViewActivity finishes right away if the agent passed here is null.
            WebViewActivity.startPage(context, mUrl, mTitle, mAgent, mShowToolBar, mShowTitleBar,
                    mHideSystemBar, mJsInterface, null, mBackgroundColor);
        }
    }
}
