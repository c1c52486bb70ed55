/*
 * Persists two per-purchase lookups through SpUtils: a product's price and currency keyed by
 * merchant order id, and the merchant order id keyed by purchase id. Each Iap gets its own pair of
 * store names, so its entries don't overwrite another Iap's. Reads return null when nothing usable
 * is stored.
 */
package com.cyrelia.iap.base.cache;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SpUtils;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.id.CombineOrderId;
import com.cyrelia.iap.base.id.PurchaseId;

public class IapCache {

    private final String mPriceSp;
    private final String mOrderSp;

    /**
     * Store names embed iap.name(); for a name "X" they become "sy37_X_order_price_cache" and
     * "sy37_X_order_cache".
     */
    public IapCache(Iap iap) {
        mPriceSp = "sy37_" + iap.name() + "_order_price_cache";
        mOrderSp = "sy37_" + iap.name() + "_order_cache";
    }

    //  价格缓存

    /**
     * 缓存商品价格, 格式为 "价格;币种"
     */
    public void saveProductPrice(CombineOrderId combineOrderId, Iap.Product product) {
        String price = product.price();
        String currency = product.currency();
        SpUtils.getInstance().putString(mPriceSp, combineOrderId.value, price + ";" + currency);
    }

    /**
     * 获取缓存的商品价格, 返回 [价格, 币种], 无缓存或格式不对时返回null
     */
    public String[] getCacheProductPrice(CombineOrderId combineOrderId) {
        String value = SpUtils.getInstance().getString(mPriceSp, combineOrderId.value);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // A limit of 2 keeps any later ';' inside the currency part. "9.99;USD" gives ["9.99",
        // "USD"], while "9.99" splits to one element and returns null.
        String[] priceData = value.split(";", 2);
        return priceData.length == 2 ? priceData : null;
    }

    //  订单缓存

    /**
     * 缓存购买对应的商户订单号
     */
    public void saveCombineOrderId(PurchaseId purchaseId, CombineOrderId combineOrderId) {
        SpUtils.getInstance().putString(mOrderSp, purchaseId.value, combineOrderId.value);
    }

    public CombineOrderId getCacheCombineOrderId(PurchaseId purchaseId) {
        String value = SpUtils.getInstance().getString(mOrderSp, purchaseId.value);
        // An empty stored string is treated like a missing one, so callers only ever see null or a
        // non-empty id.
        return TextUtils.isEmpty(value) ? null : new CombineOrderId(value);
    }

}
