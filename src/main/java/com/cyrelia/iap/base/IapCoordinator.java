/*
 * Finds purchases the store still holds and runs verification and consumption for them one at a
 * time. queryAndConsume asks the Iap helper for purchases, then drops those rejected by the
 * optional PurchaseFilter, non-consumables, and those whose account id does not match the current
 * user. consumeUnconsumedPurchases and the private consumeOnePurchase then call each other through
 * callbacks: each success removes the head of the list and moves on, and the first failure ends
 * the whole run with CheckConsumeCallback.onFail. For each purchase, the combined order id comes
 * from the cache, then the purchase, then a findOrder request whose result is cached.
 */
package com.cyrelia.iap.base;

import android.content.Context;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.JsonUtil;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.cache.IapCache;
import com.cyrelia.iap.base.http.CombineOrderHttpHelper;
import com.cyrelia.iap.base.id.CombineOrderId;
import com.cyrelia.iap.base.id.PurchaseId;
import com.cyrelia.iap.base.report.PayReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 补单协调者
 */
public class IapCoordinator {

  protected static final String TAG = "【IAP Consume】";

  protected final Context mContext;
  protected final Iap mIapHelper;
  protected final IapCache mIapCache;
  protected final IapConsumer mIapConsumer;
  protected final CombineOrderHttpHelper mSqOrderHttpHelper;

  private PurchaseFilter mPurchaseFilter;

  /**
   * Shares the context, Iap helper, consumer and HTTP helper of another coordinator. A new
   * IapCache is built, and the purchase filter is not carried over, so it must be set again.
   */
  public IapCoordinator(IapCoordinator iapCoordinator) {
    this(iapCoordinator.mContext, iapCoordinator.mIapHelper, iapCoordinator.mIapConsumer,
        iapCoordinator.mSqOrderHttpHelper);
  }

  public IapCoordinator(Context context, Iap iapHelper,
      IapConsumer iapConsumer, CombineOrderHttpHelper sqOrderHttpHelper) {
    mContext = context.getApplicationContext();
    mIapCache = new IapCache(iapHelper);
    mIapHelper = iapHelper;
    mIapConsumer = iapConsumer;
    mSqOrderHttpHelper = sqOrderHttpHelper;
  }

  /**
   * The filter is read once at the start of each queryAndConsume call.
   */
  public void setPurchaseFilter(PurchaseFilter purchaseFilter) {
    mPurchaseFilter = purchaseFilter;
  }

