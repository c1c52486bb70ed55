/*
 * Shows a panel dialog that hosts child pages in a fragment container. It wires the action bar's
 * back and close buttons, hides the floating icon while the dialog is started and may restore it
 * on dismiss. It also places the window by screen orientation. actionBar is only assigned in
 * onViewCreated, so the action bar and background setters must not be called before then.
 */
package com.privoza.login.ui

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.sq.sdk.tool.util.DeviceUtils
import com.cyrelia.floatwindow.SqFloatManager
import com.privoza.login.R
import com.privoza.login.ui.widget.PanelActionBarView

open class PanelDialog : ContainerDialog(R.layout.sy37_dialog_panel, R.id.panel_fragment_container) {

    private lateinit var actionBar: PanelActionBarView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionBar = view.findViewById(R.id.action_bar)
        // The child page gets the first chance to handle the click; only when no hook is set, or
        // the hook returns false, does the dialog fall back to goBack().
        actionBar.setBackOnClickListener {
            val hook = childOnBackClickListener
            if (hook == null || !hook()) {
                goBack()
            }
        }
        // As with back, a hook returning true stops the default; close(true) marks the close as
        // coming from the user's action.
        actionBar.setCloseOnClickListener {
            val hook = childOnCloseClickListener
            if (hook == null || !hook()) {
                close(true)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // 隐藏浮标
        SqFloatManager.getInstance().hideFloatView(true)

        // If there is no dialog or window yet, nothing is placed or made transparent.
        dialog?.window?.let { window ->
            // 设置透明背景，使 dialog 的根容器的着色可见
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Orientation is read on every onStart, so placement follows the orientation at the
            // time the dialog becomes visible.
            if (DeviceUtils.isScreenOrientationPortrait(activity)) {
                // 竖屏，window 在屏幕底部，宽度填满屏幕，高度由内容决定
                window.setGravity(Gravity.BOTTOM)
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                // 横屏，window 在屏幕左侧，高度填满屏幕，宽度由内容决定
                window.setGravity(Gravity.LEFT)
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // 恢复浮标
        val floatManager = SqFloatManager.getInstance()
        // The icon is shown again only when canShow() allows it; otherwise it stays hidden after
        // dismissal.
        if (floatManager.canShow()) {
            floatManager.showFloatView()
        }
    }
    override fun setActionBarVisibility(visibility: Int) {
        actionBar.visibility = visibility
    }

    /**
     * A null resId still shows the title row, with an empty title; title and logo are kept
     * exclusive here and in showActionBarLogo.
     */
    override fun setActionBarTitle(resId: Int?) {
        actionBar.visibility = View.VISIBLE
        if (resId == null) {
            actionBar.setTitle("")
        } else {
            actionBar.setTitle(resId)
        }
        actionBar.setTitleVisibility(View.VISIBLE)
        actionBar.setLogoVisibility(View.GONE)
    }

    override fun showActionBarLogo() {
        actionBar.visibility = View.VISIBLE
        actionBar.setTitle("")
        actionBar.setTitleVisibility(View.GONE)
        actionBar.setLogoVisibility(View.VISIBLE)
    }

    override fun setBackgroundColor(colorInt: Int) {
        // Tints the existing root background instead of replacing it, so the drawable's shape is
        // kept; passing null in resetBackgroundColor removes the tint.
        containerRootView.setBackgroundTintList(ColorStateList.valueOf(colorInt))
    }

    override fun resetBackgroundColor() {
        containerRootView.setBackgroundTintList(null)
    }
}
