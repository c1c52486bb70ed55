/*
 * Shows a one-line prompt with an optional title and button label taken from fragment arguments,
 * and lets a callback intercept the button and the back key. A callback that returns true has
 * handled the event and the dialog stays open; false, or no callback at all, dismisses it. The
 * dialog is set non-cancelable, so outside touches do nothing, and back is handled in onKey.
 */
package com.cyrelia.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyrelia.common.R;

/**
 * 单行提示框
 */
public class SingleLineDialog extends SqSizedDialog {

    /**
     * Argument bundle keys written by newInstance and read in onViewCreated.
     */
    private static final String BUNDLE_TITLE = "TITLE";
    private static final String BUNDLE_CONTENT = "CONTENT";
    private static final String BUNDLE_BTN = "BTN";

    private String mTitle;
    private String mText;
    private String mBtnText;


    private TextView mTvTitle;
    private TextView mTvTips;
    private TextView mBtn;

    /**
     * Each method returns true to keep the dialog open after handling the event, or false to let
     * it dismiss.
     */
    public interface SingleLineDialogCallback {
        boolean onSureButtonClick(View v);

        boolean onBackButtonClick();
    }

    private SingleLineDialogCallback mCallbackListener;

    public static SingleLineDialog newInstance(String title, String msg) {
        return newInstance(title, msg, null);
    }

    /**
     * btn may be null, and then the layout's default button text is kept.
     */
    public static SingleLineDialog newInstance(String title, String msg, String btn) {
        SingleLineDialog dialog = new SingleLineDialog();

        Bundle args = new Bundle();
        args.putString(BUNDLE_TITLE, title);
        args.putString(BUNDLE_CONTENT, msg);
        args.putString(BUNDLE_BTN, btn);
        dialog.setArguments(args);

        return dialog;
    }

    public void setOnSureButtonClickListener(SingleLineDialogCallback listener) {
        mCallbackListener = listener;
    }


    @Override
    protected int getLayoutId(Context context) {
        return R.layout.sy37_single_line_dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvTitle = view.findViewById(R.id.page_single_line_dialog_title);
        mTvTips = view.findViewById(R.id.page_single_line_dialog_tips);
        mBtn = view.findViewById(R.id.page_single_line_dialog_tv_sure);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString(BUNDLE_TITLE);
            mText = bundle.getString(BUNDLE_CONTENT);
            mBtnText = bundle.getString(BUNDLE_BTN);
        }

        setCancelable(false);
        mBtn.setOnClickListener(v -> {
            if (mCallbackListener != null) {
                boolean processed = mCallbackListener.onSureButtonClick(v);
                if (processed) {
                    return;
                }
            }
            dismissAllowingStateLoss();
        });
        updateUI();
    }

    private void updateUI() {
        // A null or empty title hides the title view instead of leaving a blank line.
        if (TextUtils.isEmpty(mTitle)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setText(mTitle);
            mTvTitle.setVisibility(View.VISIBLE);
        }
        // The tips text is set even when null, which shows as empty.
        mTvTips.setText(mText);

        if (!TextUtils.isEmpty(mBtnText)) {
            mBtn.setText(mBtnText);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed on both down and up so nothing else handles it, but only the up event
        // acts: the callback goes first and the dialog dismisses unless it returns true. Other
        // keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mCallbackListener != null) {
                    boolean processed = mCallbackListener.onBackButtonClick();
                    if (processed) {
                        return true;
                    }
                }
                dismissAllowingStateLoss();
            }
            return true;

        }
        return false;
    }
}