  /**
   * 检测是否需要补单, 如果需要补单, 则进行补单
   */
  public void queryAndConsume(final IapContext iapContext, final CheckConsumeCallback callback,
      final String queryTiming) {
    // The filter is captured locally, so a filter set while the query is pending does not change
    // this run.
    final PurchaseFilter actPurchaseFilter = mPurchaseFilter;
    mIapHelper.queryPurchases(new Iap.QueryPurchasesCallback() {
      @Override
      public void onSuccess(String s, List<Iap.Purchase> purchases) {
        if (purchases.isEmpty()) {
          SqLogUtil.d(TAG + "无需补单");
          callback.onPurchaseEmpty();
        } else {
          // 过滤用户没有的
          List<Iap.Purchase> needConsumePurchaseList = new CopyOnWriteArrayList<>();
          for (Iap.Purchase purchase : purchases) {
            if (actPurchaseFilter != null) {
              // A filter returning true means the purchase is skipped.
              if (actPurchaseFilter.filter(purchase)) {
                continue;
              }
            }
            if (purchase == null) continue;
            if (!purchase.consumable()) continue;
            String purchaseAccountId = purchase.accountId();
            // The current user is read for each purchase. With no logged-in user, sdkUserId stays
            // null, so any purchase carrying an account id is rejected.
            UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
            String sdkUserId = null;
            if (userInfo != null) {
              sdkUserId = userInfo.uid;
            }
            // Purchases without an account id cannot be matched and are queued as they are. For
            // example, an empty account id with user u1 is queued, while account id u2 with user
            // u1 is skipped and reported.
            if (purchaseAccountId != null && !purchaseAccountId.isEmpty()) {
              if (purchaseAccountId.equals(sdkUserId)) {
                needConsumePurchaseList.add(purchase);
              } else {
                SqLogUtil.w(TAG + "用户id不匹配, 不消耗");
                // The mismatch report carries the order id, both user ids and, when present, the
                // combined order id.
                Map<String, String> map = new HashMap<>();
                map.put("purchase_id", purchase.orderId());
                map.put("purchase_account_id", purchaseAccountId);
                map.put("user_id", sdkUserId);
                CombineOrderId value = purchase.combineOrderId();
                if (value != null) {
                  map.put("uuid", value.value);
                }
                BuglessAction.reportCatchException(
                    new IllegalArgumentException("用户id不匹配"),
                    JsonUtil.mapToJson(map).toString(),
                    BuglessActionType.DEV_CATCH);
              }
            } else {
              needConsumePurchaseList.add(purchase);
            }
          }
          // The report gets both the full query size and the number kept; for example, 3 returned
          // with 1 rejected gives 2.
          PayReporter.reportQueryPurchaseNotEmpty(iapContext, purchases,
              needConsumePurchaseList.size(), queryTiming);
          SqLogUtil.w(
              TAG + "需要消耗的商品数量: " + needConsumePurchaseList.size() + "/"
                  + purchases.size());
          if (needConsumePurchaseList.isEmpty()) {
            SqLogUtil.d(TAG + "无需补单");
            callback.onPurchaseEmpty();
          } else {
            // The chain starts with an empty list that collects purchases consumed with a true
            // purcharseInfoSource.
            consumeUnconsumedPurchases(iapContext, needConsumePurchaseList, new CopyOnWriteArrayList<Iap.Purchase>(), callback);
          }
        }
      }

      @Override
      public void onFail(String messageStr, int code, String erroeMessage) {
        SqLogUtil.e(TAG + "查询订单失败, " + erroeMessage);
        // A query failure is wrapped as a third-party query error carrying the store's code and
        // message.
        SqPayError error = new SqPayError(SqPayError.ERROR_THIRD_QUERY_PURCHASE,
            "query purchase error",
            code, erroeMessage);
        PayReporter.reportQueryPurchaseFail(iapContext, error);
        callback.onFail(error);
      }
    });
  }

  private void consumeUnconsumedPurchases(final IapContext iapContext,
      final List<Iap.Purchase> needConsumePurchaseList,
      final List<Iap.Purchase> consumedOrderList,
      final CheckConsumeCallback listener) {
    // When nothing is left, the caller gets onSuccess only if at least one purchase reached
    // consumedOrderList. Flags true, false, true give onSuccess with two purchases, while all
    // false gives onPurchaseEmpty even though every purchase was verified.
    if (needConsumePurchaseList.isEmpty()) {
      SqLogUtil.i(TAG + "消耗完毕");
      if (consumedOrderList.isEmpty()) {
        listener.onPurchaseEmpty();
      } else {
        listener.onSuccess(consumedOrderList);
      }
    } else {
      // The chain always takes the head, so progress depends on the success path removing that
      // same purchase.
      Iap.Purchase purchase1 = needConsumePurchaseList.get(0);
      consumeOnePurchase(iapContext, needConsumePurchaseList, purchase1, consumedOrderList, listener);
    }
  }

  private void consumeOnePurchase(final IapContext iapContext,
      final List<Iap.Purchase> needConsumePurchaseList,
      final Iap.Purchase purchase,
      final List<Iap.Purchase> consumedOrderList,
      final CheckConsumeCallback listener) {
    // The context is overwritten for each purchase, so reports reflect the purchase currently in
    // progress.
    iapContext.setPurchase(purchase);
    PayReporter.reportRepayStart(iapContext, purchase);
    consumeOnePurchase(iapContext, purchase, new IapConsumer.OnConsumeCallback() {
      @Override
      public void onSuccess(PurchaseId purchaseId, boolean purcharseInfoSource) {
        PayReporter.reportRepaySuccess(iapContext, purchase, purcharseInfoSource);
        needConsumePurchaseList.remove(purchase);
        // Purchases verified with a false flag are still removed from the queue but are left out
        // of the result list.
        if (purcharseInfoSource) {
          consumedOrderList.add(purchase);
        }
        consumeUnconsumedPurchases(iapContext, needConsumePurchaseList,
            consumedOrderList, listener);
      }

      @Override
      public void onFail(PurchaseId purchaseId, SqPayError error) {
        PayReporter.reportRepayFail(iapContext, purchase, error);
        SqLogUtil.e(TAG + purchaseId + "消耗失败: " + error + ", 全局失败");
        // No further purchases are attempted after a failure; the remaining ones stay in the list
        // unprocessed.
        listener.onFail(error);
      }
    });
  }

