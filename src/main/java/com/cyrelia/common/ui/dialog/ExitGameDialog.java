/*
 * Confirms leaving the game in a sized dialog whose tip, sure-button label and ban mode come from
 * fragment arguments read in onViewCreated. Cancel and sure both notify an optional listener
 * first. Sure then either kills the process or, in ban mode, reports a click and opens the ban
 * customer service page.
 */
package com.cyrelia.common.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sq.sdk.tool.util.AppUtils;
import com.cyrelia.common.R;
import com.cyrelia.common.customer.CustomerWebOpener;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.report.EventReporter;

public class ExitGameDialog extends SqSizedDialog {

    private String mText;
    private String mBtnText;
    /**
     * When true, the sure button opens customer service instead of killing the process.
     */
    private boolean mIsBan = false;

    private TextView mTvTips;
    private TextView mTvSure;
    private TextView mTvCancel;

    SureButtonListener mSureButtonListener;

    public interface SureButtonListener {
        void onSureButtonClick(View view);

        void onCancel(View view);
    }

    /**
     * The single-argument form means no ban mode and no custom button label.
     */
    public static ExitGameDialog newInstance(String tip){
        return newInstance(tip,false,null);
    }


    public static ExitGameDialog newInstance(String tip,boolean isBan,String exitBtnText){
        Bundle args = new Bundle();
        ExitGameDialog dialog = new ExitGameDialog();
        args.putString("msg", tip);
        args.putString("btnText", exitBtnText);
        args.putBoolean("isBan",isBan);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnSureButtonClickListener(SureButtonListener listener) {
        this.mSureButtonListener = listener;
    }


    @Override
    protected int getLayoutId(Context context) {
        return R.layout.sy37_exit_dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTvTips = view.findViewById(R.id.page_exit_game_title);

        mTvSure = (TextView)view.findViewById(R.id.page_exit_tv_sure);
        mTvCancel = view.findViewById(R.id.page_exit_tv_cancel);
        mTvSure.setOnClickListener(this::OnQuiutClick);
        mTvCancel.setOnClickListener(this::OnCancelClick);

        Bundle bundle = getArguments();
        if(bundle != null){
            mText = bundle.getString("msg");
            mBtnText = bundle.getString("btnText");
            mIsBan = bundle.getBoolean("isBan",false);
        }
        mTvTips.setText(mText);
        // A null or empty label leaves the sure button with the layout's own text.
        if (!TextUtils.isEmpty(mBtnText)){
            mTvSure.setText(mBtnText);
        }
    }

    /**
     * Cancel notifies the listener, if any, and dismisses the dialog.
     */
    public void OnCancelClick(View view){
        if (mSureButtonListener != null) {
            mSureButtonListener.onCancel(view);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Unlike cancel, this path does not dismiss the dialog itself.
     */
    public void OnQuiutClick(View view){
        if (mSureButtonListener != null) {
            mSureButtonListener.onSureButtonClick(view);
        }
        // In ban mode the process is not killed; the click is reported before the customer service
        // page opens in a custom tab.
        if (mIsBan){
            EventReporter.getInstance().reportBtnClick("account_service_cs_ban",
                    "exit_dialog");
            CustomerWebOpener.openWithCustomTab(getActivity(), UrlSqPlatform.CUSTOMER_SERVICE_BAN,true);
        } else {
            // The listener has already run above, so its work happens before killProcess is
            // called.
            AppUtils.killProcess();
        }
    }

}
