/*
 * Keeps an in-memory map from game product ID to store product details, built in two stages. First
 * the server product list is fetched for the current pay way. Then the store is asked for details
 * of the valid pay SKUs, and each match is merged into a wrapper keyed by game ID. init runs the
 * first round and, when enabled, repeats it on a timer; each successful round replaces the whole
 * map in one volatile write, which getGameProductDetails then reads. Until a round succeeds, or
 * while showing is disabled, reads return an empty map.
 */
package com.cyrelia.iap;

import android.content.Context;
import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.data.bean.SqIapConfigBean;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqHandlerTask;
import com.cyrelia.iap.base.IPayWay;
import com.cyrelia.iap.base.Iap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 商品详情缓存
 */
public class SqSdkPayProductsCache {

    private static final String TAG = "【IAP Cache】";

    private static volatile SqSdkPayProductsCache sInstance;
    /**
     * Null until the first successful store query; after that this class only ever assigns a newly
     * built map and never changes one in place, so a reader sees one complete round.
     */
    private volatile Map<String, Iap.Product> mCache;

    /**
     * Double-checked locking that relies on sInstance being volatile, so another thread cannot see
     * a half-built instance.
     */
    public static SqSdkPayProductsCache getInstance() {
        if (sInstance == null) {
            synchronized (SqSdkPayProductsCache.class) {
                if (sInstance == null) {
                    sInstance = new SqSdkPayProductsCache();
                }
            }
        }
        return sInstance;
    }

    private SqSdkPayProductsCache() {

    }

    /**
     * Nothing is ever cached unless this is called; with showing disabled it returns at once and
     * schedules no refresh.
     */
    public void init() {
        if (!SqIapConfigBean.getInstance().isShowEnable()) {
            return;
        }
        queryProducts();

        // 开启定时商品详情更新
        if (SqIapConfigBean.getInstance().isUpdateEnable()) {
            SqHandlerTask task = SqHandlerTask.createOrGet("update_product");
            // The interval is treated as milliseconds and floored at 5 seconds: a configured 2000
            // becomes 5000, while 60000 stays 60000. The same value is passed as both start
            // arguments.
            long delay = Math.max(TimeUnit.SECONDS.toMillis(5), SqIapConfigBean.getInstance().getUpdateInterval());
            task.start(delay, delay, this::queryProducts);
        }
    }

    /**
     * 查询商品详情, 获取到后缓存下来
     */
    private void queryProducts() {
        // The pay way is read on every call, so each timed refresh asks the server for whichever
        // way is current at that moment.
        String payWay = SqSdkPayManager.getInstance().get().type().getHttpPayWay();
        SqIapHttpHelper.getProductList(payWay, new SqHttpCallback<SqIapHttpHelper.ProductListBean>() {
            @Override
            public void onSuccess(SqIapHttpHelper.ProductListBean result) {
                // An empty or failed server list leaves the existing cache untouched; only the
                // store stage below can replace it.
                if (result == null || result.products == null || result.products.isEmpty()) {
                    SqLogUtil.w(TAG + payWay + "商品列表为空, 不需要处理");
                    return;
                }

                // 根据商品列表获取并缓存商品详情
                queryProductFromIap(result.products);
            }

            @Override
            public void onSeverError(int code, String errorCause) {
                SqLogUtil.e(TAG + payWay + "商品列表获取失败, 不需要处理, " + errorCause);
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError error) {
                SqLogUtil.e(TAG + payWay + "商品列表获取异常, 不需要处理, " + msg);
            }
        });
    }

