/*
 * Hosts a vertical RecyclerView of banner rows inside a FrameLayout, with a fixed gap below each
 * row. Callers fill it through getListAdapter and setFullResponseData. These work before the view
 * is attached, because the adapter exists from construction. The RecyclerView is created and bound
 * to that adapter on attach.
 */
package app.banner.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import banner.adapter.BannerAdapter
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import com.cyrelia.social.navergame.R

class BannerListView(
  context: Context
) : FrameLayout(context) {
  /**
   * Created at construction so the response and items can be set while no RecyclerView exists yet.
   */
  private var listAdapter: BannerAdapter = BannerAdapter(
      BannerAdapter.LayoutType.BANNER
  )

  /**
   * The RecyclerView is built and added on the first attach, using whatever adapter listAdapter
   * holds at that moment; a later attach keeps it. Calling setListAdapter later does not reach an
   * existing RecyclerView.
   */
  public override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (childCount > 0) return

    val spaceOffset = context.resources.getDimensionPixelSize(
        R.dimen.nng_spacing
    )
    val recyclerView = RecyclerView(context).apply {
      layoutManager = LinearLayoutManager(
          context, LinearLayoutManager.VERTICAL, false
      )
      adapter = listAdapter
      addItemDecoration(SpacingDecoration(spaceOffset))
    }

    addView(recyclerView, FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    ))
  }

  fun setFullResponseData(response: BannerResponse) {
    listAdapter.response = response
  }

  fun getListAdapter(): BannerAdapter {
    return listAdapter
  }

  fun setListAdapter(adapter: BannerAdapter) {
    listAdapter = adapter
  }

  class SpacingDecoration(
    @JvmField val spacing: Int
  ) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
      outRect: Rect,
      view: View,
      parent: RecyclerView,
      state: RecyclerView.State
    ) {
      super.getItemOffsets(outRect, view, parent, state)
      // Only the bottom offset is set, so every row, the last included, gets spacing pixels below
      // it. With a spacing of 16, three rows add 48 pixels.
      outRect.bottom = spacing
    }
  }
}
