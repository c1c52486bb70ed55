package com.privoza.official;

import static com.privoza.login.websocket.StandinSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.TextUtils;

import com.cyrelia.ad.admob.AdmobRewardedAd;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.language.MultiLanguages;
import com.cyrelia.media.ad.IAdvertisement;
import com.cyrelia.plugin.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** In the platform tests' sandbox (see com.cyrelia.platform37.GameHost): the app's start sets the SDK's singletons up. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "platform.sandbox")
public class SeaOfficialApplicationTest {

    /** The manifest's Application sets the SDK up: plugins, language, the settings' host and a device id. */
    @Test
    public void theAppStartSetsUpTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SeaOfficialApplication);
        assertSame(app, MultiLanguages.getApplication());
        assertTrue(PluginManager.getInstance().getPlugin(IAdvertisement.class, "admob") instanceof AdmobRewardedAd);
        assertEquals("https://sdk-api.xscs2.test/sdk/v1/active/m", UrlSqPlatform.URL_M_INIT);
        await("device id", () -> !TextUtils.isEmpty(DevManager.getDev()));
    }
}
