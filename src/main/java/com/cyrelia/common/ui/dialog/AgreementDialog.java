/*
 * Shows an agreement page in a sized dialog. The url travels in the fragment arguments, and
 * onViewCreated builds an SQWebView with a BaseJsObj whose page proxy is this dialog, then places
 * it in the layout's container. The back button, the close button, the web close action and
 * confirm all dismiss the dialog with state loss allowed.
 */
package com.cyrelia.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.sq.webview.ui.WebUICreator;
import com.sq.webview.view.SQWebView;
import com.cyrelia.common.R;
import com.cyrelia.common.other.BaseJsObj;
import com.cyrelia.common.other.JsInterface;
import com.cyrelia.common.ui.web.SQWebAgentGetter;
import com.cyrelia.common.util.StatusBarUtil;

/**
 * 用户协议 Dialog
 */
public class AgreementDialog extends SqSizedDialog implements JsInterface.JSPageOperationEx {

    private SQWebView mWebView;

    protected static final String BUNDLE_KEY_URL = "BUNDLE_KEY_URL";

    /**
     * Keeping the url in the arguments rather than in a field lets it be read again if the
     * fragment is recreated.
     */
    public static AgreementDialog newInstance(String url) {
        Bundle args = new Bundle();
        AgreementDialog fragment = new AgreementDialog();
        args.putString(BUNDLE_KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId(Context context) {
        return R.layout.sy37_sea_agreement;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, the view loads an empty url.
        String url = getArguments() != null ? getArguments().getString(BUNDLE_KEY_URL) : "";
        BaseJsObj jsObj = new BaseJsObj(view.getContext());
        jsObj.setPageProxy(this);
        mWebView = WebUICreator.with(SQWebAgentGetter.getCommonAgent())
                .url(url)
                .jsInterface(jsObj)
                .showTitleBar(false)
                .showToolBar(false)
                .hideSystemBar(true)
                .createSQWebView(view.getContext(), this::onAgreementIvClose);
        ((FrameLayout) view.findViewById(R.id.web_view_container)).addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        view.findViewById(R.id.page_agreement_iv_back).setOnClickListener(this::onAgreementIvBack);
        view.findViewById(R.id.page_agreement_iv_close).setOnClickListener(this::onAgreementIvClose);
    }

    private void onAgreementIvBack(View view) {
        dismissAllowingStateLoss();
    }

    private void onAgreementIvClose(View view) {
        dismissAllowingStateLoss();
    }

    @Override
    public void confirm() {
        dismissAllowingStateLoss();
    }

    @Override
    public void refreshToolBar(boolean enable) {
        // This relies on onViewCreated having already set mWebView, and so does refresh.
        mWebView.refreshToolBar(enable);
    }

    /**
     * Has no effect; the web view is built without a title bar.
     */
    @Override
    public void refreshTitleBar(boolean enable) {
    }

    @Override
    public void close() {
        dismissAllowingStateLoss();
    }

    @Override
    public void refresh() {
        mWebView.reload();
    }

    @Override
    public void invalidateBack(boolean enable) {
        // Passing true turns cancelling off, so the back key and outside taps stop dismissing the
        // dialog; passing false turns cancelling back on.
        setCancelable(!enable);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Done on the dialog's own window, which is separate from the activity window.
                StatusBarUtil.hideSystemUI(window);
            }
        }
    }
}
