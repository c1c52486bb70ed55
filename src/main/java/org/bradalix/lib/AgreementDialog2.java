package org.bradalix.lib;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tg.xscs2.gb.R;

/**
 * One agreement page (EvtHelper.showProgressDialog) on the agreement layout: the page in place of
 * the list, scrolled to the given offset in dp, and OK. cmd holds the page flags (see
 * FullscreenWebDialog). The engine hears the end through postAgreementResult.
 */
public class AgreementDialog2 extends Dialog {
    private final EvtActivity activity;
    private final String url;
    private final int flags;
    private final float scrollDp;
    private LinearLayout rootLayout;
    private WebView webView;
    public boolean created = false;

    public AgreementDialog2(EvtActivity activity, String url, int cmd, float value) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.url = url;
        this.flags = cmd;
        this.scrollDp = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(R.layout.evt_agreement_new, null));
        rootLayout = (LinearLayout) findViewById(R.id.agreement_dlg_root);
        setPanel(getLayoutInflater().inflate(R.layout.evt_agreement_loading, null));
        findViewById(R.id.agreement_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                // the key's release would reach the activity after the dialog is gone
                EvtHelper.ignoreNextBackPress = true;
                dismiss();
                return true;
            }
        });
        setCanceledOnTouchOutside(false);
        EvtHelper.dialog = this;
        created = true;
    }

    private void setPanel(View panel) {
        rootLayout.removeViewAt(2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        rootLayout.addView(panel, 2, params);
    }

    public void sizeWindow() {
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.95f);
        wlp.width = Math.min((int) (wlp.height * 1.7f), (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f));
        getWindow().setAttributes(wlp);
    }

    public void setupWebView() {
        if (!isShowing() || webView != null) return;
        webView = FullscreenWebDialog.createWebView(getContext(), flags);
        setPanel(webView);
        webView.loadUrl(url);
        // the offset is for the loaded page; a page opened from it starts at the top
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                view.setWebViewClient(new WebViewClient());
                view.setScrollY(Math.round(scrollDp * activity.getResources().getDisplayMetrics().density));
            }
        });
    }

    @Override
    public void dismiss() {
        if (EvtHelper.dialog == this) EvtHelper.dialog = null;
        super.dismiss();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        postAgreementResult(true);
    }

    /** Message 1011 to the engine: true once the page has been read and closed, false when it could not open. */
    public static void postAgreementResult(boolean ok) {
        AgreementDialog3.sendFullscreenMessage(ok);
    }
}
