/*
 * Wraps another Iap and passes every call through to it, intercepting the init and product-lookup
 * callbacks so outcomes are reported before the caller's callback runs. Product lookups send
 * PayReporter events. Failures of init and of both lookups are also sent to BuglessAction as a
 * caught-exception report, while purchase, consume, purchase queries and lifecycle calls pass
 * through unchanged.
 */
package com.cyrelia.iap.base.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.util.JsonUtil;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.id.CombineOrderId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上报包装Iap，负责上报商品查询节点及出错信息
 */
public class ReportWrapperIap implements Iap {

    private final Iap mIap;

    public ReportWrapperIap(Iap iap) {
        this.mIap = iap;
    }

    @Override
    public void init(Context context, final InitCallback callback) {
        // Success is forwarded untouched; only the failure path adds a report.
        mIap.init(context, new InitCallback() {
            @Override
            public void onSuccess(String name) {
                callback.onSuccess(name);
            }

            @Override
            public void onFail(String name, int responseCode, String debugMsg) {
                reportBugless(name, responseCode, debugMsg, "init");
                callback.onFail(name, responseCode, debugMsg);
            }
        });
    }

    @Override
    public boolean isReady() {
        return mIap.isReady();
    }

    @Override
    public void queryPurchases(QueryPurchasesCallback callback) {
        mIap.queryPurchases(callback);
    }

    @Override
    public void getProductDetail(String productId, final ProductDetailCallback callback) {
        // The start event is sent before the wrapped lookup begins, and the type is read from the
        // wrapped Iap each time rather than cached.
        PayReporter.reportQueryDetail(mIap.type(), productId);
        mIap.getProductDetail(productId, new ProductDetailCallback() {
            @Override
            public void onSuccess(String name, Product product) {
                PayReporter.reportQueryDetailSuccess(mIap.type(), productId, product);
                callback.onSuccess(name, product);
            }

            @Override
            public void onFail(String name, int responseCode, String debugMsg) {
                // The reason joins message and response code, so "Item unavailable" with code 4
                // becomes "Item unavailable(4)"; this event goes out before the bugless report and
                // before the caller is told.
                PayReporter.reportQueryDetailFail(mIap.type(), productId, debugMsg + "(" + responseCode + ")");
                reportBugless(name, responseCode, debugMsg, "get product detail");
                callback.onFail(name, responseCode, debugMsg);
            }
        });
    }

    @Override
    public void getProductDetails(List<String> productIds, final ProductDetailsCallback callback) {
        // The batch lookup sends no start or failure event; only success produces a PayReporter
        // event, and failure goes to BuglessAction alone.
        mIap.getProductDetails(productIds, new ProductDetailsCallback() {
            @Override
            public void onSuccess(String name, List<Product> products) {
                PayReporter.reportQueryDetailSuccess(mIap.type(), products);
                callback.onSuccess(name, products);
            }

            @Override
            public void onFail(String name, int responseCode, String debugMsg) {
                reportBugless(name, responseCode, debugMsg, "get product details");
                callback.onFail(name, responseCode, debugMsg);
            }
        });
    }

    /**
     * The IllegalStateException is only built and handed over as a report, never thrown. Its
     * message is the pay type name plus the step label, such as "<name> init", and the name,
     * message and code travel as a JSON string under the IAP_PURCHASE category.
     */
    private void reportBugless(String payTypeName, int responseCode, String debugMsg, String extMsg) {
        Map<String, String> map = new HashMap<>();
        map.put("name", payTypeName);
        map.put("error", debugMsg);
        map.put("errorCode", String.valueOf(responseCode));
        BuglessAction.reportCatchException(
                new IllegalStateException(payTypeName + " " + extMsg), JsonUtil.mapToJson(map).toString(),
                BuglessActionType.IAP_PURCHASE);
    }

    @Override
    public void purchase(Activity context, Product product, CombineOrderId combineOrderId, PurchaseCallback callback) {
        mIap.purchase(context, product, combineOrderId, callback);
    }

    @Override
    public void consume(Purchase purchase, ConsumeCallback callback) {
        mIap.consume(purchase, callback);
    }

    @Override
    public String name() {
        return mIap.name();
    }

    @Override
    public PayType type() {
        return mIap.type();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIap.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        mIap.onDestroy();
    }
}
