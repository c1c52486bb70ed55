/*
 * Frame layout that inflates common_view_api_error into itself from every constructor, then lets a
 * caller show an error message and a retry action through showError.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cyrelia.social.navergame.R

class CommonApiErrorLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflateLayout(context)
    }

    /**
     * 해당 layout xml 파일을 inflate 합니다.
     */
    fun inflateLayout(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.common_view_api_error, this)
    }

    /**
     * 재시도 버튼 click listener 를 설정합니다.
     */
    fun showError(errorText: String, onClickListener: OnClickListener) {
        // Sets the message and the retry click listener; the safe calls skip any view whose id is
        // not found in the inflated content.
        findViewById<TextView?>(R.id.common_view_api_error_tv)?.text = errorText
        findViewById<View?>(R.id.common_view_api_error_retry_fl)?.setOnClickListener(onClickListener)
    }

}
