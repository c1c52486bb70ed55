/*
 * Displays a banner image with an optional title and a badge that is either a plain red dot or a
 * count. A fixed colour drawable fills the image at creation and whenever set gets a null
 * drawable, so the image slot is never left empty. Badge state lives only in the two red-dot
 * views, which showRedDot and hideRedDot switch between.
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

class FloatIconBannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    private val defaultDrawable = ColorDrawable(Color.parseColor("#EAEAEA"))

    private val titleTxt: TextView
    private val bannerImg: ImageView
    private val redDotView: View
    private val redDotTxt: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.sy37_widget_layout_float_banner_item, this, true)
        titleTxt = findViewById(R.id.icon_item_title_txt)
        bannerImg = findViewById(R.id.icon_item_banner_img)
        redDotView = findViewById(R.id.icon_item_red_dot)
        redDotTxt = findViewById(R.id.icon_item_red_dot_txt)

        bannerImg.setImageDrawable(defaultDrawable)
    }

    fun set(title: String?, img: Drawable?) {
        // A null, empty or whitespace-only title is hidden with INVISIBLE, which keeps its layout
        // space, and the text is cleared so no old title remains.
        if (title.isNullOrBlank()) {
            titleTxt.visibility = View.INVISIBLE
            titleTxt.text = ""
        } else {
            titleTxt.visibility = View.VISIBLE
            titleTxt.text = title
        }

        if (img == null) {
            bannerImg.setImageDrawable(defaultDrawable)
        } else {
            bannerImg.setImageDrawable(img)
        }
    }

    fun hideRedDot() {
        redDotView.visibility = View.INVISIBLE
        redDotTxt.visibility = View.INVISIBLE
    }

    /**
     * A positive count shows the number capped at 99, so 5 shows "5" and 150 shows "99". Null,
     * zero or a negative count shows only the plain dot. Each call leaves at most one of the two
     * views visible.
     */
    fun showRedDot(count: Int? = null) {
        if (count != null && count > 0) {
            redDotView.visibility = View.INVISIBLE
            redDotTxt.visibility = View.VISIBLE
            redDotTxt.text = min(99, count).toString()
        } else {
            redDotView.visibility = View.VISIBLE
            redDotTxt.visibility = View.INVISIBLE
            redDotTxt.text = ""
        }
    }

}
