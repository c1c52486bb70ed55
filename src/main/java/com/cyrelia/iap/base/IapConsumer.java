/*
 * Verifies a store purchase with the order server and, once verified, consumes it through the Iap
 * helper, reporting each stage through PayReporter. verifyAndConsumeProduct records the order id
 * and purchase on the IapContext. It resolves price and currency from the purchase, then the
 * IapCache, then a product-detail query if the HTTP helper needs a price, and passes them to
 * verify. A successful verify leads to consumeProductByThird for consumable purchases, or straight
 * to the caller's success callback otherwise. Failures end in OnConsumeCallback.onFail with the
 * purchase id.
 */
package com.cyrelia.iap.base;

import android.content.Context;
import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.util.JsonUtil;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.cache.IapCache;
import com.cyrelia.iap.base.http.CombineOrderHttpHelper;
import com.cyrelia.iap.base.id.CombineOrderId;
import com.cyrelia.iap.base.id.PurchaseId;
import com.cyrelia.iap.base.report.PayReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 消耗商品
 */
public class IapConsumer {

  private static final String TAG = "【IAP Consume】";

  private final Context mContext;
  private final Iap mIapHelper;
  private final IapCache mIapCache;
  private final CombineOrderHttpHelper mSqOrderHttpHelper;

  public IapConsumer(Context context, Iap iapHelper,
      CombineOrderHttpHelper sqOrderHttpHelper) {
    // Only the application context is kept, so an Activity passed in is not retained by this
    // object.
    mContext = context.getApplicationContext();
    mIapHelper = iapHelper;
    // The cache is built from the same Iap helper and supplies cached price and currency keyed by
    // the combined order id.
    mIapCache = new IapCache(iapHelper);
    mSqOrderHttpHelper = sqOrderHttpHelper;
  }

  public void verifyAndConsumeProduct(final IapContext iapCtx, final Iap.Purchase purchase,
      final CombineOrderId uuid, final OnConsumeCallback callback) {
    SqLogUtil.d(TAG + "校验并消耗, uuid=" + uuid + ", purchaseId=" + purchase.purchaseId());
    // The context is filled before any lookup, so the reports issued from later callbacks carry
    // this order id and purchase.
    iapCtx.setCombineOrderId(uuid);
    iapCtx.setPurchase(purchase);
    String[] price = getPriceAndCurrencyLocally(uuid, purchase);
    String localPrice = price[0];
    String localCurrency = price[1];
    // 获取不到本地商品的金额和货币, 则需要查询商品的金额和货币信息.
    if (TextUtils.isEmpty(localPrice) || TextUtils.isEmpty(localCurrency)) {
      // When the HTTP helper needs no price, the empty values fall through to the verify call
      // below unchanged.
      if (mSqOrderHttpHelper.needPrice()) {
        SqLogUtil.w(TAG + "API查询商品金额和货币, sku=" + purchase.sku());
        // This lookup is asynchronous, and both outcomes continue to verify; the failure path
        // passes null price and currency, so a failed query never stops verification.
        mIapHelper.getProductDetail(purchase.sku(), new Iap.ProductDetailCallback() {
          @Override
          public void onSuccess(String s, Iap.Product product) {
            iapCtx.setProduct(product);
            verify(iapCtx, purchase, uuid, product.price(), product.currency(),
                callback);
          }

          @Override
          public void onFail(String s, int i, String s1) {
            verify(iapCtx, purchase, uuid, null, null, callback);
          }
        });
        // Returning here keeps verify from also being called with the empty local values.
        return;
      }
    }
    verify(iapCtx, purchase, uuid, localPrice, localCurrency, callback);
  }

  /**
   * @return 返回 [ price, currency ]
   */
  private String[] getPriceAndCurrencyLocally(CombineOrderId uuid, Iap.Purchase purchase) {
    String price = null;
    String currency = null;
    // Purchases that also implement Iap.Price carry their own amount. For example, a purchase with
    // price set but an empty currency still falls back to the cache, which then replaces both
    // values.
    if (purchase instanceof Iap.Price) {
      Iap.Price priceP = (Iap.Price) purchase;
      price = priceP.price();
      currency = priceP.currency();
      SqLogUtil.d(TAG + "商品自带金额和货币, " + currency + " " + price);
    }
    // 如果上面没有获得到商品金额和货币信息, 则读取缓存
    if (TextUtils.isEmpty(price) || TextUtils.isEmpty(currency)) {
      String[] cacheProductPrice = mIapCache.getCacheProductPrice(uuid);
      // A null cache entry leaves whatever the purchase supplied, which may still be null or
      // empty.
      if (cacheProductPrice != null) {
        price = cacheProductPrice[0];
        currency = cacheProductPrice[1];
        SqLogUtil.d(TAG + "缓存的金额和货币, " + currency + " " + price);
      }
    }
    // Index 0 is the price and index 1 the currency, and either may be null or empty.
    return new String[]{price, currency};
  }

