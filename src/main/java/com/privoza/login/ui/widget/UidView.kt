/*
 * Shows a user id beside a copy icon. Tapping the icon copies whatever text is displayed at that
 * moment and confirms with a toast, so the copied value always follows the last set call.
 */
package com.privoza.login.ui.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sq.sdk.tool.util.AppUtils
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.util.SqResUtilEx
import com.privoza.login.R

class UidView : LinearLayout {

    private val uidTxt: TextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.sy37_widget_layout_uid, this, true)
        // Lays the id text and copy icon out side by side.
        orientation = HORIZONTAL
        uidTxt = findViewById(R.id.uid_view_tv_uid)
        findViewById<View>(R.id.uid_view_iv_copy).setOnClickListener {
            // Reads the text at click time rather than caching it, so a later set is what gets
            // copied.
            AppUtils.copyToClipboard(it.context, uidTxt.text.toString())
            // Uses the toast overload that takes the context only when it is an Activity, and the
            // context-free one otherwise.
            if (context is Activity) {
                ToastView.show(
                    context,
                    SqResUtilEx.getStringById(R.string.sy37_user_id_copy_tip)
                )
            } else {
                ToastView.show(SqResUtilEx.getStringById(R.string.sy37_user_id_copy_tip))
            }
        }
    }

    /**
     * Passing null leaves the view showing empty text.
     */
    fun set(txt: String?) {
        uidTxt.text = txt
    }
}
