/*
 * Builds a horizontal agreement row from an inflated layout holding a check box, a content text
 * and an arrow icon. The Checkable calls go straight to the inner check box, so isChecked,
 * setChecked and toggle all act on that one control, and setOnAgreeListener sees the changes they
 * make. Clicks on the text and the arrow share one listener, kept apart from the check box.
 */
package com.privoza.login.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import com.privoza.login.R

class AgreeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : LinearLayout(context, attrs, defStyleAttr), Checkable {

    private val agreeCbx: CompoundButton
    val contentTxt: TextView
    private val arrowImg: View

    init {
        this.orientation = LinearLayout.HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.sy37_widget_layout_agree_view, this, true)
        this.agreeCbx = this.findViewById(R.id.agree_view_cbx)
        this.contentTxt = this.findViewById(R.id.agree_view_content_txt)
        this.arrowImg = this.findViewById(R.id.agree_view_arrow_ic)
        // An android:text attribute is applied only when it is a resource reference. A literal
        // string makes getAttributeResourceValue return the -1 default and is skipped, and if the
        // attribute appears more than once, the last resource wins.
        if (attrs != null) {
            for (i in 0 until attrs.attributeCount) {
                if (attrs.getAttributeNameResource(i) == android.R.attr.text) {
                    val resId = attrs.getAttributeResourceValue(i, -1)
                    if (resId != -1) {
                        val content = context.getString(resId)
                        contentTxt.text = content
                    }
                }
            }
        }
    }
    fun setText(resId: Int) {
        contentTxt.setText(resId)
    }

    fun setText(txt: CharSequence?) {
        contentTxt.setText(txt)
    }

    fun setArrowVisibility(visibility: Int) {
        arrowImg.visibility = visibility
    }

    /**
     * Passing null clears the listener on both the arrow and the text.
     */
    fun setOnContentClickListener(listener: OnClickListener?) {
        arrowImg.setOnClickListener(listener)
        contentTxt.setOnClickListener(listener)
    }

    fun setOnAgreeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        agreeCbx.setOnCheckedChangeListener(listener)
    }

    override fun setChecked(checked: Boolean) {
        agreeCbx.setChecked(checked)
    }

    override fun isChecked(): Boolean {
        return agreeCbx.isChecked
    }

    override fun toggle() {
        agreeCbx.toggle()
    }

}
