package com.cyrelia.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.sq.sdk.tool.util.DeviceUtils;
import com.cyrelia.common.util.SqDensityUtil;

/**
 * Base of the SDK's dialogs: shows the subclass's layout centred in a full-screen transparent
 * window. A layout side given as match_parent takes a share of the screen instead (portrait 90% of
 * the width and 60% of the height, landscape 70% and 80%); other sizes stay as the layout gives
 * them.
 */
public abstract class SqSizedDialog extends BaseDialogFragment {

    protected abstract int getLayoutId(Context context);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout parent = new FrameLayout(context);
        View view = inflater.inflate(getLayoutId(context), parent, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        boolean portrait = DeviceUtils.isScreenOrientationPortrait(context);
        if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            params.width = (int) (SqDensityUtil.getHorizontalSize(context) * (portrait ? 0.9 : 0.7));
        }
        if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            params.height = (int) (SqDensityUtil.getVerticalSize(context) * (portrait ? 0.6 : 0.8));
        }
        params.gravity = Gravity.CENTER;
        parent.addView(view);
        return parent;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
