/*
 * Feeds banner items into a RecyclerView, building image cells whose shape depends on the layout
 * type and, for banner layouts, on each item's type. Items live in two lists, headers first and
 * then content. getItem maps every position across both lists, and getItemCount, getItemViewType
 * and onBindViewHolder all rely on that mapping. The view type that reaches onCreateViewHolder is
 * an ItemType ordinal produced by getItemViewType. The companion functions serve the view holders'
 * click listeners: findIndex and logClick record the click for analytics, then handleClick opens
 * the item's landing target.
 */
package banner.adapter

import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.context.AppGlobals
import app.ui.ShowDialogAction
import app.ui.DialogManager
import app.ui.WebViewFactory
import analytics.AnalyticsHelper
import analytics.SceneClickEvent
import com.navercorp.nng.android.sdk.api.entity.banner.BannerItem
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import com.navercorp.nng.android.sdk.ui.custom.AspectRatioFrameLayout
import com.navercorp.nng.android.sdk.ui.custom.RoundRectImageView
import com.cyrelia.social.navergame.R

class BannerAdapter(var layoutType: LayoutType) : RecyclerView.Adapter<BannerViewHolder>() {

    /**
     * Read by the view holders on click; while it is null, clicks still open their target but
     * nothing is logged.
     */
    var response: BannerResponse? = null

    var headerList = ArrayList<AdapterItem>()

    var contentList = ArrayList<AdapterItem>()

    /**
     * Positions below the header count index headerList; the rest are shifted down by that count,
     * so with 2 headers position 3 reads contentList[1]. A position at or past getItemCount throws
     * from the list.
     */
    fun getItem(position: Int) = if (position < headerList.size) {
        headerList[position]
    } else {
        contentList[position - headerList.size]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (layoutType) {
        LayoutType.BANNER -> {
            // viewType is an ItemType ordinal (SQUARE 0, LIST 1); any value with no match, such as
            // the -1 from getItemViewType, falls back to LIST.
            when (ItemType.values().find { it.ordinal == viewType } ?: ItemType.LIST) {
                ItemType.LIST -> {
                    val imageLayout = AspectRatioFrameLayout(parent.context).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        aspectType = 0
                        // LIST cells are given a 280 by 62 ratio and SQUARE cells 1 by 1; apart
                        // from these values the two branches build the same view tree.
                        horizontalRatio = 280
                        verticalRatio = 62
                        addView(ImageView(parent.context).apply {
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        })
                        // Added after the image, this outline frame is drawn over it at full size.
                        addView(FrameLayout(parent.context).apply {
                            layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            setBackgroundResource(R.drawable.banner_outline)
                        })
                    }
                    // Relies on the ImageView being the first child added above.
                    val imageView = imageLayout.getChildAt(0) as ImageView
                    ImageViewHolder(this, imageLayout, imageView)
                }
                ItemType.SQUARE -> {
                    val imageLayout = AspectRatioFrameLayout(parent.context).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        aspectType = 0
                        horizontalRatio = 1
                        verticalRatio = 1
                        addView(ImageView(parent.context).apply {
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        })
                        addView(FrameLayout(parent.context).apply {
                            layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            setBackgroundResource(R.drawable.banner_outline)
                        })
                    }
                    val imageView = imageLayout.getChildAt(0) as ImageView
                    ImageViewHolder(this, imageLayout, imageView)
                }
            }
        }
        // PAGE layouts ignore viewType and always use a single rounded image that fills the cell.
        LayoutType.PAGE -> {
            val imageView = RoundRectImageView(parent.context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            RoundRectViewHolder(this, imageView)
        }
    }

    /**
     * Appends every item to contentList in order, so in position terms they come after any
     * headers; no notify call is made here.
     */
    fun addItems(type: ItemType, items: List<BannerItem>) {
        for (item in items) {
            contentList.add(AdapterItem(type, item))
        }
    }

    override fun getItemCount() = headerList.size + contentList.size

    /**
     * Returns the item's ItemType ordinal, which onCreateViewHolder turns back into a type;
     * positions beyond the count give -1.
     */
    override fun getItemViewType(position: Int) = if (position < itemCount) {
        getItem(position).type.ordinal
    } else {
        -1
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    enum class LayoutType {
        BANNER,
        PAGE
    }

    enum class ItemType {
        SQUARE,
        LIST;

        companion object
    }

    companion object {

        // Index of the clicked item inside the banner group that holds it
        fun findIndex(response: BannerResponse, clickedItem: BannerItem): Int {
            // Items are compared with ==, and the counter restarts for every group, so a match at
            // the first slot of the second group gives 0. With no match the result is the size of
            // the last group scanned, or 0 when there are no groups.
            var index = 0
            for (group in response.bannerGroups) {
                index = 0
                for (item in group.bannerItems) {
                    if (item == clickedItem) {
                        return index
                    }
                    index++
                }
            }
            return index
        }

        fun logClick(clickedItem: BannerItem, index: Int, templateType: String) {
            val parameters = HashMap<String, Any>()
            // lounge_id, template_type and banner_index are sent for every click; one
            // landing-specific key is added below.
            parameters["lounge_id"] = AppGlobals.globalModel.getNngCredentials().platformId
            parameters["template_type"] = templateType
            parameters["banner_index"] = index

            // Landing ordinals: 0 = web page, 1 = board, 2 = in-game menu
            when (clickedItem.landing.ordinal) {
                0 -> parameters["feed_id"] = clickedItem.feedId
                1 -> parameters["board_id"] = clickedItem.quickMenuId
                // No in-game menu key is added when aosScheme is null.
                2 -> clickedItem.aosScheme?.let { parameters["in_game_menu_code"] = it }
            }
            AnalyticsHelper.track(SceneClickEvent.HOME_BANNER, parameters, true)
        }

        /**
         * Opens the target for the item's landing ordinal; the result is true only for the in-game
         * menu case, and the view holders ignore it.
         */
        fun handleClick(clickedItem: BannerItem): Boolean {
            when (clickedItem.landing.ordinal) {
                2 -> {
                    // The menu code is handed to the callback listener only when both aosScheme
                    // and the listener are non-null; true is returned either way.
                    clickedItem.aosScheme?.let { DialogManager.callbackListener?.onCallInGameMenuCode(it) }
                    return true
                }
                0 -> {
                    // Without a url nothing is shown and false is returned.
                    val url = clickedItem.url ?: return false
                    val activity = DialogManager.currentActivity!!
                    DialogManager.currentActivity = activity
                    DialogManager.FragmentHolder.host.show(activity, url, WebViewFactory(activity, url))
                    return false
                }
                1 -> {
                    val activity = DialogManager.currentActivity!!
                    val quickMenuId = clickedItem.quickMenuId
                    DialogManager.currentActivity = activity
                    val dialogAction: () -> Unit = ShowDialogAction(activity, quickMenuId)
                    // Runs on the UI thread, posting through the handler when called from elsewhere
                    if (DialogManager.isInitialized) {
                        if (Thread.currentThread() != Looper.getMainLooper().thread) {
                            DialogManager.uiHandler.post(dialogAction)
                        } else {
                            dialogAction.invoke()
                        }
                    }
                    return false
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
