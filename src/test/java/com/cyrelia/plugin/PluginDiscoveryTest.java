/*
 * Checks that, with a plain Application as the app, PluginManager already returns an
 * AdmobRewardedAd for IAdvertisement under "admob", although this test registers no plugin itself.
 */
package com.cyrelia.plugin;

import static org.junit.Assert.assertTrue;

import com.cyrelia.ad.admob.AdmobRewardedAd;
import com.cyrelia.media.ad.IAdvertisement;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginDiscoveryTest {

    /** The manifest's provider meta-data registers the plugins before the app starts. */
    @Test
    public void manifestPluginsAreRegisteredAtStart() {
        IAdvertisement ad = PluginManager.getInstance().getPlugin(IAdvertisement.class, "admob");
        assertTrue(ad instanceof AdmobRewardedAd);
    }
}
