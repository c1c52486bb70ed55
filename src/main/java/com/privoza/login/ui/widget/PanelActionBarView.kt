/*
 * Wraps a panel header with back, logo, close and title views, inflated into this ConstraintLayout
 * and cached once at construction. All three constructors funnel into the last one, so the inflate
 * and lookups run the same way however the view is created. Callers then drive it only through the
 * setters, which change one child's visibility, text or click handler each.
 */
package com.privoza.login.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privoza.login.R

class PanelActionBarView : ConstraintLayout {

    private val backImg: View
    private val logoImg: View
    private val closeImg: View
    private val titleTxt: TextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Attaching to this view makes the inflated children direct content of the header, and it
        // must run before the findViewById calls, which search those children.
        LayoutInflater.from(context).inflate(R.layout.sy37_widget_layout_panel_action_bar, this, true)
        backImg = findViewById(R.id.action_bar_back_img)
        logoImg = findViewById(R.id.action_bar_logo_img)
        closeImg = findViewById(R.id.action_bar_close_img)
        titleTxt = findViewById(R.id.action_bar_title_txt)
    }

    /**
     * Takes View visibility constants such as View.GONE.
     */
    fun setTitleVisibility(visibility: Int) {
        titleTxt.visibility = visibility
    }

    fun setTitle(content: String?) {
        titleTxt.text = content
    }

    fun setTitle(resId: Int) {
        titleTxt.setText(resId)
    }

    fun setLogoVisibility(visibility: Int) {
        logoImg.visibility = visibility
    }

    fun setBackImgVisibility(visibility: Int) {
        backImg.visibility = visibility
    }

    /**
     * Replaces any listener set earlier on the back image.
     */
    fun setBackOnClickListener(listener: OnClickListener) {
        backImg.setOnClickListener(listener)
    }

    fun setCloseOnClickListener(listener: OnClickListener) {
        closeImg.setOnClickListener(listener)
    }

    fun setCloseImgVisibility(visibility: Int) {
        closeImg.visibility = visibility
    }
}
