/*
 * Shows a two-button tip dialog that cannot be cancelled and takes its title, body and button
 * labels from fragment arguments. showTipDialog packs the four strings into a Bundle under the key
 * constants, attaches the listener and passes the fragment to SqAtyRef for display. onCreateView
 * copies the arguments into fields, and onViewCreated finds the views, wires both clicks and calls
 * updateUI. Button clicks are forwarded to the listener if one is set, and neither click handler
 * dismisses the dialog itself.
 */
package com.cyrelia.common.ui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrelia.common.R;
import com.cyrelia.common.util.SqAtyRef;

public class TipDialog extends BaseDialogFragment {

    public static final String TIP_DIALOG_TITLE ="TIP_DIALOG_TITLE" ;
    public static final String TIP_DIALOG_TEXT ="TIP_DIALOG_TEXT" ;
    public static final String TIP_DIALOG_CANCEL ="TIP_DIALOG_CANCEL" ;
    public static final String TIP_DIALOG_SURE ="TIP_DIALOG_SURE" ;

    /**
     * Set only through the setter and not stored in the arguments Bundle, so a fragment the system
     * recreates through its no-arg constructor starts with a null listener and its clicks do
     * nothing.
     */
    TipButtonListener mTipButtonListener;

    public interface TipButtonListener {
        public void onSureButtonClick(DialogFragment dialog);
        public void onCancel(DialogFragment dialog);
    }

    private TextView mTvTitle,mTvText,mTvCancel,mTvSure;
    private String mTitle,mText,mCancel,mSure;


    public void setOnTipButtonClickListener(TipButtonListener listener) {
        mTipButtonListener = listener;
    }

    public TipDialog() {
    }

    public static void showTipDialog(Activity activity,
                                     String title, String text, String cancel, String sure, TipButtonListener tipListener){
        final TipDialog dialog=new TipDialog();
        Bundle bundle=new Bundle();
        bundle.putString(TIP_DIALOG_TITLE,title);
        bundle.putString(TIP_DIALOG_TEXT,text);
        bundle.putString(TIP_DIALOG_CANCEL,cancel);
        bundle.putString(TIP_DIALOG_SURE,sure);
        dialog.setArguments(bundle);
        // The listener is attached before showing so that it is in place before any click can
        // arrive.
        dialog.setOnTipButtonClickListener(tipListener);
        SqAtyRef.showDialogFragment(activity, dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle=getArguments();
        // Without arguments all four fields are cleared to null, so updateUI keeps every text from
        // the layout.
        if(bundle!=null){
         mTitle=bundle.getString(TIP_DIALOG_TITLE);
        mText=bundle.getString(TIP_DIALOG_TEXT);
        mCancel=bundle.getString(TIP_DIALOG_CANCEL);
        mSure=bundle.getString(TIP_DIALOG_SURE);
        }else {
            mTitle=null;
            mText=null;
            mCancel=null;
            mSure=null;
        }
        View view = inflater.inflate(R.layout.sy37_tip_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvTitle = view.findViewById(R.id.page_tip_tv_title);
        mTvText = view.findViewById(R.id.page_tip_tv_text);
        mTvCancel = view.findViewById(R.id.page_tip_tv_cancel);
        mTvSure = view.findViewById(R.id.page_tip_tv_sure);

        mTvCancel.setOnClickListener(this::OnCancelClick);
        mTvSure.setOnClickListener(this::OnSureClick);
        // Back presses and outside touches do not close the dialog; the receiver of the listener
        // callbacks has to dismiss the DialogFragment it is handed.
        setCancelable(false);
        updateUI();
    }

    /**
     * Null or empty strings keep the layout's default text. For example, passing "" as cancel
     * leaves the layout's own cancel label in place.
     */
    private void updateUI(){
        if(!TextUtils.isEmpty(mTitle)){
            mTvTitle.setText(mTitle);
        }

        if(!TextUtils.isEmpty(mText)){
            mTvText.setText(mText);
        }

        if(!TextUtils.isEmpty(mCancel)){
            mTvCancel.setText(mCancel);
        }

        if(!TextUtils.isEmpty(mSure)){
            mTvSure.setText(mSure);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The window background is made transparent so that only the inflated layout's own
        // background shows; a missing dialog or window is caught and logged instead of crashing
        // onStart.
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes this fragment so the receiver can dismiss it or read from it.
     */
    public void OnCancelClick(View view){
        if(mTipButtonListener!=null){
            mTipButtonListener.onCancel(this);
        }
    }

    public void OnSureClick(View view){
        if(mTipButtonListener!=null){
            mTipButtonListener.onSureButtonClick(this);
        }
    }


}
