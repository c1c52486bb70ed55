/*
 * Linear layout that owns one RecyclerView scroll listener, created with this view as its
 * argument; a caller must register onScrollListener on a RecyclerView for it to receive scroll
 * events.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

class QuickHeaderView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    val onScrollListener: RecyclerView.OnScrollListener =
        QuickHeaderScrollListener(this)
}
