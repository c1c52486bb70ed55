/*
 * Shows a paged, pull-to-refresh list of feed items for a menu id, fetched from a community
 * service, inside a stack view. createContentView binds the views, attachKeyboardListener builds
 * the adapter and the refresh and scroll hooks, and applyPendingArguments stores the id and loads
 * the first page. Binding the last row asks for the next page, a successful response appends rows
 * and advances the page, and an error shows a retry panel that reloads from page zero. The fields
 * paging, pagingFinished and loadingPage are shared by these paths to stop duplicate or useless
 * requests. loadFeeds uses swipeRefreshLayout, and on success the adapter, so those lateinit
 * fields must already be set.
 */
package app.banner.ui

import analytics.AnalyticsHelper
import analytics.SceneEnterEvent
import app.context.AppGlobals
import app.error.ApiCallExceptionHandler
import app.feed.FeedListAdapter
import app.ui.DialogManager
import app.ui.base.stack.BaseStackView
import app.webview.FileUploader
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callbacks.ApiCall
import callbacks.ApiClientHolder
import callbacks.ApiResponseCallback
import com.navercorp.nng.android.sdk.api.entity.community.FeedContainer
import com.navercorp.nng.android.sdk.api.service.nng.NNGCommunityService
import com.navercorp.nng.android.sdk.ui.custom.CommonApiErrorLayout
import com.navercorp.nng.android.sdk.ui.custom.QuickHeaderView
import com.cyrelia.social.navergame.R
import config.TimeoutConfig

class FeedListFragment(context: Context) : BaseStackView(context) {
    lateinit var root: View

    lateinit var parentActivity: Activity

    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView

    lateinit var titleView: TextView
    lateinit var headerView: QuickHeaderView

    lateinit var errorContainer: CommonApiErrorLayout

    lateinit var adapter: FeedListAdapter

    /**
     * Zero-based page index sent with each request; it goes up by one after a page with a non-zero
     * count and is reset to 0 by a refresh.
     */
    var paging = 0
    /**
     * Once set, onLastItemBound stops asking for pages until a refresh clears it.
     */
    var pagingFinished = false
    /**
     * True while a request is in flight; cleared on success or in the error callback, so bound
     * rows cannot queue a second call meanwhile.
     */
    private var loadingPage = false
    var quickMenuId = 0
    var openPage = false
    var sendSceneEnter = false

    lateinit var webViewFileUploader: FileUploader

    override fun restoreState(savedInstanceState: Bundle?) {
    }

    override val tagName: String get() {
        return "FeedListFragment"
    }

    override fun applyPendingArguments(args: Any?) {
        // The cast throws if args is not an Int; refresh is false, so the load uses the current
        // paging value, 0 on a fresh view.
        quickMenuId = args as Int
        loadFeeds(quickMenuId, false)
    }

    override fun createContentView(inflater: LayoutInflater): View {

        root = inflater.inflate(R.layout.nng_frag_feed_list, this, true)

        swipeRefreshLayout = root.findViewById(R.id.nng_swipe_refresh_layout)
        headerView = root.findViewById(R.id.nng_list_header)
        titleView = root.findViewById(R.id.header_title)
        recyclerView = root.findViewById(R.id.nng_recycler_view)
        recyclerView.addOnScrollListener(headerView.onScrollListener)
        errorContainer = root.findViewById(R.id.error_layout)

        val start = swipeRefreshLayout.progressViewStartOffset
        val end = swipeRefreshLayout.progressViewEndOffset
        // move the refresh indicator's start down by 15dp
        val offset = (root.context.resources.displayMetrics.density * 15.0f + 0.5f).toInt()
        // Only the start moves down; the end offset is kept, and false means the indicator is not
        // scaled.
        swipeRefreshLayout.setProgressViewOffset(false, start + offset, end)

        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        lp.gravity = Gravity.CENTER

        root.layoutParams = lp

        return root
    }

