/*
 * Wraps a ViewPager2 that pages through banners, creates the pager on the first attach and
 * forwards its page events to an optional listener. Banner data goes to the shared adapter, which
 * the pager receives when it is built.
 */
package com.navercorp.nng.android.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import banner.adapter.BannerAdapter
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import app.ui.base.stack.BaseStackView

class BannerViewPager: FrameLayout {

    /**
     * This is read at every page event, so it may be set or cleared at any time. While it is null,
     * the events are dropped.
     */
    var viewPagerCallback: BaseStackView.ViewPagerCallback? = null
    /**
     * The pager keeps the adapter it was given on the first attach, so assigning a new adapter
     * afterwards does not reach the screen.
     */
    var listAdapter = BannerAdapter(BannerAdapter.LayoutType.PAGE)

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The pager is built on the first attach, so callbacks only start once the view is in a
        // window; a later attach keeps it.
        if (childCount > 0) return
        val viewPager = ViewPager2(context)
        viewPager.adapter = listAdapter
        viewPager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                viewPagerCallback?.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                viewPagerCallback?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                viewPagerCallback?.onPageSelected(position)
            }
        })
        addView(viewPager, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * This works before or after attach, because it updates the same adapter instance that the
     * pager shows.
     */
    fun setFullResponseData(response: BannerResponse) {
        listAdapter.response = response
    }


}
