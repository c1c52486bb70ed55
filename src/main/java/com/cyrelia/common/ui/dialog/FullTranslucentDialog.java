/*
 * Provides a dialog base that, on show, hides the system UI, stretches its window to fill the
 * screen with no decor padding and sets the fullscreen flag. It also offers color, dimension and
 * string lookups. Each lookup goes through the dialog's context when there is one and otherwise
 * uses SqResUtilEx's overload that takes no context.
 */
package com.cyrelia.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.cyrelia.common.R;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.common.util.StatusBarUtil;

public class FullTranslucentDialog extends Dialog {

    public FullTranslucentDialog(Context context) {
        super(context, R.style.SqCommonFullTranslucentDialog);
    }


    public FullTranslucentDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        // The system UI is hidden on the window before super.show() makes it visible.
        StatusBarUtil.hideSystemUI(getWindow());
        super.show();

        // Sizing runs after super.show() and replaces the theme's dialog size with MATCH_PARENT in
        // both directions; setAttributes pushes the changed params back to the window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);

        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 获取颜色值
     *
     * @param colorResId 颜色资源id，比如 R.color.sy37_textColor_red
     */
    public int getColorById(int colorResId) {
        // With a context the lookup resolves through it; the same choice is made in getDimenById
        // and getStringById below.
        if (getContext() != null) {
            return SqResUtilEx.getColorById(getContext(), colorResId);
        } else {
            return SqResUtilEx.getColorById(colorResId);
        }
    }

    /**
     * 获取尺寸值
     *
     * @param resId 资源ID
     * @Return int 返回像素值
     */
    public int getDimenById(int resId) {
        if (getContext() != null) {
            return SqResUtilEx.getDimenById(getContext(), resId);
        } else {
            return SqResUtilEx.getDimenById(resId);
        }
    }

    /**
     * 获取字符串
     *
     * @param resId 资源ID
     */
    public String getStringById(int resId) {
        if (getContext() != null) {
            return SqResUtilEx.getStringById(getContext(), resId);
        } else {
            return SqResUtilEx.getStringById(resId);
        }
    }
}
