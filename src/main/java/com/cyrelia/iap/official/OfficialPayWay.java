/*
 * Wraps another pay way and decides, per order, whether to use it, the inline web payment, or a
 * chooser that lets the user pick between them. pay reads two flags from the order.
 * showChooseDialog records the order on the context, reports that the chooser was shown, and
 * routes the user's choice or cancel. Order checks, product queries, lifecycle calls and type all
 * go to the wrapped way, so the inline way is reached only through pay.
 */
package com.cyrelia.iap.official;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.IPayWay;
import com.cyrelia.iap.base.PayInfoModel;
import com.cyrelia.iap.base.http.bean.OrderBean;
import com.cyrelia.iap.base.report.PayReporter;
import com.cyrelia.iap.inline.InlinePay;

import java.util.List;

public class OfficialPayWay implements IPayWay {
    private static final String TAG = "【IAP Official】";
    /**
     * The wrapped way, which gets every call that is not routed to inline.
     */
    private final IPayWay mThirdIap;
    /**
     * Created once per OfficialPayWay and reused for every inline payment.
     */
    private final InlinePay mInlinePay;

    public OfficialPayWay(IPayWay thirdIap) {
        mThirdIap = thirdIap;
        mInlinePay = new InlinePay();
    }

    @Override
    public void pay(Activity activity,
                    final IapContext iapContext,
                    final PayInfoModel payInfo,
                    final OrderBean orderBean,
                    final PayCallback callBack) {
        // toggle false sends the order to the wrapped way whatever gpDisable says. toggle true
        // with gpDisable true goes straight to inline, and toggle true with gpDisable false shows
        // the chooser.
        final boolean toggle = orderBean.isToggle();
        final boolean gpDisable = orderBean.isGpDisable();
        SqLogUtil.d(TAG + "第三方充值: " + orderBean.isToggle() + " , 渠道支付: " + orderBean.isGpDisable());
        if (!toggle) {
            mThirdIap.pay(activity, iapContext, payInfo, orderBean, callBack);
        } else if (gpDisable) {
            mInlinePay.pay(activity, iapContext, payInfo, orderBean, callBack);
        } else {
            showChooseDialog(activity, iapContext, payInfo, orderBean, callBack);
        }
    }

    private void showChooseDialog(final Activity activity, final IapContext iapContext,
                                  final PayInfoModel payInfo, final OrderBean orderBean, final PayCallback callback) {
        SqLogUtil.d(TAG + "显示支付方式选择弹窗");
        // Stored before the report below and before any choice is made.
        iapContext.setPayInfo(payInfo);
        iapContext.setOrderBean(orderBean);
        PayReporter.reportChoosePayShow(iapContext, payInfo);
        // The chooser gets the wrapped way's type so that it shows the matching store option next
        // to the inline one.
        PayChooseDialog.show(mThirdIap.type(), activity, new PayChooseDialog.ChooseCallBack() {
            @Override
            public void onChoose(PayType chosenType) {
                SqLogUtil.d(TAG + "用户选择: " + chosenType.desc);
                PayReporter.reportChoosePay(iapContext, payInfo, chosenType);
                // INLINE goes to the inline way and the wrapped way's own type goes to the wrapped
                // way; any other type fails with ERROR_SDK_INVALID_PAY_TYPE.
                if (chosenType == PayType.INLINE) {
                    mInlinePay.pay(activity, iapContext, payInfo, orderBean, callback);
                } else if (chosenType == mThirdIap.type()) {
                    mThirdIap.pay(activity, iapContext, payInfo, orderBean, callback);
                } else {
                    SqLogUtil.e(TAG + "不支持: " + chosenType.desc);
                    // These null checks cover only the failure and cancel outcomes; the pay calls
                    // above pass the callback on as it is.
                    if (callback != null) {
                        callback.onFailed(iapContext, new SqPayError(SqPayError.ERROR_SDK_INVALID_PAY_TYPE, "invalid pay type" + chosenType.desc));
                    }
                }
            }

            @Override
            public void onCancel() {
                SqLogUtil.w(TAG + "用户取消选择");
                // Closing the chooser or pressing back reports a cancel and ends the payment
                // without calling either way.
                PayReporter.reportChoosePayCancel(iapContext, payInfo);
                if (callback != null) {
                    callback.onCancel(iapContext);
                }
            }
        });
    }

    @Override
    public void checkOrder(final Context context, final IapContext iapContext, final CheckOrderCallback callback) {
        mThirdIap.checkOrder(context, iapContext, callback);
    }

    @Override
    public void queryProducts(Context context, List<String> productIds, final QueryProductsCallback callback) {
        mThirdIap.queryProducts(context, productIds, callback);
    }

    @Override
    public void onResume() {
        mThirdIap.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mThirdIap.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        mThirdIap.onDestroy();
    }

    @Override
    public PayType type() {
        // Reports the wrapped way's type even when a payment goes through inline.
        return mThirdIap.type();
    }

}
