package com.navercorp.nng.android.sdk.ui.custom

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Slides the header up as the list scrolls down, and back as it scrolls up (quick return).
 */
class QuickHeaderScrollListener(private val header: View) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        header.translationY = (header.translationY - dy).coerceIn(-header.height.toFloat(), 0f)
    }
}
