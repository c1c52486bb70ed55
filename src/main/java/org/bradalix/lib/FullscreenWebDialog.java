package org.bradalix.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tg.xscs2.gb.R;

/**
 * A tip page (EvtHelper.showWebPage) over the whole screen. cmd holds the same page flags as the
 * agreement pages: 0x1 JavaScript, 0x2 long press, 0x4/0x8/0x10 cache mode. At most one is open,
 * held in instance; when it closes the engine gets message 1011.
 */
public class FullscreenWebDialog extends Dialog {
    public static FullscreenWebDialog instance = null;
    public boolean ready = false;
    private final String url;
    private final int flags;
    private FrameLayout root;
    private WebView webView;

    public FullscreenWebDialog(EvtActivity activity, String url, int cmd) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.url = url;
        this.flags = cmd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(getContext());
        root.addView(LayoutInflater.from(getContext()).inflate(R.layout.evt_agreement_loading, root, false));
        setContentView(root);
        instance = this;
        ready = true;
    }

    /** Arranges what happens when the page closes: the slot is freed and the engine told. */
    public void onDismissed() {
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                if (instance == FullscreenWebDialog.this) instance = null;
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
                postFullscreenMessage(true);
            }
        });
    }

    /** Replaces the loading view with the page; nothing once the dialog has closed. */
    public void setupWebView() {
        if (!isShowing() || webView != null) return;
        webView = createWebView(getContext(), flags);
        root.removeAllViews();
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    public static void postFullscreenMessage(boolean fullscreen) {
        AgreementDialog3.sendFullscreenMessage(fullscreen);
    }

    /** A WebView set up from the page flags; links open in the same view. */
    static WebView createWebView(Context context, int flags) {
        WebView web = new WebView(context);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled((flags & 1) != 0);
        settings.setSupportZoom(false);
        if ((flags & 0x10) != 0) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        } else if ((flags & 8) != 0) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else if ((flags & 4) != 0) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        if ((flags & 2) == 0) {
            web.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
        web.setWebViewClient(new WebViewClient());
        return web;
    }
}
