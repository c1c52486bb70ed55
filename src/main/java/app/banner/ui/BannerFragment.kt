/*
 * Loads banner data from the banner service and lays it out in one of two inflated containers.
 * Groups with bannerType ordinal 0 go to a paging view. Groups with ordinals 2, 3 and 4 go to a
 * list container that holds a left image and a right-side BannerListView. attachKeyboardListener
 * starts loadBanners, whose success callback stores the response in recentBannerResponse, passes
 * it to applyPendingArguments and then sends a one-time scene-enter analytics event.
 * createContentView has to run first, because the container fields it fills stay null until then
 * and every layout step skips a null container.
 */
package app.banner.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import analytics.AnalyticsHelper
import analytics.SceneEnterEvent
import banner.adapter.AdapterItem
import banner.adapter.BannerAdapter
import callbacks.ApiClientHolder
import callbacks.ApiResponseCallback
import config.TimeoutConfig
import app.context.AppGlobals
import dialogs.DialogHelper
import app.error.ApiCallExceptionHandler
import app.login.platform.SourceKind
import app.ui.DialogManager
import app.ui.base.stack.BaseStackView
import app.ui.base.stack.BaseStackView.KeyboardListener
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import com.navercorp.nng.android.sdk.api.service.nng.NNGBannerService
import com.navercorp.nng.android.sdk.ui.BannerViewPager
import com.navercorp.nng.android.sdk.ui.custom.CommonApiErrorLayout
import com.cyrelia.social.navergame.R
import java.util.Locale

