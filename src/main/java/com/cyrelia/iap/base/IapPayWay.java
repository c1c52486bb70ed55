/*
 * Runs one in-app purchase through a channel adapter (mIap) and recovers purchases that were
 * bought but never delivered. A pay call goes through these steps in order: init on demand, a
 * recovery pass through mIapCoordinator, server confirmation of the order, a product detail lookup
 * with price caching, the channel purchase on the main thread, and then verification and
 * consumption through mIapConsumer. checkOrder runs the recovery pass on its own, and
 * queryProducts fetches product details. The two share mPayTime, so a recovery pass requested
 * within two minutes of a pay start is skipped and reported as empty.
 */
package com.cyrelia.iap.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.ui.dialog.LoadingDialogManager;
import com.cyrelia.common.util.JsonUtil;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.cache.IapCache;
import com.cyrelia.iap.base.http.CombineOrderHttpHelper;
import com.cyrelia.iap.base.http.SqOrderHttpHelper;
import com.cyrelia.iap.base.http.bean.ConfirmedOrderBean;
import com.cyrelia.iap.base.http.bean.OrderBean;
import com.cyrelia.iap.base.id.CombineOrderId;
import com.cyrelia.iap.base.id.PurchaseId;
import com.cyrelia.iap.base.id.SqOrderId;
import com.cyrelia.iap.base.report.PayReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * IAP 支付
 */
public class IapPayWay implements IPayWay {

    protected static final String TAG = "【IAP PayWay】";

    /**
     * Channel adapter used for init, product lookups, the purchase itself and lifecycle
     * forwarding; every channel error code and message it returns is wrapped in an SqPayError.
     */
    protected final Iap mIap;
    /**
     * 将渠道商品映射到平台sdk的服务端接口
     */
    protected final SqOrderHttpHelper mSqPurchase;
    /**
     * 验证订单接口
     */
    protected final IapConsumer mIapConsumer;
    /**
     * 补单
     */
    protected final IapCoordinator mIapCoordinator;
    /**
     * Holds the product price keyed by CombineOrderId, written before the purchase starts, and the
     * PurchaseId to CombineOrderId mapping, written after a successful purchase.
     */
    protected final IapCache mIapCache;
    /**
     * elapsedRealtime of the latest pay start, -1 once that pay reaches any result, and 0 before
     * any pay. It is volatile so that writes from callbacks are visible to checkOrder on whatever
     * thread it is called.
     */
    private volatile long mPayTime;

    /**
     * One CombineOrderHttpHelper, built from the channel type and token builder, is shared by the
     * consumer and the coordinator, so normal consumption and recovery verify through the same
     * helper.
     */
    public IapPayWay(Iap iap, CombineOrderHttpHelper.VerifyTokenBuilder tokenBuilder) {
        mIap = iap;
        mSqPurchase = new SqOrderHttpHelper(iap.type());
        final Context appContext = SQContextWrapper.getApplicationContext();
        final CombineOrderHttpHelper httpHelper = new CombineOrderHttpHelper(iap.type(), tokenBuilder);
        mIapConsumer = new IapConsumer(appContext, iap, httpHelper);
        mIapCoordinator = new IapCoordinator(SQContextWrapper.getApplicationContext(), iap, mIapConsumer, httpHelper);
        mIapCache = new IapCache(mIap);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIap.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        mIap.onDestroy();
    }

    /**
     * 渠道类型
     *
     * @return 渠道
     */
    @Override
    public PayType type() {
        return mIap.type();
    }

    @Override
    public void pay(Activity activity, IapContext context, PayInfoModel payInfo, OrderBean order, PayCallback outPayCallback) {
        // The context is filled in first so that every later callback, including failures, carries
        // the pay type, the pay info and the order.
        context.setPayType(type());
        context.setPayInfo(payInfo);
        context.setOrderBean(order);
        // elapsedRealtime does not jump when the wall clock is changed, so the two-minute window
        // in checkOrder measures real elapsed time.
        mPayTime = SystemClock.elapsedRealtime();
        // Each result path resets mPayTime to -1, which lifts the checkOrder guard as soon as the
        // pay ends instead of two minutes after it started.
        final PayCallback payCallback = new UIPayCallback(outPayCallback) {
            @Override
            public void onSuccess(IapContext context) {
                SqLogUtil.i(TAG + "支付成功");
                mPayTime = -1;
                super.onSuccess(context);
            }

            @Override
            public void onCancel(IapContext context) {
                SqLogUtil.w(TAG + "取消支付");
                mPayTime = -1;
                super.onCancel(context);
            }

            @Override
            public void onFailed(IapContext context, SqPayError error) {
                SqLogUtil.e(TAG + "支付失败, " + error);
                mPayTime = -1;
                super.onFailed(context, error);
            }
        };
        // Lazy init: when init succeeds the pay continues, and when it fails the pay ends with
        // ERROR_THIRD_INIT and nothing is bought.
        if (!mIap.isReady()) {
            SqLogUtil.w(TAG + "支付时未初始化, 触发初始化");
            mIap.init(activity.getApplicationContext(), new Iap.InitCallback() {
                @Override
                public void onSuccess(String channel) {
                    SqLogUtil.d(TAG + "支付时初始化成功, 继续支付");
                    payInternal(activity, context, order, payCallback);
                }

                @Override
                public void onFail(String channel, int errorCode, String errorMsg) {
                    SqLogUtil.w(TAG + "支付时初始化失败, " + errorMsg);
                    payCallback.onFailed(context, new SqPayError(SqPayError.ERROR_THIRD_INIT, "init error at pay", errorCode, errorMsg));
                }
            });
        } else {
            payInternal(activity, context, order, payCallback);
        }
    }

