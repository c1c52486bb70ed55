/*
 * Drives the game-hall manager from start to finish under Robolectric. It parses the hall config,
 * initializes the hall on a freshly set-up activity, then opens the home and a board and waits for
 * each to show data. Standin is started before anything calls out. tearDown finishes the SDK so
 * that no initialized state or open dialog carries over into the next test.
 */
package com.cyrelia.social.navergame;

import static com.navercorp.nng.android.sdk.LoungeTestSupport.await;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.banner.ui.BannerFragment;
import app.banner.ui.FeedListFragment;
import app.context.AppGlobals;

import com.cyrelia.common.data.bean.SqGameHallBean;
import com.navercorp.nng.android.sdk.LoungeTestSupport;
import com.navercorp.nng.android.sdk.NNGLink;
import com.sq.hwsocial.platform.hall.SqGameHallManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Standin;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NaverHallTest {

    @After
    public void tearDown() {
        LoungeTestSupport.close();
    }

    /** The game hall of type "naver", registered by the manifest, runs the lounge of the settings. */
    @Test
    public void naverHallStartsTheLoungeOfTheSettingsAndShowsItsHomeAndBoard() throws Exception {
        Standin.start();
        // The activity is fully set up because init and both start calls take it as their host.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activation's naver_game_config, as the platform's init hands it over
        SqGameHallBean.getInstance().parse(new JSONObject("{\"enable\": true}"));
        SqGameHallManager hall = SqGameHallManager.getInstance();

        hall.init(activity);
        assertTrue(NNGLink.checkInitialized());
        // The platform id in the global credentials must equal the lounge id from the app's string
        // resources, which shows that init took it from the settings.
        assertEquals(activity.getString(R.string.nng_lounge_id), AppGlobals.globalModel.getNngCredentials().getPlatformId());

        hall.startHome(activity);
        await("the home banners", () -> top() instanceof BannerFragment && ((BannerFragment) top()).getRecentBannerResponse() != null);
        // The board only has to show at least one row, because its rows depend on what the server
        // holds for menu 2.
        hall.startBoard(activity, 2);
        await("the board", () -> top() instanceof FeedListFragment && ((FeedListFragment) top()).getAdapter().getItemCount() > 0);
    }
}
