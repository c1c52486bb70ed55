/*
 * Defines the contract each pay channel implements: purchase, order re-check, store product
 * lookup, lifecycle hooks and its PayType. Results come back through three callback interfaces.
 * Each interface has a wrapper that forwards every result to the wrapped callback on the main
 * thread, calling it directly when already there and otherwise posting to the UI thread. A null
 * wrapped callback makes every wrapper method do nothing.
 */
package com.cyrelia.iap.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.http.bean.OrderBean;

import java.util.List;

/**
 * 具体支付渠道接口
 *
 */
public interface IPayWay {

    /**
     * The outcome is reported through PayCallback; a caller that needs main-thread delivery can
     * pass its callback through UIPayCallback.wrap.
     */
    void pay(Activity activity, IapContext iapCtx, PayInfoModel info, OrderBean order, PayCallback callback);

    void onResume();

    /**
     * 释放资源
     */
    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 检查待补单的订单
     */
    void checkOrder(Context context, IapContext iapContext, CheckOrderCallback callback);

    /**
     * 给传递进来的 sku 列表获取商品详情
     */
    void queryProducts(Context context, List<String> productIds, QueryProductsCallback callback);

    /**
     * Identifies the channel; the product cache uses its HTTP pay way string to request the server
     * product list.
     */
    PayType type();

    /**
     * Three outcomes of a payment, each carrying the IapContext of that payment.
     */
    interface PayCallback {
        void onSuccess(IapContext iapCtx);

        void onCancel(IapContext iapCtx);

        void onFailed(IapContext iapCtx, SqPayError error);
    }

    class UIPayCallback implements PayCallback {

        /**
         * May be null; every method then returns without doing anything.
         */
        final PayCallback callback;

        /**
         * An existing UIPayCallback is returned as is, so wrapping twice never adds a second
         * layer.
         */
        public static PayCallback wrap(PayCallback callback) {
            if (callback instanceof UIPayCallback) {
                return callback;
            }
            return new UIPayCallback(callback);
        }

        public UIPayCallback(PayCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(IapContext iapCtx) {
            if (callback == null) {
                return;
            }

            // On the main thread the call is direct and synchronous; elsewhere it is posted, so
            // the result reaches the app layer on the UI thread.
            if (isMainThread()) {
                callback.onSuccess(iapCtx);
            } else {
                // 成功回调给应用层在 UI 线程
                ThreadHelper.getInstance().postRunInUiThread(() -> {
                    callback.onSuccess(iapCtx);
                });
            }
        }

        @Override
        public void onCancel(IapContext iapCtx) {
            if (callback == null) {
                return;
            }

            if (isMainThread()) {
                callback.onCancel(iapCtx);
            } else {
                // 取消回调给应用层在 UI 线程
                ThreadHelper.getInstance().postRunInUiThread(() -> {
                    callback.onCancel(iapCtx);
                });
            }
        }

        @Override
        public void onFailed(IapContext iapCtx, SqPayError error) {
            if (callback == null) {
                return;
            }

            if (isMainThread()) {
                callback.onFailed(iapCtx, error);
            } else {
                // 失败回调给应用层在 UI 线程
                ThreadHelper.getInstance().postRunInUiThread(() -> {
                    callback.onFailed(iapCtx, error);
                });
            }
        }

        /**
         * Compares loopers. A thread without a looper gets null from myLooper and so counts as not
         * main.
         */
        private static boolean isMainThread() {
            return Looper.getMainLooper() == Looper.myLooper();
        }
    }

    /**
     * Outcomes of a re-check: replenished, nothing pending, or failed. TimedReplenishment picks
     * its next delay from whichever one fires.
     */
    interface CheckOrderCallback {
        void onSuccess(IapContext iapCtx);

        void onEmpty(IapContext iapCtx);

        void onFailed(IapContext iapCtx, SqPayError error);
    }

    /**
     * CheckOrderCallback 结果会在 UI 线程回调给外部
     */
    class UICheckOrderCallback implements CheckOrderCallback {

        /**
         * There is no wrap helper here, so each construction adds a layer; an inner layer then
         * calls through directly because it is already on the main thread.
         */
        final CheckOrderCallback callback;

        public UICheckOrderCallback(CheckOrderCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(IapContext iapCtx) {
            if (callback == null) {
                return;
            }

            // Uses the same dispatch rule as UIPayCallback: a direct call on the main thread,
            // posted otherwise.
            if (isMainThread()) {
                callback.onSuccess(iapCtx);
            } else {
                // 成功回调给应用层在 UI 线程
                ThreadHelper.getInstance().postRunInUiThread(() -> {
                    callback.onSuccess(iapCtx);
                });
            }
        }

        @Override
        public void onEmpty(IapContext iapCtx) {
            if (callback == null) {
                return;
            }

            if (isMainThread()) {
                callback.onEmpty(iapCtx);
            } else {
                // 空结果回调给应用层在 UI 线程
                ThreadHelper.getInstance().postRunInUiThread(() -> {
                    callback.onEmpty(iapCtx);
                });
            }
        }

        @Override
        public void onFailed(IapContext iapCtx, SqPayError error) {
            if (callback == null) {
                return;
            }

            if (isMainThread()) {
                callback.onFailed(iapCtx, error);
            } else {
                // 失败回调给应用层在 UI 线程
                ThreadHelper.getInstance().postRunInUiThread(() -> {
                    callback.onFailed(iapCtx, error);
                });
            }
        }

        private static boolean isMainThread() {
            return Looper.getMainLooper() == Looper.myLooper();
        }
    }

    /**
     * Store lookup results; the product cache treats a null or empty list on success the same as
     * having no data.
     */
    interface QueryProductsCallback {
        void onSuccess(List<Iap.Product> products);

        void onFailed(SqPayError error);
    }

    /**
     * The product list reference is handed on unchanged, including when the call is posted.
     */
    class UIQueryProductsCallback implements QueryProductsCallback {

        final QueryProductsCallback callback;

        public UIQueryProductsCallback(QueryProductsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(List<Iap.Product> products) {
            if (callback == null) {
                return;
            }

            // Lets a store query started on a worker thread deliver its list on the main thread.
            if (isMainThread()) {
                callback.onSuccess(products);
            } else {
                // 成功回调给应用层在 UI 线程
                ThreadHelper.getInstance().postRunInUiThread(() -> {
                    callback.onSuccess(products);
                });
            }
        }

        @Override
        public void onFailed(SqPayError error) {
            if (callback == null) {
                return;
            }

            if (isMainThread()) {
                callback.onFailed(error);
            } else {
                // 失败回调给应用层在 UI 线程
                ThreadHelper.getInstance().postRunInUiThread(() -> {
                    callback.onFailed(error);
                });
            }
        }

        private static boolean isMainThread() {
            return Looper.getMainLooper() == Looper.myLooper();
        }
    }
}