class BannerFragment(
    context: Context
) : BaseStackView(context) {
  lateinit var parentActivity: Activity
  lateinit var root: View
  /**
   * Null until createContentView finds banner_layout; the left_container image and the
   * right_container frame are looked up inside it.
   */
  var listContainer: ViewGroup? = null
  var pagerContainer: BannerViewPager? = null
  var errorContainer: CommonApiErrorLayout? = null
  /**
   * Kept across loads, so a load whose groups are all of other types leaves the previous value in
   * place, and that value is passed to applyPendingArguments again.
   */
  var recentBannerResponse: BannerResponse? = null
  /**
   * Guards sendBannerLog so the scene-enter event goes out at most once between onPrepared calls.
   */
  var sendSceneEnter = false

  override val tagName = "BannerFragment"

  /**
   * Each call builds a fresh service and enqueues one request keyed by the platformId of the
   * SourceKind.NNG credentials.
   */
  fun loadBanners() {
    val model = AppGlobals.globalModel
    val service = ApiClientHolder.getInstance().create(
        NNGBannerService::class.java,
        TimeoutConfig.DEFAULT
    )
    val call = service.getBanners(model.getCredentials(SourceKind.NNG).platformId)
    call.enqueue(
        object : ApiResponseCallback<BannerResponse>(DialogManager.currentActivity) {
          override fun onSuccess(bannerResponse: BannerResponse) {
            // An empty group list skips both layout and logging, which leaves whatever is already
            // on screen.
            if (bannerResponse.bannerGroups.isNotEmpty()) {
              for (group in bannerResponse.bannerGroups) {
                // keep the response only if it holds a banner type this view can show
                when (group.bannerType.ordinal) {
                  0, 2, 3, 4 -> recentBannerResponse = bannerResponse
                  else -> {
                    // no-op
                  }
                }
              }

              // If no group matched and recentBannerResponse was still null, applyPendingArguments
              // gets null and returns without changes, and sendBannerLog sends nothing.
              applyPendingArguments(recentBannerResponse)
              sendBannerLog()
            }
          }
        },
        object : ApiCallExceptionHandler() {
          // The base handler still shows its toast. The error layout then appears with a retry
          // listener that hides it and runs loadBanners again, once per click with no limit.
          override fun showErrorToast(code: Int, subCode: Int, message: String) {
            super.showErrorToast(code, subCode, message)
            errorContainer?.visibility = View.VISIBLE
            errorContainer?.showError(
                message,
                View.OnClickListener {
                  errorContainer?.visibility = View.GONE
                  loadBanners()
                }
            )
          }
        }
    )
  }

  /**
   * Sends only when the flag is clear and a response exists. With a null response the flag stays
   * false, so whichever comes later, onReady or a successful load, sends the event. Template and
   * orientation values are upper-cased with the default locale.
   */
  fun sendBannerLog() {
    if (!sendSceneEnter) {
      recentBannerResponse?.let { response ->
        AnalyticsHelper.trackWithPairs(
            SceneEnterEvent.HOME_BANNER,
            Pair("lounge_id", AppGlobals.globalModel.getNngCredentials().platformId),
            Pair("template_type", response.templateType.jackpotStr.uppercase(Locale.getDefault())),
            Pair("orientation", response.layoutType.jackpotStr.uppercase(Locale.getDefault()))
        )
        sendSceneEnter = true
      }
    }
  }

  override fun onPrepared() {
    // Re-arms the one-time scene-enter event for the next onReady or load.
    sendSceneEnter = false
  }

  override fun onReady() {
    sendBannerLog()
  }

  override fun restoreState(savedInstanceState: Bundle?) {
    // no-op
  }

  /**
   * True only when both containers exist, the pager is visible, the list is not, and the pager
   * adapter holds more than one item. For example, a visible pager with 3 items gives true, and
   * with 1 item gives false.
   */
  override fun shouldDeferAttach(): Boolean {
    if (listContainer == null || pagerContainer == null) {
      return false
    }
    val isListVisible = listContainer?.visibility == View.VISIBLE
    val isTopVisible = pagerContainer?.visibility == View.VISIBLE
    val itemCount = pagerContainer?.listAdapter?.itemCount ?: 0
    return isTopVisible && !isListVisible && itemCount > 1
  }

  /**
   * Groups are handled in order and each branch sets container visibility, so the last showable
   * group decides which container stays visible. For groups of ordinals 0 then 3, the list ends
   * visible and the pager gone. One BannerListView is shared by all list groups in a call, so
   * items from several 3 or 4 groups accumulate in it.
   */
  override fun applyPendingArguments(arg: Any?) {
    if (arg !is BannerResponse) {
      return
    }

    val response = arg
    var listView: BannerListView? = null
    for (group in response.bannerGroups) {
      when (group.bannerType.ordinal) {
        0 -> {
          listContainer?.visibility = View.GONE
          pagerContainer?.visibility = View.VISIBLE
          // Set before use, because the lines below read the callback back through the pager.
          pagerContainer?.viewPagerCallback = viewPagerCallback
          pagerContainer?.setFullResponseData(response)
          pagerContainer?.let { pager ->
            val ads = group.bannerItems
            pager.viewPagerCallback?.onPageStateChanged(0, ads.size)
            // Clearing first makes each pager load replace its items instead of appending to the
            // earlier ones.
            pager.listAdapter.contentList.clear()
            pager.listAdapter.addItems(BannerAdapter.ItemType.SQUARE, ads)
            pager.listAdapter.notifyDataSetChanged()
          }
          // Swipe is enabled only for more than one item: 1 item gives false, 2 give true.
          viewPagerCallback?.onSwipeEnabledChanged(group.bannerItems.size > 1)
        }
        3, 4 -> {
          listContainer?.visibility = View.VISIBLE
          pagerContainer?.visibility = View.GONE
          if (listView == null) {
            // A new list view per call starts with an empty adapter, so nothing from an earlier
            // load carries over.
            listView = BannerListView(context)
          }
          listView.setFullResponseData(response)
          listView.getListAdapter().addItems(
              BannerAdapter.ItemType.LIST,
              group.bannerItems
          )
          listView.getListAdapter().notifyDataSetChanged()
        }
        2 -> {
          listContainer?.visibility = View.VISIBLE
          pagerContainer?.visibility = View.GONE
          if (group.bannerItems.isNotEmpty()) {
            // Only the first item of the group is used; an empty group changes only visibility.
            val clickedItem = group.bannerItems[0]
            val leftImageView = if (listContainer != null) {
              listContainer!!.findViewById<ImageView>(R.id.left_container)
            } else {
              null
            }

            // Without a left_container image, the same item is instead added as a SQUARE header
            // row of the shared list view.
            if (leftImageView != null) {
              leftImageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                  val handler = BannerAdapter.Companion
                  // Click logging uses the item's index within the whole response and the
                  // upper-cased template name, and it runs before handleClick.
                  val index = handler.findIndex(response, clickedItem)
                  val tabName = response.templateType.jackpotStr.uppercase(Locale.getDefault())
                  handler.logClick(clickedItem, index, tabName)
                  handler.handleClick(clickedItem)
                }
              })
              DialogHelper.loadImage(
                  DialogManager.currentActivity,
                  clickedItem.imageUrl,
                  leftImageView,
                  true
              )
            } else {
              if (listView == null) {
                listView = BannerListView(context)
              }

              listView.setFullResponseData(response)
              listView.getListAdapter().headerList.add(
                  AdapterItem(
                      BannerAdapter.ItemType.SQUARE,
                      clickedItem
                  )
              )
              listView.getListAdapter().notifyDataSetChanged()
            }
          }
        }
        else -> {
          // no-op
        }
      }
    }

    // Each call replaces the list view in right_container. Nothing is shown when that container is
    // missing.
    listView?.let { banner ->
      if (listContainer != null) {
        val container = listContainer!!.findViewById<FrameLayout>(R.id.right_container)
        if (container != null) {
          container.removeAllViews()
          container.addView(banner, FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT
          ))
        }
      }
    }
  }

  override fun createContentView(inflater: LayoutInflater): View {
    // With attachToRoot true, inflate returns this view itself, so root is this view and the
    // layout params below apply to it.
    root = inflater.inflate(R.layout.nng_frag_main, this, true)
    listContainer = root.findViewById(R.id.banner_layout)
    pagerContainer = root.findViewById(R.id.pager_layout)
    errorContainer = root.findViewById(R.id.error_layout)
    root.layoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    ).apply {
      gravity = Gravity.CENTER
    }
    return root
  }

  override fun attachKeyboardListener(view: View?, savedInstanceState: Bundle?) {
    // The keyboard listener is attached only when an anchor view exists, but loadBanners runs
    // either way, so every call here issues a new request.
    val detector = getAnchorViewUsingByKeyboardDetector()
    if (detector != null) {
      keyboardDetector.attach(detector, KeyboardListener(detector, this))
    }
    loadBanners()
  }
}