  /**
   * Subclasses can override this per-purchase step, and the chain reaches it through the private
   * overload above.
   */
  protected void consumeOnePurchase(final IapContext iapCtx,
      final Iap.Purchase purchase,
      final IapConsumer.OnConsumeCallback callback) {
    SqLogUtil.d(TAG + "消耗 " + purchase);
    CombineOrderId combineOrderId = mIapCache.getCacheCombineOrderId(purchase.purchaseId());
    // The source tag is set to cache first and overwritten as each fallback is tried, so it names
    // the source that produced the id.
    iapCtx.setCombineOrderIdFrom("cache");
    if (combineOrderId == null) {
      combineOrderId = purchase.combineOrderId();
      iapCtx.setCombineOrderIdFrom("third_sdk");
    }
    if (combineOrderId == null) {
      // 本地拿不到订单号, 调用findOrder, 从服务器直接获取订单号
      SqLogUtil.w(
          TAG + "本地获取订单号失败, 走findOrder, purchaseId=" + purchase.purchaseId());
      iapCtx.setCombineOrderIdFrom("find_api");
      find37OrderAndConsume(iapCtx, purchase, callback);
    } else {
      SqLogUtil.d(TAG + "本地获取订单号: " + combineOrderId + ", 校验补单");
      mIapConsumer.verifyAndConsumeProduct(iapCtx, purchase, combineOrderId,
          callback);
    }
  }

  /**
   * 从37订单服务器获取订单号, 然后校验并消耗
   */
  private void find37OrderAndConsume(final IapContext iapCtx,
      final Iap.Purchase purchase,
      final IapConsumer.OnConsumeCallback callback) {
    iapCtx.setPurchase(purchase);
    PayReporter.report37FindOrder(iapCtx, purchase);
    final PurchaseId purchaseId = purchase.purchaseId();
    mSqOrderHttpHelper.findOrder(mContext,
        purchase,
        new CombineOrderHttpHelper.FindOrderCallback() {
          @Override
          public void onSuccess(CombineOrderId combineOrderId) {
            iapCtx.setCombineOrderId(combineOrderId);
            PayReporter.report37FindOrderSuccess(iapCtx, purchase, combineOrderId);
            // Caching the found id lets a later run take the cache path for this purchase id
            // instead of calling findOrder again.
            mIapCache.saveCombineOrderId(purchaseId, combineOrderId);
            mIapConsumer.verifyAndConsumeProduct(iapCtx, purchase, combineOrderId,
                callback);
          }

          @Override
          public void onFail(SqPayError error) {
            PayReporter.report37FindOrderFail(iapCtx, purchase, error);
            // A findOrder failure skips verification and goes through the same consume callback,
            // so it ends the whole run like a consume failure.
            callback.onFail(purchaseId, error);
          }
        });
  }

  /**
   * Outcome of a full queryAndConsume run: onPurchaseEmpty when nothing was queued or nothing
   * reached the consumed list, onSuccess with that list, and onFail for a query failure or the
   * first per-purchase failure.
   */
  public interface CheckConsumeCallback {

    void onPurchaseEmpty();

    void onSuccess(List<Iap.Purchase> consumedOrderList);

    void onFail(SqPayError error);
  }

  /**
   * Returns true for a purchase that should be excluded from the run.
   */
  public interface PurchaseFilter {

    boolean filter(Iap.Purchase purchase);
  }
}