  private void verify(final IapContext iapCtx,
      final Iap.Purchase purchase,
      final CombineOrderId uuid,
      String price,
      String currency,
      final OnConsumeCallback callback) {
    // 上报校验
    PayReporter.report37Verify(iapCtx, purchase, uuid);
    // The purcharseInfoSource flag from the server result is passed unchanged to the success
    // report and to the caller's callback on both the consume and no-consume paths.
    mSqOrderHttpHelper.verify(mContext, purchase, uuid, price, currency,
        new CombineOrderHttpHelper.VerifyCallback() {
          @Override
          public void onSuccess(boolean purcharseInfoSource) {
            PayReporter.report37VerifySuccess(iapCtx, purchase, uuid,
                purcharseInfoSource);
            // 如果商品是消耗性商品, 触发消耗
            if (purchase.consumable()) {
              consumeProductByThird(iapCtx, purchase, purcharseInfoSource,
                  callback);
            } else {
              // Non-consumable purchases count as finished once verified, so success is reported
              // without any consume call.
              SqLogUtil.w(TAG + "无需消耗, purchaseId=" + purchase.purchaseId());
              callback.onSuccess(purchase.purchaseId(), purcharseInfoSource);
            }
          }

          @Override
          public void onFail(SqPayError error) {
            SqLogUtil.e(TAG + "校验失败, 不能消耗, purchaseId=" + purchase.purchaseId());
            PayReporter.report37VerifyFail(iapCtx, purchase, uuid, error);
            callback.onFail(purchase.purchaseId(), error);
          }
        });
  }

  private void consumeProductByThird(final IapContext iapCtx,final Iap.Purchase purchase,
      final boolean purchaseInfoSource,
      final OnConsumeCallback callback) {
    final PurchaseId purchaseId = purchase.purchaseId();
    SqLogUtil.d(TAG + "触发消耗, purchaseId=" + purchaseId);
    PayReporter.reportSdkConsume(iapCtx, purchase);
    // Consumption only starts after a successful server verification, so a purchase that fails
    // verification is never consumed here.
    mIapHelper.consume(purchase,
        new Iap.ConsumeCallback() {
          @Override
          public void onSuccess(String s, PurchaseId purchaseId) {
            SqLogUtil.i(TAG + "消耗成功: " + purchaseId);
            PayReporter.reportSdkConsumeSuccess(iapCtx, purchase);
            // The id passed on is the one given by the consume callback's parameter, which shadows
            // the local purchaseId.
            callback.onSuccess(purchaseId, purchaseInfoSource);
          }

          @Override
          public void onFail(String s, int i, String errorMessage) {
            SqLogUtil.i(TAG + "消耗失败: " + purchaseId + ", " + errorMessage);
            // The store's name, message and numeric code are bundled as JSON for the exception
            // report, and the same values build the SqPayError given to the caller.
            Map<String, String> map = new HashMap<>();
            map.put("name", s);
            map.put("error", errorMessage);
            map.put("errorCode", String.valueOf(i));
            BuglessAction.reportCatchException(new IllegalStateException(s + " consume"),
                JsonUtil.mapToJson(map).toString(), BuglessActionType.IAP_PURCHASE);
            SqPayError error = new SqPayError(SqPayError.ERROR_THIRD_CONSUME, s + " consume error", i, errorMessage);
            PayReporter.reportSdkConsumeFail(iapCtx, purchase, error);
            callback.onFail(purchaseId, error);
          }
        });
  }

  /**
   * Result of verify-and-consume for one purchase; purcharseInfoSource is the flag returned by
   * server verification, passed through unchanged.
   */
  public interface OnConsumeCallback {

    void onSuccess(PurchaseId purchaseId, boolean purcharseInfoSource);

    void onFail(PurchaseId purchaseId, SqPayError error);
  }
}
