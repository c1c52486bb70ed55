/*
 * Shows a themed loading dialog with a progress indicator and an optional message, and ties
 * dismissal to an Activity. The message has to be set with setMsg before the first show, because
 * onCreate reads it only once while inflating the layout. dismiss does nothing unless the dialog
 * was built with an Activity that is not finishing and onCreate has already found the progress
 * bar.
 */
package com.cyrelia.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrelia.common.R;
import com.cyrelia.common.ui.widget.RotateCircleLoadingView;

public class LoadingDialog extends Dialog {

    private Activity mActivity;

    private String mMsg;
    private RotateCircleLoadingView mLoadingView;
    private ProgressBar mProgressBar;

    public LoadingDialog(Context context) {
        this(context, R.style.SqCommonLoadingDialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        // Any other context leaves mActivity null, and the dialog is not shown for it.
        this.mActivity = context instanceof Activity ? (Activity) context : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sy37_loading_dialog, null);
        mLoadingView = view.findViewById(R.id.loading);
        mProgressBar = view.findViewById(R.id.sy37_progressBar);
        TextView msgView = view.findViewById(R.id.tv_msg);
        // The progress bar is made visible here and again on every show, because dismiss hides it
        // and a dialog shown again reuses the same view.
        mProgressBar.setVisibility(View.VISIBLE);
        // A null or empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mMsg)) {
            msgView.setText(mMsg);
        }
        setContentView(view);
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }


    @Override
    public void show() {
        super.show();
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // super.dismiss() runs only when the progress bar exists, which is after onCreate.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            super.dismiss();
        }
    }


}
