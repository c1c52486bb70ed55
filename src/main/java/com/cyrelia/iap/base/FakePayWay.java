/*
 * Stands in for a pay type that has no usable implementation. Payment and product queries fail at
 * once with an unsupported-SDK error naming the type, an order check reports nothing to replenish,
 * and the lifecycle hooks do nothing. Each callback is invoked synchronously on the caller's
 * thread, and a null callback is ignored.
 */
package com.cyrelia.iap.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.http.bean.OrderBean;

import java.util.List;

/**
 * 不支持的支付方式的占位实现, 支付和查询直接失败, 补单返回空
 */
public class FakePayWay implements IPayWay {

    private static final String TAG = "【IAP Fake】";

    private final PayType mPayType;

    public FakePayWay(PayType type) {
        mPayType = type;
    }

    private SqPayError newError() {
        // Builds a new error object on each call, carrying the type's desc in its message.
        return new SqPayError(SqPayError.ERROR_SDK_UNSUPPORTED, "not support " + mPayType.desc);
    }

    @Override
    public void pay(Activity activity, IapContext iapCtx, PayInfoModel info,
                    OrderBean order, PayCallback callback) {
        SqLogUtil.w(TAG + mPayType.desc + "无法支付, 直接失败");
        if (callback != null) {
            callback.onFailed(iapCtx, newError());
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void checkOrder(Context context, IapContext iapCtx, CheckOrderCallback callback) {
        SqLogUtil.w(TAG + mPayType.desc + "无法查询, 返回空");
        if (callback != null) {
            // This reports an empty result rather than a failure, so a check ends in the empty
            // branch, not the failure branch.
            callback.onEmpty(iapCtx);
        }
    }

    @Override
    public void queryProducts(Context context, List<String> skuList, QueryProductsCallback callback) {
        SqLogUtil.w(TAG + mPayType.desc + "无法查询, 直接失败");
        if (callback != null) {
            callback.onFailed(newError());
        }
    }

    @Override
    public PayType type() {
        return mPayType;
    }
}
