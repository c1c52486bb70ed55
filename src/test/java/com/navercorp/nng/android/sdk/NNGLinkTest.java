/*
 * Exercises the NNGLink entry points against Standin: init, home, board, feed, the downtime
 * notice, and a page's confirm dialog. Each test starts its own lounge id through initLounge, so
 * the posts and statistics events Standin records for one test can be told apart from another's.
 * Results that arrive asynchronously are polled with await on the main looper. Statistics are
 * checked by scanning what Standin received under "jackpot". writePost seeds posts through the
 * SDK's own community service before a screen opens, and tearDown finishes the SDK after every
 * test.
 */
package com.navercorp.nng.android.sdk;

import static com.navercorp.nng.android.sdk.LoungeTestSupport.await;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.dialog;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.hasJackpotEvent;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.initLounge;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.banner.ui.BannerFragment;
import app.banner.ui.BannerListView;
import app.banner.ui.FeedListFragment;
import app.context.AppGlobals;
import app.error.ApiCallExceptionHandler;
import app.feed.FeedListAdapter;
import banner.adapter.BannerAdapter;
import banner.adapter.BannerViewHolder;
import callbacks.ApiClientHolder;
import callbacks.DefaultCallback;
import config.TimeoutConfig;

import com.cyrelia.social.navergame.R;
import com.navercorp.nng.android.sdk.api.entity.banner.BannerItem;
import com.navercorp.nng.android.sdk.api.entity.community.FeedContainer;
import com.navercorp.nng.android.sdk.api.entity.community.FeedDetail;
import com.navercorp.nng.android.sdk.api.service.nng.NNGCommunityService;
import com.navercorp.nng.android.sdk.ui.BannerViewPager;
import com.navercorp.nng.android.sdk.ui.WebViewFragment;
import com.navercorp.nng.android.sdk.ui.custom.IndicatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import standin.Standin;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NNGLinkTest {

    /**
     * JUnit makes a new test instance for each test method, so the listener's counters and menu
     * codes start empty every time.
     */
    private final LoungeTestSupport.Listener listener = new LoungeTestSupport.Listener();

    @After
    public void tearDown() {
        LoungeTestSupport.close();
    }

    @Test
    public void initStoresTheLoungeAndReportsToTheGameAndTheStatistics() throws Exception {
        initLounge("init-lounge", listener);
        assertTrue(NNGLink.checkInitialized());
        assertEquals("init-lounge", AppGlobals.globalModel.getNngCredentials().getPlatformId());
        // After init alone the listener has one load; the home test expects 2 once startHome has
        // also run.
        assertEquals(1, listener.loaded);
        // The init event is awaited, not asserted at once, because the statistics send may still
        // be in flight when initLounge returns.
        await("the init log", () -> hasJackpotEvent("sdk_init", "lounge_id", "init-lounge"));
    }

    @Test
    public void homeShowsTheBannersAndTheirClicksOpenTheFeedTheBoardAndTheGameMenu() throws Exception {
        Activity activity = initLounge("home-lounge", listener);
        // A second post turns the home into two columns: the newest post, then the others and the board
        writePost("home-lounge");
        NNGLink.startHome(activity);
        await("the banners", () -> top() instanceof BannerFragment && ((BannerFragment) top()).getRecentBannerResponse() != null);
        BannerFragment home = (BannerFragment) top();
        // The count of 2 is the load reported by initLounge plus the one for opening the home.
        assertEquals(2, listener.loaded);
        await("the home log", () -> hasJackpotEvent("sdk_home_banner", "template_type", "DUAL"));

        // The main banner opens its post in the lounge web
        home.findViewById(R.id.left_container).performClick();
        assertTrue(top() instanceof WebViewFragment);
        String page = shadowOf(((WebViewFragment) top()).webView).getLastLoadedUrl();
        // The loaded address is passed as the assertion message, so a failure shows which page
        // actually opened.
        assertTrue(page, page.startsWith("https://web.portal.example/inapp_lounge/home-lounge/now/"));
        await("the click log", () -> hasJackpotEvent("sdk_home_banner_click", "template_type", "DUAL"));
        // It is the first item of its group, whatever the size of the other group
        assertTrue(hasJackpotEvent("sdk_home_banner_click", "banner_index", 0));
        // Going back pops the web page off the dialog's stack and leaves the home on top for the
        // board-banner step.
        dialog().onBackPressed();
        assertTrue(top() instanceof BannerFragment);

        // The board banner of the list opens the board
        FrameLayout right = home.findViewById(R.id.right_container);
        BannerAdapter list = ((BannerListView) right.getChildAt(0)).getListAdapter();
        // The board banner is assumed to be the last item of the list adapter; the MENU landing
        // assertion guards that assumption.
        int board = list.getItemCount() - 1;
        assertEquals("MENU", list.getItem(board).getItem().getLanding().name());
        // The holder is created and bound by hand so that its view exists to be clicked without
        // relying on the list having been laid out.
        BannerViewHolder holder = list.onCreateViewHolder(right, list.getItemViewType(board));
        list.onBindViewHolder(holder, board);
        ((FrameLayout) holder.itemView).getChildAt(0).performClick();
        assertTrue(top() instanceof FeedListFragment);

        // An in-game banner hands its menu code to the game
        BannerAdapter.Companion.handleClick(new BannerItem("shop", null, 0, 0, "SCHEME", 0, null, 0, "shop-menu", null));
        // Exactly one code must have reached the game, the one from the SCHEME item built just
        // above, so none of the earlier clicks handed over a menu code.
        assertEquals(Collections.singletonList("shop-menu"), listener.menuCodes);
    }

    @Test
    public void homeSendsItsSceneEnterOnceWhenTheDialogRegainsFocus() throws Exception {
        Activity activity = initLounge("focus-lounge", listener);
        NNGLink.startHome(activity);
        await("the home log", () -> hasJackpotEvent("sdk_home_banner", "lounge_id", "focus-lounge"));

        // The player leaves the game and comes back, then opens the banner
        dialog().onWindowFocusChanged(true);
        BannerViewPager pager = top().findViewById(R.id.pager_layout);
        // The pager's first page is bound by hand, with view type 0, so that its item view can be
        // clicked.
        BannerViewHolder holder = pager.getListAdapter().onCreateViewHolder(pager, 0);
        pager.getListAdapter().onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        await("the click log", () -> hasJackpotEvent("sdk_home_banner_click", "lounge_id", "focus-lounge"));
        // The count is taken only after the click event has arrived, so any resend caused by the
        // focus change has had as long to reach Standin; it must still be one.
        assertEquals(1, jackpotEvents("sdk_home_banner", "focus-lounge"));
    }

    /** The home's views put back on the screen keep one pager, one list and one set of dots; off the screen it still measures. */
    @Test
    public void homeViewsPutBackKeepOnePagerOneListAndOneSetOfDots() throws Exception {
        Activity activity = initLounge("again-lounge", listener);
        writePost("again-lounge");
        NNGLink.startHome(activity);
        await("the banners", () -> top() instanceof BannerFragment && ((BannerFragment) top()).getRecentBannerResponse() != null);
        BannerFragment home = (BannerFragment) top();
        FrameLayout right = home.findViewById(R.id.right_container);
        // Each view is removed and added back at its own index, as a detach and re-attach would
        // do; afterwards it must still hold exactly one child, so attaching again must not add its
        // inner child twice.
        for (ViewGroup view : new ViewGroup[]{home.findViewById(R.id.pager_layout), (BannerListView) right.getChildAt(0)}) {
            ViewGroup parent = (ViewGroup) view.getParent();
            int at = parent.indexOfChild(view);
            parent.removeView(view);
            parent.addView(view, at);
            assertEquals(1, view.getChildCount());
        }
        IndicatorView dots = dialog().indicator;
        // Called twice with a count of 3, the indicator must end with 3 dots, not 6, and with the
        // one at index 1 selected.
        dots.onPageStateChanged(0, 3);
        dots.onPageStateChanged(1, 3);
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(1).isSelected());

        ((ViewGroup) home.getParent()).removeView(home);
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        // The home, taken off its parent, is measured at exactly 400 by 400; no assertion follows,
        // so the test passes as long as measure returns without throwing.
        home.measure(size, size);
    }

    @Test
    public void boardListsTheLoungeFeedsAndRefreshes() throws Exception {
        Activity activity = initLounge("board-lounge", listener);
        // The title is expected to read "Menu 7", matching the menu number passed here.
        NNGLink.startBoard(activity, 7);
        await("the board", () -> top() instanceof FeedListFragment && ((FeedListFragment) top()).getAdapter().getItemCount() == 1);
        FeedListFragment board = (FeedListFragment) top();
        assertEquals("Menu 7", board.getTitleView().getText().toString());
        assertEquals(1, board.getPaging());

        writePost("board-lounge");
        board.getSwipeRefreshLayout().setRefreshing(true);
        // The refresh listener is read from SwipeRefreshLayout's private mListener and called
        // directly, as a pull gesture would; setRefreshing(true) first puts the spinner in the
        // state that gesture leaves it in.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(board.getSwipeRefreshLayout(), "mListener").onRefresh();
        await("the refreshed board", () -> board.getAdapter().getItemCount() == 2);
        // Paging is back at 1 and the spinner has stopped, so a refresh reloads the first page
        // instead of appending a following one.
        assertEquals(1, board.getPaging());
        assertFalse(board.getSwipeRefreshLayout().isRefreshing());
    }

    @Test
    public void boardAsksForTheNextPageAtItsLastRowUntilAPageIsEmpty() throws Exception {
        Activity activity = initLounge("paging-lounge", listener);
        for (int i = 0; i < 20; i++) {
            writePost("paging-lounge");
        }
        NNGLink.startBoard(activity, 3);
        await("the first page", () -> top() instanceof FeedListFragment && ((FeedListFragment) top()).getAdapter().getItemCount() == 20);
        FeedListFragment board = (FeedListFragment) top();
        assertEquals(1, board.getPaging());
        assertFalse(board.getPagingFinished());

        // Scrolling to position 19, the last of the 20 rows, triggers the request for the next
        // page; that page must bring the count to 21.
        board.getRecyclerView().scrollToPosition(19);
        await("the second page", () -> board.getAdapter().getItemCount() == 21);
        assertFalse(board.getPagingFinished());
        board.getRecyclerView().scrollToPosition(20);
        // Scrolling to the new last row, 20, requests a third page that comes back empty.
        // pagingFinished turns true, paging stays at 2 (the last page that had items), and the
        // count stays at 21.
        await("the empty third page", board::getPagingFinished);
        assertEquals(2, board.getPaging());
        assertEquals(21, board.getAdapter().getItemCount());
    }

    @Test
    public void boardAsksOnceForAPageWhoseLastRowIsBoundAgainWhileItLoads() throws Exception {
        Activity activity = initLounge("rebind-lounge", listener);
        for (int i = 0; i < 20; i++) {
            writePost("rebind-lounge");
        }
        NNGLink.startBoard(activity, 4);
        await("the first page", () -> top() instanceof FeedListFragment && ((FeedListFragment) top()).getAdapter().getItemCount() == 20);
        FeedListFragment board = (FeedListFragment) top();
        FeedListAdapter feeds = board.getAdapter();

        // The last row is bound again before the next page has come
        RecyclerView.ViewHolder row = feeds.onCreateViewHolder(board.getRecyclerView(), 0);
        feeds.onBindViewHolder(row, 19);
        // Row 19 is bound twice before the answer comes, yet the test expects the same final count
        // of 21 as the scrolling test above.
        feeds.onBindViewHolder(row, 19);
        await("the second page", () -> feeds.getItemCount() > 20);
        // Binding the new last row asks for the third page, which is empty and ends the paging.
        feeds.onBindViewHolder(row, feeds.getItemCount() - 1);
        await("the empty third page", board::getPagingFinished);
        assertEquals(21, feeds.getItemCount());
    }

    @Test
    public void feedOpensByItsIdAndByItsTemporaryId() throws Exception {
        Activity activity = initLounge("feed-lounge", listener);
        long feedId = writePost("feed-lounge");
        // The flag is false here and true below, so the plain feed id and the temporary id are
        // both tried, and both must land on the same post's page.
        NNGLink.startFeed(activity, feedId, false);
        idleUntilPage("https://web.portal.example/inapp_lounge/feed-lounge/now/" + feedId);
        // The SDK is finished between the two opens, so the second check cannot pass on the page
        // already on top.
        LoungeTestSupport.close();

        // The stand-in gives each post the temporary id 1000000 + its id
        NNGLink.startFeed(activity, 1_000_000 + feedId, true);
        idleUntilPage("https://web.portal.example/inapp_lounge/feed-lounge/now/" + feedId);
    }

    @Test
    public void downtimeNoticeOpensAndTheSdkCloses() throws Exception {
        Activity activity = initLounge("sorry-lounge", listener);
        // The notice address is registered with Standin for this lounge before startSorry asks for
        // it.
        Standin.setDowntime("sorry-lounge", "https://web.portal.example/notice/sorry-lounge");
        NNGLink.startSorry(activity);
        idleUntilPage("https://web.portal.example/notice/sorry-lounge");

        NNGLink.finishSdk();
        LoungeTestSupport.idle();
        // After finishSdk and one idle pass the dialog is gone, and the game's listener has
        // received exactly one unloaded call.
        assertNull(dialog());
        assertEquals(1, listener.unloaded);
    }

    /** A page's confirm that closes without a button still answers the page. */
    @Test
    public void pageConfirmClosedWithoutAButtonStillAnswersThePage() throws Exception {
        Activity activity = initLounge("confirm-lounge", listener);
        Standin.setDowntime("confirm-lounge", "https://web.portal.example/notice/confirm-lounge");
        NNGLink.startSorry(activity);
        idleUntilPage("https://web.portal.example/notice/confirm-lounge");
        WebViewFragment page = (WebViewFragment) top();
        // The result's own handler does nothing; the test learns whether the dialog confirmed or
        // cancelled through Robolectric's shadow of the result.
        JsResult result = new JsResult(answered -> { });
        // True means the web chrome client shows its own dialog and takes over answering the page.
        assertTrue(page.webChromeClient.onJsConfirm(page.webView, "https://web.portal.example/notice/confirm-lounge", "Leave?", result));
        // Dismissing the dialog without pressing a button must still cancel the result; otherwise
        // the page's script would be left waiting for an answer.
        ShadowDialog.getLatestDialog().dismiss();
        LoungeTestSupport.idle();
        assertTrue(shadowOf(result).wasCancelled());
    }

    /** How many events of the classifier the statistics host received from the lounge. */
    @SuppressWarnings("unchecked")
    private static int jackpotEvents(String classifier, String loungeId) {
        int n = 0;
        for (Object record : Standin.received("jackpot")) {
            Map<String, Object> event = (Map<String, Object>) ((Map<String, Object>) record).get("event");
            Map<String, Object> extra = (Map<String, Object>) event.get("extra");
            // Unlike hasJackpotEvent, this counts every match. Events without an extra map are
            // skipped, and the lounge id must be equal as an object, so the id has to come back as
            // a string.
            if (classifier.equals(event.get("classifier")) && extra != null && loungeId.equals(extra.get("lounge_id"))) {
                n++;
            }
        }
        return n;
    }

    private static void idleUntilPage(String url) {
        // The whole address is compared, so a loaded page whose address only starts with url, or
        // carries an extra query or fragment, does not match.
        await(url, () -> top() instanceof WebViewFragment
                && url.equals(shadowOf(((WebViewFragment) top()).webView).getLastLoadedUrl()));
    }

    /** Writes a post to the lounge through the SDK's own service and returns the id it got. */
    private static long writePost(String loungeId) {
        // The write callback reports only success, so the new post's id comes from a second call.
        // The first "now" entry of getArticles is taken as the newest. If the write fails, written
        // stays false and await fails the test once it runs out of tries.
        AtomicBoolean written = new AtomicBoolean();
        ApiClientHolder.getInstance().create(NNGCommunityService.class, TimeoutConfig.DEFAULT)
                .writeFeed(loungeId, new FeedDetail(Collections.emptyList()))
                .enqueue(new DefaultCallback() {
                    @Override
                    public void onComplete(boolean isSuccessful) {
                        written.set(isSuccessful);
                    }
                }, new ApiCallExceptionHandler());
        // The read is sent only after the write is confirmed; otherwise it could return the
        // lounge's list without the new post.
        await("the post", written::get);
        AtomicLong newest = new AtomicLong();
        ApiClientHolder.getInstance().create(NNGCommunityService.class, TimeoutConfig.DEFAULT)
                .getArticles(0, loungeId, 0)
                .enqueue(new DefaultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        newest.set(((FeedContainer) data).getFeedListResponse().getNow().get(0).getFeed().getFeedId());
                    }
                }, new ApiCallExceptionHandler());
        // newest starts at 0, so any positive id means the answer came; a post whose id is 0 would
        // look the same as no answer.
        await("the newest post", () -> newest.get() > 0);
        return newest.get();
    }
}