    private void payInternal(Activity activity, IapContext context, OrderBean order, PayCallback payCallback) {
        SqLogUtil.d(TAG + "购买前, 触发补单");
        // The loading dialog stays up only during the recovery pass; each of the three coordinator
        // branches hides it before continuing.
        LoadingDialogManager.getInstance().showLoading(activity);
        // 1、购买前补单
        mIapCoordinator.queryAndConsume(context, new IapCoordinator.CheckConsumeCallback() {
            @Override
            public void onSuccess(List<Iap.Purchase> purchasedProducts) {
                LoadingDialogManager.getInstance().hideLoading();
                SqLogUtil.w(TAG + "补单完成, 继续完成支付");
                confirmOrder(activity, context, order, purchasedProducts, payCallback);
            }

            @Override
            public void onPurchaseEmpty() {
                LoadingDialogManager.getInstance().hideLoading();
                SqLogUtil.d(TAG + "不需要补单, 继续完成支付");
                confirmOrder(activity, context, order, null, payCallback);
            }

            @Override
            public void onFail(SqPayError error) {
                LoadingDialogManager.getInstance().hideLoading();
                SqLogUtil.w(TAG + "支付前补单失败, 但继续完成支付, " + error);
                // 补单失败也继续支付
                confirmOrder(activity, context, order, null, payCallback);
            }
        }, "pay");
    }

