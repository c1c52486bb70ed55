/*
 * Shows an information dialog with a title, scrollable content, a close icon and optional OK and
 * cancel buttons, configured through fragment arguments. onCreateView wraps the inflated layout in
 * a FrameLayout and sizes it as a fraction of the screen that depends on orientation.
 * onViewCreated finds the views, reads the arguments in initData and applies them in initUI. A
 * click runs an overridable onClose, onCancel or onOk hook, each of which dismisses by default,
 * and then the matching listener set by the caller.
 */
package com.cyrelia.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sq.sdk.tool.util.DeviceUtils;
import com.cyrelia.common.R;
import com.cyrelia.common.util.SqDensityUtil;

public class SqCommonInfoDialog extends SqSizedDialog implements View.OnClickListener {

    protected static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    protected static final String BUNDLE_CONTENT = "BUNDLE_CONTENT";
    protected static final String BUNDLE_CLOSABLE = "BUNDLE_CLOSABLE";
    protected static final String BUNDLE_HAS_BTN = "BUNDLE_HAS_BTN";

    protected String mTitle;
    protected String mContent;
    protected boolean mHasBtn = true;                //默认含有按钮
    protected boolean mClosable = true;              //默认可关闭

    private View.OnClickListener mOnCloseListener;   //关闭按钮点击事件
    private View.OnClickListener mOnOkListener;      //确认按钮点击事件
    private View.OnClickListener mOnCancelListener;  //取消按钮点击事件

    protected View mCloseBtn;
    protected TextView mTitleTxt;
    protected TextView mContentTxt;
    protected View mBtnSpan;
    protected TextView mOkBtn;
    protected TextView mCancelBtn;


    /**
     * The defaults are closable true and buttons shown.
     */
    public static SqCommonInfoDialog newInstance(String title, String content) {
        return newInstance(title, content, true);
    }

    public static SqCommonInfoDialog newInstance(String title, String content, boolean closable) {
        return newInstance(title, content, closable, true);
    }
    public static SqCommonInfoDialog newInstance(String title, String content, boolean closable, boolean hasBtn) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putString(BUNDLE_CONTENT, content);
        bundle.putBoolean(BUNDLE_CLOSABLE, closable);
        bundle.putBoolean(BUNDLE_HAS_BTN, hasBtn);

        SqCommonInfoDialog infoDialog = new SqCommonInfoDialog();
        infoDialog.setArguments(bundle);
        return infoDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        FrameLayout parent = new FrameLayout(inflater.getContext());
        // Passing the FrameLayout as root without attaching makes the inflater produce
        // FrameLayout.LayoutParams, and the cast on the next line depends on that.
        View view = inflater.inflate(getLayoutId(inflater.getContext()), parent, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // In portrait the view takes 90% of the width and half the height: horizontal and vertical
        // sizes of 1080 and 2340 give 972 by 1170. In landscape it takes 70% and 80%: 2340 and
        // 1080 give 1638 by 864. Casting to int truncates.
        if (DeviceUtils.isScreenOrientationPortrait(context)) { //竖屏
            params.width = (int) (SqDensityUtil.getHorizontalSize(context) * 0.9);
            params.height = (int) (SqDensityUtil.getVerticalSize(context) * 0.5);
        } else { //横屏
            params.width = (int) (SqDensityUtil.getHorizontalSize(context) * 0.7);
            params.height = (int) (SqDensityUtil.getVerticalSize(context) * 0.8);
        }
        // Centers the sized view within its wrapper.
        params.gravity = Gravity.CENTER;
        parent.addView(view);
        return parent;
    }

    @Override
    protected int getLayoutId(Context context) {
        return R.layout.sy37_common_info_dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.getContext();

        mCloseBtn = view.findViewById(R.id.info_dialog_img_close);
        mTitleTxt = view.findViewById(R.id.info_dialog_txt_title);
        mContentTxt = view.findViewById(R.id.info_dialog_txt_content);
        mContentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        mBtnSpan = view.findViewById(R.id.info_dialog_btn_span);
        mOkBtn = view.findViewById(R.id.info_dialog_btn_ok);
        mCancelBtn = view.findViewById(R.id.info_dialog_btn_cancel);

        mCloseBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);

        // initData has to run before initUI, which reads the fields it fills.
        initData();
        initUI();
    }

    protected void initData() {

        Bundle args = getArguments();
        // With no arguments the field defaults stay: null texts, buttons shown, closable.
        if (args == null) {
            return;
        }
        mTitle = args.getString(BUNDLE_TITLE);
        mContent = args.getString(BUNDLE_CONTENT);
        mClosable = args.getBoolean(BUNDLE_CLOSABLE, true);
        mHasBtn = args.getBoolean(BUNDLE_HAS_BTN, true);
    }

    protected void initUI() {

        if (mHasBtn) {        //有底部按钮
            mBtnSpan.setVisibility(View.VISIBLE);
        } else {
            mBtnSpan.setVisibility(View.GONE);
        }

        // A dialog that is not closable ignores back and outside touches and also hides the close
        // icon and the cancel button.
        setCancelable(mClosable);   //设置可回退

        if (mClosable) {       //可关闭
            mCloseBtn.setVisibility(View.VISIBLE);
            mCancelBtn.setVisibility(View.VISIBLE);
        } else {
            mCloseBtn.setVisibility(View.GONE);
            mCancelBtn.setVisibility(View.GONE);
        }

        mTitleTxt.setText(mTitle);
        mContentTxt.setText(mContent);
    }

    @Override
    public void onClick(View v) {

        // The hook runs before the caller's listener, so by default dismiss has already been
        // called when the listener fires.
        int id = v.getId();
        if (id == R.id.info_dialog_img_close) {
            onClose();
            if (mOnCloseListener != null) {
                mOnCloseListener.onClick(v);
            }

        } else if (id == R.id.info_dialog_btn_cancel) {
            onCancel();
            if (mOnCancelListener != null) {
                mOnCancelListener.onClick(v);
            }

        } else if (id == R.id.info_dialog_btn_ok) {
            onOk();
            if (mOnOkListener != null) {
                mOnOkListener.onClick(v);
            }

        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onClick(mCancelBtn);
        }
    }

    /**
     * Subclasses override onClose, onCancel and onOk to change what the buttons do before the
     * listeners run.
     */
    protected void onClose() {
        dismiss();
    }

    protected void onCancel() {
        dismiss();
    }

    protected void onOk() {
        dismiss();
    }

    /**
     * The listeners are read at click time, so they can be set before or after the dialog is
     * shown.
     */
    public void setOnCloseListener(View.OnClickListener listener) {
        mOnCloseListener = listener;
    }

    public void setOnOkListener(View.OnClickListener listener) {
        mOnOkListener = listener;
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        mOnCancelListener = listener;
    }
}
