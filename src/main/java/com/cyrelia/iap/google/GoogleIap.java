/*
 * Wraps the Play billing client behind the app's Iap interface, so callers can connect, look up
 * one-time (INAPP) products, launch a purchase, list owned purchases and consume them, with every
 * result returned through callbacks tagged with name(). init builds one BillingClient that uses
 * this object as its purchase listener, and it passes the setup result to every queued
 * InitCallback. purchase stores the product and callback being paid for in two fields.
 * onPurchasesUpdated then sends each returned purchase to handleOnePurchase, which matches it
 * against those fields and clears them when the flow ends. A purchase that comes back not yet
 * PURCHASED has its callback parked in a map keyed by product ID, so a later PURCHASED update can
 * still reach it. GoogleProduct and GooglePurchase adapt the library's ProductDetails and Purchase
 * objects to the interface's Product and Purchase types.
 */
package com.cyrelia.iap.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.id.CombineOrderId;
import com.cyrelia.iap.base.id.PurchaseId;
import com.cyrelia.iap.base.report.PayReporter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * 结合 Play 结算库对 Play 商店中的商品进行购买：通信流程：
 *      1. 将 Play 结算库添加到 Android 应用。
 *      2. 建立与 Google Play 的连接
 *      3. 获取 Google Play 中的商品清单
 *      4. 显示商品清单，并让用户进行购买。
 *      5. 获取用户完成商品购买的通知。
 *      6. 使用 Google Play 服务确认购买内容，并向用户交付。
 *      7. 在对已购内容进行消费后，进行消费确认，以便重复购买同一商品。
 * </pre>
 */
class GoogleIap implements Iap, PurchasesUpdatedListener {

    /**
     * Prefix put before every log message from this class.
     */
    private static final String TAG = "【IAP】";
    /**
     * Callbacks of in-flight purchases that came back in a non-PURCHASED state, keyed by product
     * ID. An entry is removed when a PURCHASED update for that ID arrives and does not match the
     * current in-flight product. Only one callback is kept per product ID, so a second pending
     * purchase of the same ID replaces the first.
     */
    private final Map<String, PurchaseCallback> mPurchaseCallbackMap;
    /**
     * Built once by the first init call and reused afterwards; it stays null until then, so
     * queryPurchases, the product queries, purchase and consume all require init to have run
     * first.
     */
    private BillingClient mBillingClient;
    /**
     * One listener instance is passed to every startConnection call, so each setup result drains
     * the same shared callback set.
     */
    private BillingClientStateListener mBillingClientStateListener;
    /**
     * Callback of the purchase flow in progress, paired with mPayingProduct. Both are set by
     * purchase and cleared when onPurchasesUpdated or handleOnePurchase ends the flow. Only one
     * pair is held, so a second purchase started before the first reports overwrites it.
     */
    private PurchaseCallback mPayingPurchaseCallback;
    private ProductDetails mPayingProduct;
    /**
     * InitCallbacks waiting for a setup result. The add in init and the drain in the setup
     * listener both lock on this set, and because it is a HashSet, the same callback queued twice
     * before setup finishes is notified once.
     */
    private final Set<InitCallback> mInitCallbacks;

    GoogleIap() {
        mPurchaseCallbackMap = new HashMap<>();
        mInitCallbacks = new HashSet<>();
    }

    /**
     * Only the first call creates the client and listener, but every call queues its callback and
     * calls startConnection, so calling init again after a failed setup retries with the same
     * client. enablePendingPurchases lets purchases arrive in a non-PURCHASED state, which
     * handleOnePurchase handles on a separate branch. The application context keeps the client
     * from holding a reference to an Activity passed in.
     */
    @Override
    public void init(Context context, InitCallback initCallback) {
        SqLogUtil.d(TAG + name() + "初始化");
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();

            mBillingClientStateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // The lock is held while iterating so init cannot add to the set mid-drain.
                    // Each callback is removed right after it is told the result, so it hears
                    // exactly once, and a later setup notifies only callbacks queued since.
                    synchronized (mInitCallbacks) {
                        Iterator<InitCallback> iterator = mInitCallbacks.iterator();
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            SqLogUtil.i(TAG + name() + "初始化成功");
                            while (iterator.hasNext()) {
                                iterator.next().onSuccess(name());
                                iterator.remove();
                            }
                        } else {
                            SqLogUtil.e(TAG + name() + "初始化失败, " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                            while (iterator.hasNext()) {
                                iterator.next().onFail(name(), billingResult.getResponseCode(), billingResult.getDebugMessage());
                                iterator.remove();
                            }
                        }
                    }
                }

