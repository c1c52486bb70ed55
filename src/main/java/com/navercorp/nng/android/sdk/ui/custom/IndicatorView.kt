/*
 * Draws one small dot per page in a centered horizontal row and follows a pager through
 * BaseStackView.ViewPagerCallback. onPageStateChanged rebuilds the dots when the page count
 * differs from maxIndicator; otherwise it only moves the selection. onPageSelected shows the
 * selection through each child's selected state, which the selector drawable displays. Visibility
 * is set only by onSwipeEnabledChanged.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import app.ui.base.stack.BaseStackView
import com.cyrelia.social.navergame.R

class IndicatorView : LinearLayout,
    BaseStackView.ViewPagerCallback {

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(ctx: Context?, attrs: AttributeSet?) : super(ctx, attrs) {
        init()
    }

    constructor(ctx: Context?, attrs: AttributeSet?, defStyle: Int) : super(ctx, attrs, defStyle) {
        init()
    }

    @DrawableRes
    var indicatorBackgroundResId = R.drawable.nng_selector_indicator

    var maxIndicator: Int = 0

    /**
     * Rounds to the nearest pixel: at density 3, 7dp gives 21 and 2.5dp gives 8.
     */
    fun dpToPx(dp: Float): Int {
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }

    fun init() {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageSelected(pos: Int) {
        val count = childCount
        // An index at or past the child count leaves every selection unchanged; a negative
        // position deselects every dot.
        if (pos >= count) {
            return
        }
        for (i in 0 until count) {
            val view = getChildAt(i)
            view.isSelected = i == pos
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onSwipeEnabledChanged(enable: Boolean) {
        // Hidden whenever there are no dots, regardless of enable.
        if (maxIndicator <= 0) {
            visibility = View.GONE
        } else {
            visibility = when (enable) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }
    }

    override fun onPageStateChanged(pageState: Int, pageCount: Int) {
        // Existing dots are cleared only when the page count changes; otherwise only the selection
        // moves.
        if (maxIndicator != pageCount) {
            removeAllViews()
            maxIndicator = pageCount
        } else {
            onPageSelected(pageState)
            return
        }

        var i = 0
        val count = maxIndicator
        while (i < count) {
            // The resource id is read on each rebuild, so changing indicatorBackgroundResId
            // affects only dots created afterwards.
            val res: Int = indicatorBackgroundResId
            val view = View(context)
            view.setBackgroundResource(res)
            val param = LayoutParams(dpToPx(7f), dpToPx(7f))
            param.leftMargin = dpToPx(2.5f)
            param.rightMargin = dpToPx(2.5f)
            addView(view, param)
            view.isSelected = i == pageState
            i++
        }
    }
}
