/*
 * Shows a non-cancelable dialog with a title and body text passed as fragment arguments; the user
 * can close it only with its close button. newInstance stores both strings in the argument bundle,
 * and onViewCreated reads them back into the layout.
 */
package com.cyrelia.common.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrelia.common.R;

public class SimpleTextDialog extends SqSizedDialog {

    public static SimpleTextDialog newInstance(String title, String content) {
        SimpleTextDialog dlg = new SimpleTextDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    protected int getLayoutId(Context context) {
        return R.layout.sy37_simple_text_dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = view.findViewById(R.id.txt_title);
        TextView contentView = view.findViewById(R.id.txt_content);
        View closeBtn = view.findViewById(R.id.img_close);
        setCancelable(false);
        // dismissAllowingStateLoss lets the close button work even after the host's state has been
        // saved.
        closeBtn.setOnClickListener(v -> dismissAllowingStateLoss());

        // With no arguments both views get empty text; a missing key gives null from getString.
        String title = "";
        String content = "";
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            content = args.getString("content");
        }
        titleView.setText(title);
        contentView.setText(content);

    }
}
