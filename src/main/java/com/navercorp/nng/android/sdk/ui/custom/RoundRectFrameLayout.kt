/*
 * Clips the layout's own drawing and its children's drawing to a rounded rectangle inside the
 * padding, with cornerRadius read from the RoundRect styleable. The clip path is rebuilt from the
 * current size and padding on each draw, so size and padding changes need no extra call. For
 * example, 200x100 with padding 10 clips to the rectangle from 10,10 to 190,90.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cyrelia.social.navergame.R

class RoundRectFrameLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        loadAttributes(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        loadAttributes(context, attrs, defStyle)
    }

    /**
     * Radius in pixels; it stays 0, giving square corners, when no attributes are passed. Setting
     * it does not invalidate the view, so the change shows on the next redraw.
     */
    @JvmField
    var cornerRadius: Int = 0
    fun setCutout(cutout: Boolean) {}

    fun loadAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        if (attrs == null) return

        context.obtainStyledAttributes(attrs, R.styleable.RoundRect, defStyle, 0)
            .apply {
                // The default 8 is taken as pixels, not dp.
                cornerRadius = getDimensionPixelSize(R.styleable.RoundRect_corner_radius, 8)
                recycle()
            }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        canvas.apply {
            save()
            clipPath(roundRectPath())
            super.onDraw(this)
            restore()
        }
    }

    @SuppressLint("DrawAllocation")
    override fun dispatchDraw(canvas: Canvas) {
        // save and restore keep the clip from applying to drawing done after the children.
        canvas.save()
        canvas.clipPath(roundRectPath())
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    private fun roundRectPath(): Path = Path().apply {
        val radius = cornerRadius.toFloat()
        val left = paddingLeft
        val top = paddingTop
        val right = this@RoundRectFrameLayout.width - paddingRight
        val bottom = this@RoundRectFrameLayout.height - paddingBottom
        addRoundRect(RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat()), radius, radius, Path.Direction.CW)
    }
}
