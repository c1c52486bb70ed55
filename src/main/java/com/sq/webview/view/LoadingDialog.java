/*
 * Modal dialog with a cancelable progress spinner. The spinner is inflated on first show, shown
 * again on every show, and hidden on dismiss. Dismissal is skipped when the owning Activity is
 * finishing or destroyed.
 */
package com.sq.webview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.sq.webview.R;

public class LoadingDialog extends Dialog {

    private ProgressBar mProgressBar;
    /**
     * Kept so dismiss can check the owner's lifecycle. It is only an Activity when the constructor
     * was given one.
     */
    private Context mActivity;

    public LoadingDialog(Context context) {
        this(context, R.style.Dialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs during the first show, so before that mProgressBar is null.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sy37_web_view_loading_dialog, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.sy37_progressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        setCancelable(true);
        setContentView(view);
    }

    @Override
    public void show() {
        super.show();
        // Needed on re-show, because dismiss sets the spinner to GONE.
        if(mProgressBar != null){
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // If the dialog was never shown, mProgressBar is null and nothing happens.
        if (mActivity != null && mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            // For a finishing or destroyed Activity, only the spinner is hidden and the window is
            // left undismissed.
            if (mActivity instanceof Activity
                    && (((Activity) mActivity).isDestroyed() || ((Activity) mActivity).isFinishing())) {
                return;
            }
            super.dismiss();
        }
    }
}
