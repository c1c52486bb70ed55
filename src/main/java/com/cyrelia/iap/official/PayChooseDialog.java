/*
 * Shows a full-screen chooser with the inline option and, depending on the given type, a store
 * option, and reports the user's tap through ChooseCallBack. Every option and the close button
 * call the callback first and then dismiss the dialog. Back reports a cancel before the default
 * back handling runs.
 */
package com.cyrelia.iap.official;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelia.common.ui.dialog.FullTranslucentDialog;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.R;

/**
 * <pre>
 *      desc: 第三方充值支付方式选择弹窗
 * </pre>
 */

public class PayChooseDialog extends FullTranslucentDialog {

    private final PayType mType;
    private PayChooseDialog.ChooseCallBack mCallback;

    /**
     * The click handlers read mCallback only when tapped, so with a null callback a tap only
     * dismisses the dialog.
     */
    public static void show(PayType type, Context context, PayChooseDialog.ChooseCallBack callback) {
        final PayChooseDialog dialog = new PayChooseDialog(context, type);
        dialog.setCallBack(callback);
        dialog.show();
    }

    public PayChooseDialog(Context context, PayType type) {
        super(context);
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sy37_pay_choose_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        PayItemView gpPayView = findViewById(R.id.choose_gp);
        PayItemView oneStorePayView = findViewById(R.id.choose_onestore);
        PayItemView mgView = findViewById(R.id.choose_mg);

        // The inline item is always shown. The first store item appears only for GOOGLE, and the
        // second only when the type's desc matches the string below, ignoring case.
        mgView.setVisibility(View.VISIBLE);
        gpPayView.setVisibility(mType == PayType.GOOGLE ? View.VISIBLE : View.GONE);
        oneStorePayView.setVisibility(mType.desc.equalsIgnoreCase("onestore") ? View.VISIBLE : View.GONE);

        mgView.setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onChoose(PayType.INLINE);
            }
            dismiss();
        });

        // Reports GOOGLE itself rather than mType; the item is visible only when mType is GOOGLE,
        // so the two agree.
        gpPayView.setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onChoose(PayType.GOOGLE);
            }
            dismiss();
        });

        oneStorePayView.setOnClickListener(v -> {
            if (mCallback != null) {
                // Reports the type the dialog was built with.
                mCallback.onChoose(mType);
            }
            dismiss();
        });

        findViewById(R.id.sy37_pay_close).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onCancel();
            }
            dismiss();
        });
    }

    @Override
    public void onBackPressed() {
        if (mCallback != null) {
            mCallback.onCancel();
        }
        // The superclass does the actual closing after the cancel has been reported.
        super.onBackPressed();
    }

    public void setCallBack(ChooseCallBack callback) {
        mCallback = callback;
    }

    public interface ChooseCallBack {
        void onChoose(PayType chosenType);

        void onCancel();
    }

}
