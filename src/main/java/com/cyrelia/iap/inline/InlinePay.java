/*
 * Starts a payment that happens inside a web page dialog instead of through a store SDK. pay
 * records the pay type, payment info and order on the shared IapContext and refuses an order with
 * no URL. It then builds an InlinePayDialog with the order details and a result listener, adds the
 * product and order ids to the URL and shows the dialog. The dialog later reports one of the three
 * state constants below, and pay turns that into a success, failure or cancel on the caller's
 * callback. Order checks and product queries are not served by this way.
 */
package com.cyrelia.iap.inline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.other.UrlUtil;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.IPayWay;
import com.cyrelia.iap.base.PayInfoModel;
import com.cyrelia.iap.base.http.bean.OrderBean;
import com.cyrelia.iap.base.report.PayReporter;

import java.util.List;

public class InlinePay implements IPayWay {

    static final String TAG = "【IAP Inline】";

    /**
     * Result codes shared with InlinePayDialog and its page script. The dialog starts at
     * STATE_CANCEL and reports it if the page never called payResult.
     */
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAIL = 0;
    public static final int STATE_CANCEL = 2;

    @Override
    public void pay(final Activity activity,
                         final IapContext iapContext,
                         final PayInfoModel payInfo,
                         OrderBean orderBean,
                         final PayCallback callBack) {
        // Set before any callback or report runs, so they read this payment's type, info and
        // order.
        iapContext.setPayType(type());
        iapContext.setPayInfo(payInfo);
        iapContext.setOrderBean(orderBean);

        // Wraps the caller's callback, and each override only logs before deferring to
        // UIPayCallback, so all three outcomes below go through the same path.
        final PayCallback uiCallback = new UIPayCallback(callBack) {
            @Override
            public void onSuccess(IapContext iapContext) {
                SqLogUtil.i(TAG + "支付成功");
                super.onSuccess(iapContext);
            }

            @Override
            public void onCancel(IapContext iapContext) {
                SqLogUtil.w(TAG + "取消支付");
                super.onCancel(iapContext);
            }

            @Override
            public void onFailed(IapContext iapContext, SqPayError error) {
                SqLogUtil.e(TAG + "支付失败, " + error);
                super.onFailed(iapContext, error);
            }
        };

        String url = orderBean.getUrl();
        // A null or empty URL fails at once with ERROR_SDK_INVALID_PAY_URL, and no dialog is
        // created.
        if (TextUtils.isEmpty(url)) {
            SqLogUtil.e(TAG + "支付链接为空");
            uiCallback.onFailed(iapContext, new SqPayError(SqPayError.ERROR_SDK_INVALID_PAY_URL, "invalid inline pay url"));
            return;
        }
        InlinePayDialog.JsOrderInfo jsOrderInfo = new InlinePayDialog.JsOrderInfo(
                orderBean.getMOrderId(),
                payInfo.getRoleName(),
                payInfo.getServerName(),
                payInfo.getProductName(),
                payInfo.getProductDesc(),
                payInfo.getMoney(),
                payInfo.getCurrencyName()
        );

        // Any state other than STATE_SUCCESS or STATE_FAIL, including STATE_CANCEL, is reported as
        // a cancel. On success the reason is null, and the third-party success report is sent
        // before the caller hears of it.
        InlinePayDialog dialog = new InlinePayDialog(activity, jsOrderInfo, (state, errorReason) -> {
            if (state == STATE_SUCCESS) {
                SqLogUtil.i(TAG + "支付成功: " + errorReason);
                PayReporter.reportPayThirdSuccess(iapContext, null);
                uiCallback.onSuccess(iapContext);
            } else if (state == STATE_FAIL) {
                SqLogUtil.e(TAG + "支付失败: " + errorReason);
                uiCallback.onFailed(iapContext, new SqPayError(SqPayError.ERROR_SDK_INLINE, "inline pay error", state, errorReason));
            } else {
                SqLogUtil.w(TAG + "取消支付, state=" + state + ", msg=" + errorReason);
                uiCallback.onCancel(iapContext);
            }
        });

        // Logs the URL as it came with the order, before the product and order ids are added
        // below.
        SqLogUtil.d(TAG + "显示内嵌页支付弹窗, 支付链接: " + url);
        // Must run before setUrl so that the dialog receives the URL with the extra parameters.
        url = UrlUtil.constructInlinePayUrlParam(activity, url, payInfo.getProductId(), orderBean.getMOrderId());
        dialog.setUrl(url);
        dialog.show();
    }

    @Override
    public void checkOrder(final Context context, IapContext iapContext, CheckOrderCallback callback) {
        // Reports no pending order on every call, and a null callback is ignored.
        if (callback != null) {
            callback.onEmpty(iapContext);
        }
    }

    @Override
    public void queryProducts(Context context, List<String> productIds, final QueryProductsCallback callback) {
        if (callback != null) {
            // Product lookup is not available for this way, so every call fails with
            // ERROR_SDK_UNSUPPORTED.
            callback.onFailed(new SqPayError(SqPayError.ERROR_SDK_UNSUPPORTED, "inline pay can not query products"));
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

    /**
     * pay stores this value on the IapContext before anything else.
     */
    @Override
    public PayType type() {
        return PayType.INLINE;
    }

}
