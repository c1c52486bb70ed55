/*
 * Builds the terms dialog as a sheet along the bottom: it takes the view built by the parent
 * dialog and changes its first child's layout before returning it.
 */
package com.cyrelia.common.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The terms page as a sheet along the bottom of the screen, for portrait.
 */
public class AgreementBottomDialog extends AgreementDialog {

    public static AgreementBottomDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_URL, url);
        AgreementBottomDialog fragment = new AgreementBottomDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // Only the width and the gravity change, so the height stays as the parent set it. The
        // cast throws ClassCastException if the first child's params are not FrameLayout ones.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getChildAt(0).getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        return root;
    }
}
