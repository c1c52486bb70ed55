/*
 * Displays an icon with a title and a red-dot badge, using the same placeholder and badge logic as
 * FloatIconBannerView but a different layout. The fixed colour drawable fills the icon at creation
 * and whenever set gets null. showRedDot and hideRedDot switch between the plain dot and the count
 * text, and each call leaves at most one of them visible.
 */
package com.privoza.login.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.privoza.login.R
import kotlin.math.min

class FloatIconItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    private val defaultDrawable = ColorDrawable(Color.parseColor("#EAEAEA"))

    private val titleTxt: TextView
    private val iconImg: ImageView
    private val redDotView: View
    private val redDotTxt: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.sy37_widget_layout_float_icon_item, this, true)
        titleTxt = findViewById(R.id.icon_item_title_txt)
        iconImg = findViewById(R.id.icon_item_icon_img)
        redDotView = findViewById(R.id.icon_item_red_dot)
        redDotTxt = findViewById(R.id.icon_item_red_dot_txt)

        iconImg.setImageDrawable(defaultDrawable)

        // Lets children placed past this view's edges still be drawn instead of being cut off.
        clipChildren = false
    }

    fun set(title: String?, icon: Drawable?) {
        // Unlike the banner view, the title is set as given and its visibility is left alone, so a
        // null title simply shows empty text.
        titleTxt.text = title
        if (icon == null) {
            iconImg.setImageDrawable(defaultDrawable)
        }else{
            iconImg.setImageDrawable(icon)
        }
    }

    fun hideRedDot() {
        redDotView.visibility = View.INVISIBLE
        redDotTxt.visibility = View.INVISIBLE
    }

    /**
     * A count above zero shows the number capped at 99, so 120 shows "99". Null, zero or a
     * negative count falls back to the plain dot and clears the text.
     */
    fun showRedDot(count: Int? = null) {
        if (count != null && count > 0) {
            redDotView.visibility = View.INVISIBLE
            redDotTxt.visibility = View.VISIBLE
            redDotTxt.text = min(99, count).toString()
        }else{
            redDotView.visibility = View.VISIBLE
            redDotTxt.visibility = View.INVISIBLE
            redDotTxt.text = ""
        }
    }

}