                // A disconnect notifies no callback and starts no reconnection here.
                @Override
                public void onBillingServiceDisconnected() {
                }
            };
        }
        // The callback is queued before startConnection so that it is already in the set when the
        // setup listener drains it.
        synchronized (mInitCallbacks) {
            mInitCallbacks.add(initCallback);
        }
        mBillingClient.startConnection(mBillingClientStateListener);
    }

    /**
     * False before init, and otherwise whatever the client reports about its connection.
     */
    @Override
    public boolean isReady() {
        return mBillingClient != null && mBillingClient.isReady();
    }

    /**
     * Lists owned INAPP purchases only. Every non-null entry is returned wrapped, pending ones
     * included, and callers can tell them apart through consumable(). Those not in the PURCHASED
     * state are also sent to PayReporter.
     */
    @Override
    public void queryPurchases(QueryPurchasesCallback queryPurchasesCallback) {
        SqLogUtil.d(TAG + name() + "查询已购买商品");
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, (result, list) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                SqLogUtil.i(TAG + name() + "查询已购买商品结果: " + list);
                List<Purchase> purchaseList = new ArrayList<>();
                for (com.android.billingclient.api.Purchase purchase : list) {
                    if (purchase != null) {
                        purchaseList.add(new GooglePurchase(purchase));
                        //上报所有未正常完成的订单
                        if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                            PayReporter.reportPurchaseSpecialState(PayType.GOOGLE, purchase.getOriginalJson());
                        }
                    }
                }
                queryPurchasesCallback.onSuccess(name(), purchaseList);
            } else {
                SqLogUtil.e(TAG + name() + "查询已购买商品失败, " + result.getResponseCode() + ", " + result.getDebugMessage());
                // A failed query is reported with its response code and then passed to the
                // callback with the library's own code and message.
                BuglessAction.reportCatchException(new GoogleBugless.QueryPurchaseError(), "查询已购买商品", "resCode=" + result
                                .getResponseCode(), BuglessActionType.DEV_CATCH);
                queryPurchasesCallback.onFail(
                        name(), result.getResponseCode(), result.getDebugMessage());
            }
        });

    }

    /**
     * Asks for one INAPP product and returns the first detail whose product ID equals sku. sku
     * must be non-null because sku.equals is called on it. An OK response that lacks that ID ends
     * in onFail with code -1, so here -1 means "not in the result" rather than a library response
     * code.
     */
    @Override
    public void getProductDetail(String sku, ProductDetailCallback productDetailCallback) {
        SqLogUtil.d(TAG + name() + "查询商品详情, sku=" + sku);
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(list).build();
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        SqLogUtil.d(TAG + name() + "获取商品列表成功, sku=" + sku);
                        Product targetProduct = null;
                        //遍历查询商品，找出目标商品
                        for (ProductDetails product : productDetailsList) {
                            if (sku.equals(product.getProductId())) {
                                targetProduct = new GoogleProduct(product);
                                break;
                            }
                        }
                        if (targetProduct != null) {
                            SqLogUtil.d(TAG + name() + "目标商品, " + targetProduct);
                            productDetailCallback.onSuccess(name(), targetProduct);
                        } else {
                            SqLogUtil.w(TAG + name() + "商品列表中不包含目标商品, sku=" + sku);
                            productDetailCallback.onFail(name(), -1, "Can not find target product");
                        }
                    } else {
                        SqLogUtil.e(TAG + name() + "查询商品详情失败, " +
                                billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                        productDetailCallback.onFail(name(), billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                });
    }

    /**
     * Sends all IDs in one request and keeps only the returned details whose ID is in skuList, in
     * the order the library returned them. IDs the store does not know are simply left out, so an
     * OK response still calls onSuccess, even with an empty list. For example, skuList [a, b] with
     * only b returned gives onSuccess([b]).
     */
    @Override
    public void getProductDetails(List<String> skuList, ProductDetailsCallback productDetailsCallback) {
        SqLogUtil.d(TAG + name() + "批量查询商品详情, skuList=" + skuList);
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String sku : skuList) {
            list.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(list).build();
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        SqLogUtil.d(TAG + name() + "获取商品列表成功");

                        //遍历查询商品，过滤skuList
                        List<Product> results = new ArrayList<>(productDetailsList.size());
                        for (ProductDetails product : productDetailsList) {
                            if (skuList.contains(product.getProductId())) {
                                results.add(new GoogleProduct(product));
                            }
                        }
                        SqLogUtil.d(TAG + name() + "批量查询商品成功, " + results);
                        productDetailsCallback.onSuccess(name(), results);
                    } else {
                        SqLogUtil.e(TAG + name() + "批量查询商品失败, " +
                                billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                        productDetailsCallback
                                .onFail(name(), billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                });

    }

    /**
     * The product must wrap a ProductDetails (as GoogleProduct does), or the casts throw
     * ClassCastException. The in-flight fields are set before launchBillingFlow so that
     * onPurchasesUpdated can find them. Only a launch failure is reported from here; success,
     * cancel and later failure arrive through onPurchasesUpdated.
     */
    @Override
    public void purchase(Activity activity, Product product, CombineOrderId combineOrderId,
                         PurchaseCallback purchaseCallback) {
        mPayingProduct = (ProductDetails) product.sdkProductObject();
        mPayingPurchaseCallback = purchaseCallback;
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails((ProductDetails) product.sdkProductObject())
                .build()
        );
        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(list);

        // 获取用户ID
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();
        if (user != null) {
            billingFlowParamsBuilder.setObfuscatedAccountId(user.uid);
        }
        if (combineOrderId != null) {
            billingFlowParamsBuilder.setObfuscatedProfileId(combineOrderId.value);
        }

        BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
        BillingResult responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams);
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            SqLogUtil.e(TAG + name() + "发起购买失败, " + responseCode.getResponseCode() + ", " + responseCode.getDebugMessage());
            purchaseCallback.onFail(
                    name(), responseCode.getResponseCode(), responseCode.getDebugMessage());
        }
    }

    /**
     * Consumes the purchase token held in purchase.purchaseId(). The callback gets the same
     * PurchaseId object on success, or the library's code and message on failure.
     */
    @Override
    public void consume(Purchase purchase, ConsumeCallback consumeCallback) {
        PurchaseId purchaseId = purchase.purchaseId();
        SqLogUtil.d(TAG + name() + "消耗商品, purchaseId=" + purchaseId);
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseId.value)
                .build();
        mBillingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                SqLogUtil.i(TAG + name() + "消耗商品成功, purchaseId=" + purchaseId);
                consumeCallback.onSuccess(name(), purchaseId);
            } else {
                SqLogUtil.e(TAG + name() + "消耗商品失败, purchaseId=" + purchaseId + ", " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                consumeCallback.onFail(name(),
                        billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
    }

    /**
     * The callback is read into a local before the fields are cleared, so the cancel and fail
     * branches can still notify it. An OK result with a null list falls to the last branch, so the
     * callback gets onFail carrying the OK code.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {
        final PurchaseCallback callback = mPayingPurchaseCallback;
        int responseCode = billingResult.getResponseCode();
        // handleOnePurchase reads the in-flight fields again for each entry, so once one PURCHASED
        // entry matches and clears them, the remaining entries in the same list take the map path.
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (com.android.billingclient.api.Purchase purchase : list) {
                handleOnePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancel and failure end the in-flight flow whether or not a callback was set; a
            // missing callback is reported instead of notified.
            mPayingProduct = null;
            mPayingPurchaseCallback = null;
            SqLogUtil.w(TAG + name() + "玩家取消支付");
            if (callback != null) {
                callback.onCancel(name());
            } else {
                BuglessAction.reportCatchException(new GoogleBugless.CallbackNull(), "onPurchasesUpdated Cancel", "resCode="
                        + billingResult.getResponseCode() + ", msg=" + billingResult.getDebugMessage() + ", list=" + list, BuglessActionType.DEV_CATCH);
                SqLogUtil.w(TAG + name() + " onPurchasesUpdated Cancel(callback null) "
                        + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage() + ", " + list);
            }
        } else {
            mPayingProduct = null;
            mPayingPurchaseCallback = null;
            SqLogUtil.e(TAG + name() + "支付失败, " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
            if (callback != null) {
                callback.onFail(
                        name(), billingResult.getResponseCode(), billingResult.getDebugMessage());
            } else {
                BuglessAction.reportCatchException(new GoogleBugless.CallbackNull(), "onPurchasesUpdated Error", "resCode="
                        + billingResult.getResponseCode() + ", msg=" + billingResult.getDebugMessage() + ", list=" + list, BuglessActionType.DEV_CATCH);
                SqLogUtil.w(TAG + name() + " onPurchasesUpdated Error(callback null) "
                        + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage() + ", " + list);
            }
        }
    }

    /**
     * Chooses a path by state and product. If PURCHASED and matching the in-flight product, the
     * in-flight callback gets success with the ProductDetails attached. If PURCHASED otherwise,
     * the callback is taken from the map. If not PURCHASED but matching with a callback, the
     * callback is parked and nothing is notified. Anything else is ignored. For example, a pending
     * gem_10 gives map {gem_10: cb}; a later PURCHASED gem_10 with nothing in flight takes the map
     * path and calls cb.onSuccess.
     */
    private void handleOnePurchase(com.android.billingclient.api.Purchase purchase) {
        ProductDetails product = mPayingProduct;
        PurchaseCallback callback = mPayingPurchaseCallback;
        // A missing in-flight product is only reported, and processing goes on; a PURCHASED update
        // in this state can only reach a callback through the map.
        if (product == null) {
            BuglessAction.reportCatchException(new GoogleBugless.DetailNull(), "onPurchasesUpdated", purchase
                            .getOriginalJson(),
                    BuglessActionType.DEV_CATCH);
            SqLogUtil.w(TAG + name() + " onPurchasesUpdated(details null) " + purchase.getOriginalJson());
        }

        //如果支付完成
        if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
            //确保回调当前商品
            if (product != null && purchase.getProducts().contains(product.getProductId())) {
                SqLogUtil.i(TAG + name() + "支付成功, " + purchase.getOriginalJson());

                // The fields are cleared before notifying, so a new purchase started from inside
                // onSuccess keeps its own fields.
                mPayingProduct = null;
                mPayingPurchaseCallback = null;

                if (callback != null) {
                    // This is the only path that attaches ProductDetails; purchases from every
                    // other path return null from getProduct.
                    GooglePurchase googlePurchase = new GooglePurchase(purchase);
                    googlePurchase.setProduct(product);
                    callback.onSuccess(name(), googlePurchase);
                } else {
                    BuglessAction.reportCatchException(new GoogleBugless.CallbackNull(), "onPurchasesUpdated OK", purchase.getOriginalJson(),
                            BuglessActionType.DEV_CATCH);
                    SqLogUtil.w(TAG + name() + "支付成功, 但无法回调");
                }
            } else {
                //非当前商品支付成功，使用之前缓存的回调
                PurchaseCallback purchaseCallback = mPurchaseCallbackMap.remove(purchase.getProducts().get(0));
                SqLogUtil.w(TAG + name() + "(非当前商品)支付成功, " + purchase.getOriginalJson());
                if (purchaseCallback != null) {
                    purchaseCallback
                            .onSuccess(name(), new GooglePurchase(purchase));
                } else {
                    //这种情况是异常的
                    SqLogUtil.w(TAG + name() + "(非当前商品)支付成功, 但无法回调");
                    BuglessAction.reportCatchException(new GoogleBugless.CallbackNull(), "onPurchasesUpdated OK(Old)",
                            purchase.getOriginalJson(), BuglessActionType.DEV_CATCH);
                }
            }
        } else {
            //如果支付完成但未到账
            if (product != null && purchase.getProducts().contains(product.getProductId())
                    && callback != null) {
                // The in-flight flow ends here without any callback being notified now; that
                // callback hears only when a later PURCHASED update for the same product ID
                // reaches the map path.
                SqLogUtil.w(TAG + name() + "支付完毕, 但未到能消耗状态, 缓存回调: " + purchase.getOriginalJson());
                //回调暂存于此，当前参数可释放
                mPurchaseCallbackMap.put(product.getProductId(), callback);
                mPayingProduct = null;
                mPayingPurchaseCallback = null;
                BuglessAction.reportCatchException(new GoogleBugless.PurchaseStateError(), "onPurchasesUpdated OK(Pending)", purchase.getOriginalJson(),
                        BuglessActionType.DEV_CATCH);
            } else {
                SqLogUtil.w(TAG + name() + "(非当前商品)支付完毕, 但未到账, 忽略: " + purchase.getOriginalJson());
            }
        }
    }

    @Override
    public String name() {
        return type().desc;
    }

    @Override
    public PayType type() {
        return PayType.GOOGLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //no-op
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Read-only adapter over one ProductDetails; sdkProductObject returns the same object so that
     * purchase can cast it back.
     */
    static class GoogleProduct implements Product {
        final ProductDetails detail;

        GoogleProduct(ProductDetails detail) {
            this.detail = detail;
        }

        @Override
        public Object sdkProductObject() {
            return detail;
        }

        @Override
        public String sku() {
            return detail.getProductId();
        }

        @Override
        public String name() {
            return detail.getTitle();
        }

        @Override
        public String description() {
            return detail.getDescription();
        }

        /**
         * Divides the one-time offer's price in micros by 1,000,000 and rounds half-up to four
         * decimals, giving the currency's major unit; for example, 1,990,000 micros gives
         * "1.9900". It returns "-1" when there is no one-time offer or the conversion throws.
         */
        @Override
        public String price() {
            //返回单位元
            if (detail.getOneTimePurchaseOfferDetails() == null) {
                return "-1";
            }
            try {
                return BigDecimal.valueOf(detail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000D) //单位:元
                        .setScale(4, BigDecimal.ROUND_HALF_UP)
                        .toString();
            } catch (Exception e) {
                return "-1";
            }
        }

        /**
         * Empty string when the product has no one-time offer.
         */
        @Override
        public String currency() {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = detail
                    .getOneTimePurchaseOfferDetails();
            return oneTimePurchaseOfferDetails != null ? oneTimePurchaseOfferDetails.getPriceCurrencyCode() : "";
        }

        /**
         * Locale-formatted price text from the store, or an empty string when there is no one-time
         * offer.
         */
        @Override
        public String priceStr() {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = detail
                    .getOneTimePurchaseOfferDetails();
            return oneTimePurchaseOfferDetails != null ? oneTimePurchaseOfferDetails.getFormattedPrice() : "";
        }

        @Override
        public String toString() {
            return detail.toString();
        }
    }

    /**
     * Adapter over one library Purchase; product is filled only on the matching in-flight success
     * path in handleOnePurchase.
     */
    static class GooglePurchase implements Purchase {
        final com.android.billingclient.api.Purchase purchase;
        ProductDetails product;

        GooglePurchase(com.android.billingclient.api.Purchase purchase) {
            this.purchase = purchase;
        }

        /**
         * Only the first product ID is returned, even if the purchase lists several.
         */
        @Override
        public String sku() {
            return purchase.getProducts().get(0);
        }

        @Override
        public Object sdkPurchaseObject() {
            return purchase;
        }

        /**
         * Wraps the purchase token in a new PurchaseId on each call; consume sends this token.
         */
        @Override
        public PurchaseId purchaseId() {
            return new PurchaseId(purchase.getPurchaseToken());
        }

        /**
         * Always null from this class, even when purchase sent a combined order ID as the profile
         * ID.
         */
        @Override
        public CombineOrderId combineOrderId() {
            return null;
        }

        @Override
        public String orderId() {
            return purchase.getOrderId();
        }

        /**
         * Retrieves an obfuscated account ID string for this purchase.
         *
         * @return an obfuscated account ID string.
         */
        @Override
        public String accountId() {
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            return accountIdentifiers != null ? accountIdentifiers.getObfuscatedAccountId() : null;
        }

        /**
         * True only in the PURCHASED state, so pending purchases from queryPurchases report false
         * and should not be consumed yet.
         */
        @Override
        public boolean consumable() {
            return purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
        }

        @Override
        public String toString() {
            // The library's original purchase JSON, which is also what the log and report calls in
            // this class use.
            return purchase.getOriginalJson();
        }

        /**
         * 获取订单中商品的详细信息，仅在当前商品支付成功时设置，否则为空
         *
         * @return 商品信息
         * @see #sdkPurchaseObject()  原始订单
         */
        public ProductDetails getProduct() {
            return product;
        }

        public void setProduct(ProductDetails type) {
            product = type;
        }
    }
}
