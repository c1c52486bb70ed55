/*
 * The contract for a store channel. Once init has been called, getProductDetail or
 * getProductDetails yields Product objects. purchase takes one of those Products together with a
 * CombineOrderId and returns a Purchase. consume takes a Purchase, whether from purchase or from
 * queryPurchases. Each asynchronous step answers through its own callback interface. Product and
 * Purchase keep the store SDK's raw object next to the common fields, so channel-specific code can
 * get it back.
 */
package com.cyrelia.iap.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyrelia.iap.PayType;
import com.cyrelia.iap.base.id.CombineOrderId;
import com.cyrelia.iap.base.id.PurchaseId;

import java.util.List;

/**
 * 第三方商店(渠道)支付能力, 回调中的第一个参数为渠道名 {@link #name()}
 */
public interface Iap {

    void init(Context context, InitCallback callback);

    /**
     * Lets callers check whether the channel can take requests without starting init again.
     */
    boolean isReady();

    void queryPurchases(QueryPurchasesCallback callback);

    void getProductDetail(String sku, ProductDetailCallback callback);

    void getProductDetails(List<String> skuList, ProductDetailsCallback callback);

    /**
     * The combineOrderId passed here is what a Purchase can later return from combineOrderId().
     */
    void purchase(Activity activity, Product product, CombineOrderId combineOrderId, PurchaseCallback callback);

    /**
     * The success callback carries the consumed purchase's PurchaseId, which compares by value.
     * This lets an answer be matched against a pending Purchase.
     */
    void consume(Purchase purchase, ConsumeCallback callback);

    String name();

    PayType type();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    interface InitCallback {
        void onSuccess(String channel);

        void onFail(String channel, int errorCode, String errorMsg);
    }

    interface QueryPurchasesCallback {
        void onSuccess(String channel, List<Purchase> purchases);

        void onFail(String channel, int errorCode, String errorMsg);
    }

    interface ProductDetailCallback {
        void onSuccess(String channel, Product product);

        void onFail(String channel, int errorCode, String errorMsg);
    }

    interface ProductDetailsCallback {
        void onSuccess(String channel, List<Product> products);

        void onFail(String channel, int errorCode, String errorMsg);
    }

    interface PurchaseCallback {
        void onSuccess(String channel, Purchase purchase);

        /**
         * A user cancel is a separate outcome with no error code or message, so callers need not
         * treat it as a failure.
         */
        void onCancel(String channel);

        void onFail(String channel, int errorCode, String errorMsg);
    }

    interface ConsumeCallback {
        void onSuccess(String channel, PurchaseId purchaseId);

        void onFail(String channel, int errorCode, String errorMsg);
    }

    /**
     * 金额(单位元)和币种
     */
    interface Price {
        /**
         * Price and currency are strings, not numbers, so any parsing or arithmetic is left to the
         * caller.
         */
        String price();

        String currency();
    }

    /**
     * 商品
     */
    interface Product extends Price {
        String sku();

        String name();

        String description();

        /**
         * 带币种符号的展示价格
         */
        String priceStr();

        /**
         * 渠道 sdk 的原始商品对象
         */
        Object sdkProductObject();
    }

    /**
     * 购买记录
     */
    interface Purchase {
        String sku();

        /**
         * 渠道 sdk 的原始购买对象
         */
        Object sdkPurchaseObject();

        PurchaseId purchaseId();

        /**
         * 购买时带上的订单号, 渠道不回传时为 null
         */
        CombineOrderId combineOrderId();

        String orderId();

        String accountId();

        /**
         * Tells the caller whether this purchase should go through consume.
         */
        boolean consumable();
    }
}