    /**
     * 确认下单
     */
    @SuppressWarnings({"SpellCheckingInspection"})
    private void confirmOrder(Activity activity, IapContext context, OrderBean order, List<Iap.Purchase> purchasedProducts, PayCallback payCallback) {
        // The server confirms the order by its m order id and returns the channel product id and
        // the CombineOrderId that the purchase is tied to.
        SqLogUtil.d(TAG + "确认下单(s层下单), moid=" + order.getMOrderId());
        // SQ 后台服务器订单id
        final SqOrderId sqOrderId = new SqOrderId(order.getMOrderId());
        mSqPurchase.confirmOrder(activity.getApplicationContext(), sqOrderId, new SqOrderHttpHelper.ConfirmCallback() {
            @Override
            public void onSuccess(ConfirmedOrderBean confirmedOrder) {
                final String sortIdOrProductId = confirmedOrder.getChannelProductId();
                final CombineOrderId combineOrderId = confirmedOrder.getCombineOrderId();
                // 设置 combine orderId
                context.setCombineOrderId(confirmedOrder.getCombineOrderId());
                // Marks where the combine order id in the context came from; here it is the
                // confirm step.
                context.setCombineOrderIdFrom("confirm");
                // A null list, from an empty or failed recovery, always lets the pay go on.
                // Example: recovery delivered sku "a" and the server returns "a", so canPay
                // becomes false and the pay fails with ERROR_SDK_CONSUME_SUCCESS_AT_PAY; a
                // returned "b" would proceed.
                boolean canPay = true;
                if (purchasedProducts != null) {
                    // 目标档位刚补单完毕，则跳过支付
                    for (Iap.Purchase purchase : purchasedProducts) {
                        if (purchase.sku().equals(sortIdOrProductId)) {
                            canPay = false;
                            break;
                        }
                    }
                }
                if (canPay) {
                    checkProductAndPay(activity, context, sortIdOrProductId, combineOrderId, payCallback);
                } else {
                    SqLogUtil.w(TAG + "目标档位刚补单完毕, 不进行支付, sku=" + sortIdOrProductId);
                    payCallback.onFailed(context, new SqPayError(SqPayError.ERROR_SDK_CONSUME_SUCCESS_AT_PAY, "consume at pay success"));
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // A server confirm failure ends the pay with ERROR_HTTP_CONFIRM_ORDER and the HTTP
                // code and message; nothing has been bought at this point.
                payCallback.onFailed(context, new SqPayError(SqPayError.ERROR_HTTP_CONFIRM_ORDER, "confirm error", errorCode, msg));
            }
        });
    }

    /**
     * Fails with ERROR_THIRD_QUERY_DETAIL if the channel cannot return the product. Otherwise the
     * returned Product object is what purchaseByThirdSDK needs.
     */
    private void checkProductAndPay(Activity activity, IapContext context, String sortIdOrProductId, CombineOrderId combineOrderId, PayCallback payCallback) {
        SqLogUtil.d(TAG + "检查商品是否存在, sku=" + sortIdOrProductId + ", uuid=" + combineOrderId);
        mIap.getProductDetail(sortIdOrProductId, new Iap.ProductDetailCallback() {
            @Override
            public void onSuccess(String channel, Iap.Product product) {
                context.setProduct(product);
                // 缓存商品的价格
                mIapCache.saveProductPrice(combineOrderId, product);
                purchaseByThirdSDK(activity, context, product, combineOrderId, payCallback);
            }

            @Override
            public void onFail(String channel, int errorCode, String errorMsg) {
                payCallback.onFailed(context, new SqPayError(SqPayError.ERROR_THIRD_QUERY_DETAIL, channel + " query detail error", errorCode, errorMsg));
            }
        });
    }

    /**
     * 调用第三方sdk支付
     *
     * @param product        商品
     * @param combineOrderId 匹配订单信息
     * @param payCallback    支付回调
     */
    private void purchaseByThirdSDK(Activity activity, IapContext context, Iap.Product product, CombineOrderId combineOrderId, PayCallback payCallback) {
        // The channel purchase must start on the main looper. A call from any other thread
        // re-posts itself to the UI thread and returns, so the body below runs once, on the main
        // thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> purchaseByThirdSDK(activity, context, product, combineOrderId, payCallback));
            return;
        }
        SqLogUtil.d(TAG + "开始支付" + product + ", uuid=" + combineOrderId);
        mIap.purchase(activity, product, combineOrderId, new Iap.PurchaseCallback() {
            @Override
            public void onSuccess(String channel, Iap.Purchase purchase) {
                // 记录购买信息
                context.setPurchase(purchase);
                // 支付完成埋点
                PayReporter.reportPayThirdSuccess(context, purchase);
                SqLogUtil.i(TAG + "购买成功" + product + ", 验证发货");
                // 缓存订单号, PurchaseId -> CombineOrderId
                mIapCache.saveCombineOrderId(purchase.purchaseId(), combineOrderId);
                // 购买后, 立即进行订单验证和消耗发货
                consumeAfterPurchase(context, purchase, combineOrderId, payCallback);
            }

            @Override
            public void onCancel(String channel) {
                // A cancel is passed straight through, with no exception report and no error code.
                payCallback.onCancel(context);
            }

            @Override
            public void onFail(String channel, int errorCode, String errorMsg) {
                SqLogUtil.e(TAG + "购买失败" + product + ", " + errorMsg);
                // The channel name, message and code are sent as JSON with an
                // IllegalStateException under IAP_PURCHASE, and the pay then fails with
                // ERROR_THIRD_PURCHASE.
                final Map<String, String> logMap = new HashMap<>();
                logMap.put("name", channel);
                logMap.put("error", errorMsg);
                logMap.put("errorCode", String.valueOf(errorCode));
                // 上报错误
                BuglessAction.reportCatchException(new IllegalStateException(mIap.name() + " purchase"), JsonUtil.mapToJson(logMap).toString(), BuglessActionType.IAP_PURCHASE);
                payCallback.onFailed(context, new SqPayError(SqPayError.ERROR_THIRD_PURCHASE, channel + " purchase error", errorCode, errorMsg));
            }
        });
    }

    /**
     * 正常支付后的验证订单和消耗
     */
    private void consumeAfterPurchase(IapContext context, Iap.Purchase purchase, CombineOrderId combineOrderId, PayCallback payCallback) {
        // Success is reported whatever purchaseAck is, and the consumer's error is passed on
        // unchanged.
        mIapConsumer.verifyAndConsumeProduct(context, purchase, combineOrderId, new IapConsumer.OnConsumeCallback() {
            @Override
            public void onSuccess(PurchaseId orderId, boolean purchaseAck) {
                payCallback.onSuccess(context);
            }

            @Override
            public void onFail(PurchaseId orderId, SqPayError error) {
                payCallback.onFailed(context, error);
            }
        });
    }

