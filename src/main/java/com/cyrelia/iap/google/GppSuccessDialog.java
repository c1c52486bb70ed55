/*
 * Dialog shown after points items are delivered; it names the delivered products. newInstance
 * builds the name list and stores it in the fragment arguments, and onViewCreated reads it back
 * into the content text. The layout is wrapped in a FrameLayout and centred, on a transparent
 * window that spans the full width.
 */
package com.cyrelia.iap.google;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.iap.base.Iap;

import java.util.List;

/**
 * Description: 谷歌积分弹窗
 */
public class GppSuccessDialog extends DialogFragment {

    private final static String BUNDLE_PURCHASE_NAMES = "PURCHASE_NAMES";

    /**
     * Joins product titles with ";" and drops the final separator, so titles A and B give "A;B".
     * Purchases that are not Google purchases, or that have no attached product, add nothing, and
     * an empty list gives "".
     */
    static GppSuccessDialog newInstance(List<Iap.Purchase> purchases) {
        StringBuilder purchaseNames = new StringBuilder();
        for (Iap.Purchase purchase : purchases) {
            if (!(purchase instanceof GoogleIap.GooglePurchase)) {
                continue;
            }
            ProductDetails product = ((GoogleIap.GooglePurchase) purchase).getProduct();
            if (product != null) {
                // 谷歌积分商品名称+;
                purchaseNames.append(product.getTitle()).append(";");
            }
        }
        if (purchaseNames.length() != 0) {
            purchaseNames.deleteCharAt(purchaseNames.length() - 1);
        }
        // The names go into the arguments, not a field, so they are still there when the system
        // recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_PURCHASE_NAMES, purchaseNames.toString());
        GppSuccessDialog dialog = new GppSuccessDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 keeps the default theme; only the frame is removed.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing the FrameLayout as parent without attaching gives the root
        // FrameLayout.LayoutParams, which the cast below relies on.
        FrameLayout container1 = new FrameLayout(inflater.getContext());
        View rootView = inflater.inflate(R.layout.sy37_dialog_gpp_success, container1, false);
        // 居中显示
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        container1.addView(rootView);
        return container1;
    }

    @Override
    public void onStart() {
        // set dialog background
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
                int MP = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Width fills the screen and height wraps the content; the transparent background
                // keeps the layout's own shape visible.
                window.setLayout(MP, WC);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView contentTxt = (TextView) view.findViewById(R.id.sy37_content_txt);
        // OK reports the "gpp_check" click before dismissing; close dismisses without reporting.
        view.findViewById(R.id.sy37_ok_btn).setOnClickListener(v -> {
            EventReporter.getInstance().reportBtnClick("gpp_check");
            dismiss();
        });
        view.findViewById(R.id.sy37_close_btn).setOnClickListener(v -> dismiss());

        Bundle bundle = getArguments();
        // Without arguments the names default to "", which is still put into the format string.
        String purchaseNames = bundle != null ? bundle.getString(BUNDLE_PURCHASE_NAMES) : "";
        String content = SqResUtilEx.getStringById(R.string.sy37_gpp_dialog_content, new Object[]{purchaseNames});
        contentTxt.setText(content);
    }
}
