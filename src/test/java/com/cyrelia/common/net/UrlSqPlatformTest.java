/*
 * Checks UrlSqPlatform's static URL fields: setUpHost fills them from the shipped host, the api
 * part of an M-init reply replaces some of them by key, and the game part of the same reply sets
 * up the purchase and push-protocol beans.
 */
package com.cyrelia.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sq.sdk.tool.util.SpUtils;
import com.cyrelia.common.data.bean.SqIapConfigBean;
import com.cyrelia.common.data.bean.SqPushProtocolBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.common.net.sq.SqRequestTest.Result;
import com.cyrelia.common.util.SQContextWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Standin;

/** The endpoint table: built from assets/multiconfig, then replaced by the M-init reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlSqPlatformTest {

    @Test
    public void mInitReplyFillsTheUrlsAndConfigBeans() throws Exception {
        Standin.start();
        Application app = RuntimeEnvironment.getApplication();
        SQContextWrapper.init(app);
        SpUtils.getInstance().setContext(app);
        SqSdkCommonDataRam.getInstance().saveAppKey("YOUR_APP_KEY");

        // Both URLs are the host sdk-api.xscs2.test joined with a fixed path.
        UrlSqPlatform.setUpHost();
        assertEquals("https://sdk-api.xscs2.test/sdk/v1/active/m", UrlSqPlatform.URL_M_INIT);
        assertEquals("https://sdk-api.xscs2.test/sdk/v1/user/login", UrlSqPlatform.LOGIN);

        // reply collects the post's answer, and await gives it back once it has arrived, with data
        // as the parsed JSONObject.
        Result<JSONObject> reply = new Result<>(JSONObject.class);
        SqRequest.of(UrlSqPlatform.URL_M_INIT).post(reply, JSONObject.class);
        JSONObject m = reply.await().data;

        // The api field is passed on as a JSON string, and the three fields checked below take
        // their values from it.
        UrlSqPlatform.updateUrlWhenActive(m.optString("api"));
        assertEquals("https://sdk-api.xscs2.test/page/role_list", UrlSqPlatform.CUSTOMER_SERVICE_V3);
        assertEquals("https://sdk-api.xscs2.test/page/account_delete", UrlSqPlatform.URL_ACCOUNT_DELETE);
        assertEquals("https://sdk-api.xscs2.test/sdk/v1/report/event", UrlSqPlatform.URL_PLATFORM_REPORT);

        JSONObject game = m.getJSONObject("game");
        // The same game object carries the purchase settings, with an update interval of 300000,
        // and the flag that makes the push protocol show.
        SqIapConfigBean.getInstance().parse(game);
        assertEquals(300000L, SqIapConfigBean.getInstance().getUpdateInterval());
        SqPushProtocolBean.getInstance().parse(game);
        assertTrue(SqPushProtocolBean.getInstance().needShow());
    }

    @Test
    public void serverUrlsReplaceByKeyButNeverBlankOut() {
        // A non-empty login_url replaces LOGIN; an empty one and text that is not JSON both keep
        // the value already there.
        UrlSqPlatform.updateUrlWhenActive("{\"account\":{\"login_url\":\"https://a.test/login\"}}");
        assertEquals("https://a.test/login", UrlSqPlatform.LOGIN);
        UrlSqPlatform.updateUrlWhenActive("{\"account\":{\"login_url\":\"\"}}");
        assertEquals("https://a.test/login", UrlSqPlatform.LOGIN);
        UrlSqPlatform.updateUrlWhenActive("not json");
        assertEquals("https://a.test/login", UrlSqPlatform.LOGIN);
    }
}
