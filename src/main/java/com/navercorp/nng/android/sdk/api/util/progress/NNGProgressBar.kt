/*
 * An indeterminate ProgressBar that always shows the SDK's own loading drawable.
 */
package com.navercorp.nng.android.sdk.api.util.progress

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import com.cyrelia.social.navergame.R

class NNGProgressBar : ProgressBar {

    constructor(context: Context) : super(context) {
        setupIndeterminateDrawable(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupIndeterminateDrawable(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setupIndeterminateDrawable(context)
    }

    /**
     * Every constructor calls this after super, so the drawable is applied whether the view is
     * created in code or inflated from XML. The drawable is loaded without a theme.
     */
    fun setupIndeterminateDrawable(context: Context) {
        isIndeterminate = true
        val resourcesCompat = context.resources
        indeterminateDrawable = resourcesCompat.getDrawable(R.drawable.main_load_light)
    }
}