    /**
     * 根据商品列表从商店获取商品详情并缓存
     */
    private void queryProductFromIap(List<SqIapHttpHelper.ProductBean> products) {
        // Null beans and beans failing isValid are skipped, so skuList can be shorter than
        // products.
        List<String> skuList = new ArrayList<>(products.size());
        for (SqIapHttpHelper.ProductBean bean : products) {
            if (bean == null || !bean.isValid()) {
                continue;
            }
            skuList.add(bean.payProductId);
        }
        if (skuList.isEmpty()) {
            SqLogUtil.w(TAG + "sku列表为空, 不需要处理");
            return;
        }

        // 获取商品详情
        Context context = SQContextWrapper.getApplicationContext();
        // Store failure or an empty store result keeps the previous cache; only a non-empty result
        // builds a new map.
        SqSdkPayManager.getInstance().get().queryProducts(context, skuList, new IPayWay.QueryProductsCallback() {
            @Override
            public void onSuccess(List<Iap.Product> result) {
                // 检查结果并缓存起来
                if (result == null || result.isEmpty()) {
                    SqLogUtil.w(TAG + "商品详情获取为空, 无法缓存");
                    return;
                }
                // This is only logged. products still counts the skipped invalid beans, so a
                // mismatch does not stop caching.
                if (result.size() != products.size()) {
                    SqLogUtil.w(TAG + "商品详情数量不一致, 期望: " + products.size() + ", 实际: " + result.size());
                }
                // Each store product is matched against every bean with a non-empty game ID and
                // the same pay SKU. Two game IDs sharing one pay SKU both get entries, and a
                // repeated game ID keeps the last match. If nothing matches, the cache becomes an
                // empty map.
                Map<String, Iap.Product> map = new HashMap<>();
                for (Iap.Product product : result) {
                    for (SqIapHttpHelper.ProductBean desc : products) {
                        if (!TextUtils.isEmpty(desc.gameProductId)
                                && product.sku().equals(desc.payProductId)) {
                            map.put(desc.gameProductId, new GameProduct(desc, product));
                        }
                    }
                }
                SqLogUtil.i(TAG + "缓存商品详情列表, size=" + map.size());
                // Publishing the finished map in one assignment lets readers keep using the old
                // map until this point.
                mCache = map;
            }

            @Override
            public void onFailed(SqPayError err) {
                SqLogUtil.w(TAG + "商品详情获取失败, 无法缓存, " + err);
            }
        });
    }

    /**
     * 从缓存中获取商品详情, 只能获取不能直接修改
     *
     * @param requireProductId 游戏商品 ID 列表，控制需要获取的游戏商品详情列表；
     *                         传入 {@code null} 或空列表时，获取全部商品详情列表
     */
    void getGameProductDetails(List<String> requireProductId,
                               SqSimpleInternalCallback<Map<String, Iap.Product>> callback) {
        // 未获取到缓存
        if (mCache == null) {
            // Before the first successful round, callers get an empty map rather than null.
            callback.onSuccess(Collections.emptyMap());
            return;
        }

        // Showing is checked again at read time, so turning it off hides products even when a
        // cache exists.
        if (!SqIapConfigBean.getInstance().isShowEnable()) {
            callback.onSuccess(Collections.emptyMap());
            return;
        }

        // 未指定id筛选, 返回全部商品
        if (requireProductId == null || requireProductId.isEmpty()) {
            // This is the cache map itself, not a copy, so callers must only read it.
            callback.onSuccess(mCache);
            return;
        }

        // 根据游戏商品 ID 筛选
        Map<String, Iap.Product> map = new HashMap<>();
        // IDs missing from the cache are dropped without notice; for a request of [a, x] where
        // only a is cached, the result holds only a.
        for (String id : requireProductId) {
            Iap.Product product = mCache.get(id);
            if (product != null) {
                map.put(id, product);
            }
        }
        callback.onSuccess(map);
    }

    /**
     * 游戏对应的商品详情, 将游戏商品描述信息和金流商品详情信息合并
     */
    private static class GameProduct implements Iap.Product {

        private final SqIapHttpHelper.ProductBean mProductBean;
        private final Iap.Product mProduct;

        /**
         * queryProductFromIap builds a wrapper only after matching these SKUs, so there this check
         * never throws; any other mismatched pair is rejected.
         */
        private GameProduct(SqIapHttpHelper.ProductBean productBean, Iap.Product product) {
            if (!productBean.payProductId.equals(product.sku())) {
                throw new IllegalArgumentException(productBean.gameProductId + "的金流商品id不一致: "
                        + productBean.payProductId + ", " + product.sku());
            }

            mProductBean = productBean;
            mProduct = product;
        }

        @Override
        public String price() {
            // Price, currency, display string, store object, name and description all come from
            // the store product; only sku differs.
            return mProduct.price();
        }

        @Override
        public String currency() {
            return mProduct.currency();
        }

        @Override
        public String priceStr() {
            return mProduct.priceStr();
        }

        @Override
        public Object sdkProductObject() {
            return mProduct.sdkProductObject();
        }

        /**
         * 以游戏接入时配置的商品 ID 返回
         */
        @Override
        public String sku() {
            // Returning the game ID keeps sku() equal to the map key under which this wrapper is
            // stored.
            return mProductBean.gameProductId;
        }

        @Override
        public String name() {
            return mProduct.name();
        }

        @Override
        public String description() {
            return mProduct.description();
        }
    }
}
