/*
 * An update prompt dialog built on SqCommonInfoDialog. newInstance stores the text, the closable
 * and button flags, the force flag and the market URL in the arguments. initData reads the flag
 * and URL back, and initUI uses the flag to show either a single update button or update plus
 * ignore. Close, cancel and back-key release all go through cancelDialog: an optional update
 * simply dismisses, while a forced one leaves the dialog up and shows an exit-game prompt. Confirm
 * reports which kind of update was accepted and opens the app market with the stored URL.
 */
package com.cyrelia.sqchannel.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;

import com.sq.channel.sq.R;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.ui.dialog.ExitGameDialog;
import com.cyrelia.common.ui.dialog.SqCommonInfoDialog;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.common.util.market.AppMarketUtils;

/**
 * 手动下载更新弹窗
 *
 */
public class UpdateDialog extends SqCommonInfoDialog {
    //region 常数
    private static final String BUNDLE_FORCE = "BUNDLE_FORCE";
    private static final String BUNDLE_URL = "BUNDLE_URL";
    //endregion

    /**
     * 是否强制更新, Bundle使用
     */
    private boolean mIsForce;
    /**
     * 更新链接, Bundle使用
     */
    private String mUrl;

    /**
     * Closable is the inverse of forceUpdate, so a forced update is never marked closable. The
     * three literal keys are not read in this class.
     */
    public static UpdateDialog newInstance(boolean forceUpdate, String updateText, String url) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_CONTENT", updateText);
        bundle.putBoolean("BUNDLE_CLOSABLE", !forceUpdate);
        bundle.putBoolean("BUNDLE_HAS_BTN", true);
        bundle.putBoolean(BUNDLE_FORCE, forceUpdate);
        bundle.putString(BUNDLE_URL, url);
        dialog.setArguments(bundle);
        return dialog;
    }

    //region 方法
    @Override
    protected void initData() {
        // Without arguments, the fields keep their defaults: not forced and a null URL. The dialog
        // then acts as an optional update.
        super.initData();
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        mIsForce = bundle.getBoolean(BUNDLE_FORCE, false);
        mUrl = bundle.getString(BUNDLE_URL);
    }

    @Override
    protected void initUI() {
        // This reads mIsForce, so it shows the optional layout unless the flag is already true.
        super.initUI();
        mTitleTxt.setText(SqResUtilEx.getStringById(R.string.sy37_str_update_announcement_title));
        if (mIsForce) {
            // In a forced update, the cancel button is hidden, leaving only the update button.
            mCancelBtn.setVisibility(View.GONE);
            mOkBtn.setText(SqResUtilEx.getStringById(R.string.str_sy37_update_sure));
        } else {
            mCancelBtn.setVisibility(View.VISIBLE);
            mCancelBtn.setText(SqResUtilEx.getStringById(R.string.str_update_ignore));
            mOkBtn.setText(SqResUtilEx.getStringById(R.string.str_update));
        }
        // Lets long update text scroll inside the content view.
        mContentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void onClose() {
        cancelDialog();
    }

    @Override
    protected void onCancel() {
        cancelDialog();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Both the down and up events of the back key are consumed by returning true. Acting only
        // on ACTION_UP means one press calls cancelDialog once. All other keys return false for
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_UP:
                    cancelDialog();
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    private void cancelDialog() {
        // The cancel click is reported for forced updates too, before the branch.
        EventReporter.getInstance().reportBtnClick("choose_update_cancel");
        // A forced update keeps this dialog open. The exit prompt is cancelable, so dismissing it
        // leaves the update dialog showing.
        if (!mIsForce) {
            dismiss();
        } else {
            SqLogUtil.e("提示退出游戏的警告");
            ExitGameDialog dialog = ExitGameDialog.newInstance(SqResUtilEx.getStringById(R.string.str_sy37_exit_tip));
            dialog.setCancelable(true);
            showOtherDialogFragment(dialog);
        }
    }

    @Override
    protected void onOk() {
        // The reported key tells forced acceptance apart from optional acceptance.
        if (mIsForce) {
            EventReporter.getInstance().reportBtnClick("force_update_ok");
        } else {
            EventReporter.getInstance().reportBtnClick("choose_update_ok");
        }
        // 跳转应用市场页面
        AppMarketUtils.goToMarket(getActivity(), mUrl);
    }
    //endregion
}