    /**
     * 补单
     *
     * @param checkOrderCallback check回调
     */
    @Override
    public void checkOrder(Context outContext, IapContext context, CheckOrderCallback checkOrderCallback) {
        final CheckOrderCallback finalCallback = new UICheckOrderCallback(checkOrderCallback);
        // Example: a pay starts at 10,000 ms and checkOrder runs at 70,000 ms; 60,000 is under
        // 120,000, so onEmpty is reported. At 130,001 ms it proceeds. When mPayTime is 0 or -1 the
        // guard is skipped.
        if (mPayTime > 0 && SystemClock.elapsedRealtime() - mPayTime < TimeUnit.MINUTES.toMillis(2)) {
            SqLogUtil.w(TAG + "正在支付/刚支付完毕, 不进行补单, " + (SystemClock.elapsedRealtime() - mPayTime) + "ms");
            finalCallback.onEmpty(context);
            return;
        }
        if (!mIap.isReady()) {
            SqLogUtil.w(TAG + "查询补单, 触发初始化");
            // Unlike pay, init here uses the Context passed in as it is, not its application
            // context.
            mIap.init(outContext, new Iap.InitCallback() {
                @Override
                public void onSuccess(String channel) {
                    checkAndConsume(context, finalCallback);
                }

                @Override
                public void onFail(String channel, int errorCode, String errorMsg) {
                    SqLogUtil.w(TAG + "查询补单, 初始化失败, " + errorMsg);
                    finalCallback.onFailed(context, new SqPayError(SqPayError.ERROR_THIRD_INIT, "init error at check order", errorCode, errorMsg));
                }
            });
        } else {
            checkAndConsume(context, finalCallback);
        }
    }

    /**
     * Maps the coordinator results: recovered purchases give onSuccess (the list itself is not
     * passed on), nothing to recover gives onEmpty, and an error gives onFailed.
     */
    private void checkAndConsume(IapContext context, CheckOrderCallback checkOrderCallback) {
        SqLogUtil.d(TAG + "查询补单");
        mIapCoordinator.queryAndConsume(context, new IapCoordinator.CheckConsumeCallback() {
            @Override
            public void onSuccess(List<Iap.Purchase> purchases) {
                SqLogUtil.i(TAG + "查询补单成功");
                checkOrderCallback.onSuccess(context);
            }

            @Override
            public void onPurchaseEmpty() {
                SqLogUtil.d(TAG + "无需补单");
                checkOrderCallback.onEmpty(context);
            }

            @Override
            public void onFail(SqPayError error) {
                SqLogUtil.e(TAG + "查询补单失败, " + error);
                checkOrderCallback.onFailed(context, error);
            }
        }, "check");
    }

    /**
     * 查询商品列表
     *
     * @param skus     商品id列表
     * @param callback 查询回调
     */
    @Override
    public void queryProducts(Context outContext, List<String> skus, QueryProductsCallback callback) {
        final QueryProductsCallback finalCallback = new UIQueryProductsCallback(callback);
        // Same lazy-init pattern as pay; an init failure is reported with ERROR_THIRD_INIT and no
        // lookup is made.
        if (!mIap.isReady()) {
            SqLogUtil.w(TAG + "查询商品时未初始化, 触发初始化");
            mIap.init(outContext, new Iap.InitCallback() {
                @Override
                public void onSuccess(String channel) {
                    SqLogUtil.d(TAG + "查询商品时初始化成功, 继续查询");
                    queryProductsInternal(skus, finalCallback);
                }

                @Override
                public void onFail(String channel, int errorCode, String errorMsg) {
                    SqLogUtil.w(TAG + "查询商品时初始化失败, " + errorMsg);
                    finalCallback.onFailed(new SqPayError(SqPayError.ERROR_THIRD_INIT, "init error at products", errorCode, errorMsg));
                }
            });
        } else {
            queryProductsInternal(skus, finalCallback);
        }
    }

    private void queryProductsInternal(List<String> skus, QueryProductsCallback callback) {
        SqLogUtil.d(TAG + "查询商品列表");
        // One batched detail request for all skus; a failure uses the same
        // ERROR_THIRD_QUERY_DETAIL code as the single lookup in checkProductAndPay.
        mIap.getProductDetails(skus, new Iap.ProductDetailsCallback() {
            @Override
            public void onSuccess(String channel, List<Iap.Product> products) {
                SqLogUtil.i(TAG + channel + "查询商品列表成功");
                callback.onSuccess(products);
            }

            @Override
            public void onFail(String channel, int errorCode, String errorMsg) {
                SqLogUtil.e(TAG + channel + "查询商品列表失败, " + errorMsg);
                callback.onFailed(new SqPayError(SqPayError.ERROR_THIRD_QUERY_DETAIL, channel + " query details error", errorCode, errorMsg));
            }
        });
    }
}