    override fun attachKeyboardListener(contentView: View?, savedInstanceState: Bundle?) {
        val anchorView = getAnchorViewUsingByKeyboardDetector()
        anchorView?.let {
            keyboardDetector.attach(anchorView, BaseStackView.KeyboardListener(anchorView, this))
        }

        adapter = FeedListAdapter()
        // Infinite scroll: each time the final row is bound, the next page is requested unless
        // paging is finished or a load is running.
        adapter.lastItemListener = object : FeedListAdapter.LastItemListener {
            override fun onLastItemBound() {
                if (!pagingFinished && !loadingPage) loadFeeds(quickMenuId, false)
            }
        }

        // A pull resets the paging state and makes a successful response replace the list rather
        // than extend it.
        swipeRefreshLayout.setOnRefreshListener {
            loadFeeds(quickMenuId, true)
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        webViewFileUploader = FileUploader(
            DialogManager.currentActivity
        )
    }

    override fun onPrepared() {
        sendSceneEnter = false
    }

    override fun onReady() {
        // Sent once until onPrepared resets sendSceneEnter.
        if (sendSceneEnter) return
        sendSceneEnter = true
        AnalyticsHelper.track(
            SceneEnterEvent.ARTICLE_LIST,
            HashMap(),
            true
        )
    }

    /**
     * Builds the request for the current paging value, or none for some platforms, and applies the
     * response to the title, list and paging state.
     */
    fun loadFeeds(quickMenuId: Int, refresh: Boolean) {
        if (refresh) {
            paging = 0
            pagingFinished = false
            loadingPage = false
        }
        val accessor = AppGlobals.accessor
        val currentPlatform = AppGlobals.accessor.currentPlatform

        // the first two platform kinds get no community request
        val call: ApiCall<FeedContainer>? = when (currentPlatform.ordinal) {
            // For ordinal 0 or 1 no request is made; only the spinner stops, and paging and
            // loadingPage stay as they were.
            0, 1 -> { swipeRefreshLayout.isRefreshing = false; null }
            else -> ApiClientHolder.getInstance().create(NNGCommunityService::class.java, TimeoutConfig.DEFAULT).getArticles(quickMenuId, accessor.getCredentials(currentPlatform).platformId, paging)
        }
        if (call != null) {
            // Set before enqueue so that rows bound while waiting do not start another call.
            loadingPage = true
            call.enqueue(object : ApiResponseCallback<FeedContainer>(DialogManager.currentActivity) {
                override fun onSuccess(response: FeedContainer) {
                    loadingPage = false
                    swipeRefreshLayout.isRefreshing = false

                    if (response.feedLabel != null && response.feedLabel.labelName.isNotEmpty()) {
                        titleView.text = response.feedLabel.labelName
                    } else {
                        titleView.text = "커뮤니티"
                    }

                    if (response.feedListResponse != null) {
                        val feedList = response.feedListResponse
                        if (feedList.now != null) {
                            // Old rows are cleared only when replacement rows have arrived, so a
                            // refresh that returns no list keeps the previous items.
                            if (refresh) adapter.feeds.clear()
                            for (feed in feedList.now!!) {
                                adapter.feeds.add(feed)
                            }
                            adapter.notifyDataSetChanged()
                        }

                        // Example: page 0 returns count 5, so paging becomes 1; page 1 returns
                        // count 0, so pagingFinished is set and paging stays 1.
                        if (response.feedListResponse.count != 0) paging++ else pagingFinished =
                            true
                    } else {
                        pagingFinished = true
                    }
                }
            }, ErrorCallback(quickMenuId))
        }
    }

    /**
     * Turns a failed load into an inline error panel and clears the loading and refreshing state
     * so the user can try again.
     */
    inner class ErrorCallback(private val quickMenuId: Int) : ApiCallExceptionHandler() {
        override fun showErrorToast(errorCode: Int, subErrorCode: Int, errorMessage: String) {
            super.showErrorToast(errorCode, subErrorCode, errorMessage)
            loadingPage = false
            errorContainer.visibility = View.VISIBLE
            errorContainer.showError(
                errorMessage,
                RetryClickListener()
            )

            swipeRefreshLayout.isRefreshing = false
        }

        inner class RetryClickListener : View.OnClickListener {
            override fun onClick(view: View) {
                // Retry hides the panel and reloads from page 0 as a refresh, which clears the
                // list once new rows come back.
                errorContainer.visibility = View.GONE
                loadFeeds(quickMenuId, true)
            }
        }
    }
}
