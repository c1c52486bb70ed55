/*
 * Shows an 88 dp tall, 265 dp wide panel pinned to the bottom centre of the screen as its own
 * window, with a close icon and a tip text. show() and hide() add the panel to the window manager
 * and remove it, and isInPanel() tests whether a screen rectangle overlaps it. Selecting the panel
 * turns the icon and the text red. tempArr and locationRect are reused on every overlap check so
 * that no new objects are allocated for them.
 */
package com.cyrelia.floatwindow

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cyrelia.common.util.SqDensityUtil
import com.privoza.login.R

class FloatWindowHidePanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val imgView: ImageView
    private val tipTxt: TextView
    private val windowManager: WindowManager
    private val windowManagerParams: WindowManager.LayoutParams
    private val tempArr = IntArray(2)

    private val locationRect = Rect()

    init {
        LayoutInflater.from(context).inflate(R.layout.sy37_layout_float_window_hide_panel, this, true)
        orientation = VERTICAL
        setBackgroundResource(R.drawable.sy37_bg_float_window_hide_panel)
        val panelWidth = SqDensityUtil.dip2px(context, 265f)
        val panelHeight = SqDensityUtil.dip2px(context, 88f)
        imgView = findViewById(R.id.float_hide_panel_img_close)
        tipTxt = findViewById(R.id.float_hide_panel_txt_tip)
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The window is not focusable and not touch modal, so key input and touches outside the
        // panel still reach the windows behind it.
        windowManagerParams = WindowManager.LayoutParams(
            panelWidth,
            panelHeight,
            WindowManager.LayoutParams.LAST_SUB_WINDOW,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.RGBA_8888
        )
        windowManagerParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }

    fun show() {
        // isShown is true only while the panel is attached and visible, so a second show() does
        // not add the same view to the window manager again.
        if (isShown) return
        windowManager.addView(this, windowManagerParams)
    }

    fun hide() {
        if (!isShown) return
        windowManager.removeView(this)
        locationRect.setEmpty()
    }

    /**
     * setSelected on this layout reaches here, so one call recolours both the icon and the tip
     * together.
     */
    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)
        val color = if (selected) Color.parseColor("#FF3200") else Color.WHITE
        imgView.setColorFilter(color)
        tipTxt.setTextColor(color)
    }

    /**
     * The panel's on-screen bounds are measured again on every call, because the window can be
     * re-laid out between calls.
     */
    fun isInPanel(rect: Rect): Boolean {
        getLocationOnScreen(tempArr)
        locationRect.set(
            tempArr.first(),
            tempArr.last(),
            tempArr.first() + width,
            tempArr.last() + height
        )
        // Rect.intersect also shrinks the caller's rect to the overlap when the two rects meet, so
        // the argument can come back changed.
        return rect.intersect(locationRect)
    }
}
