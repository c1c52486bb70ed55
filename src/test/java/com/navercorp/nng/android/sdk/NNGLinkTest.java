package com.navercorp.nng.android.sdk;

import static com.navercorp.nng.android.sdk.LoungeTestSupport.await;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.hasJackpotEvent;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.initLounge;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.banner.ui.BannerFragment;
import app.context.AppGlobals;
import app.ui.DialogManager;

import com.navercorp.nng.android.sdk.ui.BannerViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NNGLinkTest {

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
        assertEquals(1, listener.loaded);
        await("the init log", () -> hasJackpotEvent("sdk_init", "lounge_id", "init-lounge"));
    }

    @Test
    public void homeShowsTheLoungeBanners() throws Exception {
        Activity activity = initLounge("home-lounge", listener);
        NNGLink.startHome(activity);
        await("the banners", () -> top() instanceof BannerFragment
                && ((BannerFragment) top()).getRecentBannerResponse() != null);
        BannerFragment home = (BannerFragment) top();
        BannerViewPager pager = home.getPagerContainer();
        assertEquals(1, pager.getListAdapter().getItemCount());
        await("the home log", () -> hasJackpotEvent("sdk_home_banner", "lounge_id", "home-lounge"));
        assertTrue(DialogManager.INSTANCE.getCurrentDialog().isShowing());
    }
}
