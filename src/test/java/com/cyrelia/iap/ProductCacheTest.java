/*
 * Checks that the product cache maps the server's game product ids to store products priced by
 * billing. Standin.addProduct links pack_a to store_pack_a, FakeBilling lists store_pack_a, and
 * init fills the cache. A second init against an empty store must keep the earlier price. Turning
 * show_enable off must empty what the game gets. details reads the cache through
 * getGameProductDetails.
 */
package com.cyrelia.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.data.bean.SqIapConfigBean;
import com.cyrelia.iap.base.Iap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

import standin.Standin;

/** The product price cache (J6): the server's game products, priced by the store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductCacheTest {

    @Test
    public void gameProductsArePricedByTheStoreWhileShowingIsOn() throws Exception {
        PayHost.start();
        SqSdkPayManager.getInstance().init();
        FakeBilling billing = FakeBilling.install();
        Standin.addProduct("pack_a", "store_pack_a");
        // 2990000 micros is 2.99 USD, which the cache reports with four decimals as 2.9900.
        billing.product("store_pack_a", "Pack A", 2990000);
        SqSdkPayProductsCache.getInstance().init();

        // init fills the cache asynchronously, so the test polls until pack_a appears.
        PayHost.await(() -> details().containsKey("pack_a"));
        Iap.Product pack = details().get("pack_a");
        assertEquals("pack_a", pack.sku());
        assertEquals("2.9900", pack.price());
        assertEquals("USD", pack.currency());
        assertEquals("Pack A", pack.name());

        // A store that no longer knows the product leaves the prices of the last good answer
        billing.products.clear();
        SqSdkPayProductsCache.getInstance().init();
        // Waiting for that log line makes sure the second refresh has run before the price is
        // checked again.
        PayHost.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("无法缓存")));
        assertEquals("2.9900", details().get("pack_a").price());

        // Parsing a config whose only setting is show_enable false is enough to make the game get
        // no products.
        SqIapConfigBean.getInstance().parse(new JSONObject().put("store_tier_config", new JSONObject().put("show_enable", false)));
        assertTrue(details().isEmpty());
    }

    /** What the game gets for its product ids (the SDK's queryProductDetails). */
    @SuppressWarnings("unchecked")
    private static Map<String, Iap.Product> details() {
        // A one-element array takes the callback's map. It is read right after the call, which
        // relies on the callback having run by then.
        Map<String, Iap.Product>[] got = new Map[1];
        SqSdkPayManager.getInstance().getGameProductDetails(Collections.singletonList("pack_a"),
                new SqSimpleInternalCallback<Map<String, Iap.Product>>() {
                    @Override
                    public void onSuccess(Map<String, Iap.Product> map) {
                        got[0] = map;
                    }
                });
        return got[0];
    }
}
