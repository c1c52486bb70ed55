/*
 * Sends two server requests for one pay type: findOrder looks up the merchant order id behind a
 * store purchase, and verify asks the server to deliver goods for that order. Both send a "verify"
 * value built by the injected VerifyTokenBuilder. The verify URL and the needPrice flag come from
 * the PayRes registered for this PayType in PayResRepo, read again on every call, while findOrder
 * posts to a fixed platform URL. Each outcome reaches the caller's callback. Failures are logged,
 * reported through BuglessAction and wrapped in an SqPayError carrying the request-specific error
 * code.
 */
package com.cyrelia.iap.base.http;

import android.content.Context;
import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.ParseError;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.error.RequestException;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.iap.PayRes;
import com.cyrelia.iap.PayResRepo;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.id.CombineOrderId;

import org.json.JSONObject;

/**
 * 商户订单号校验
 */
public class CombineOrderHttpHelper {

    private static final String TAG = "【IAP Http】";

    /**
     * The returned string is sent as the "verify" parameter in both verify and findOrder, so one
     * implementation serves both requests.
     */
    public interface VerifyTokenBuilder {
        /**
         * 构建请求校验时需要验证的唯一值
         */
        String buildVerifyToken(Context context, Iap.Purchase item);
    }

    private final PayType mPayType;

    private final VerifyTokenBuilder mTokenBuilder;

    public CombineOrderHttpHelper(PayType payType, VerifyTokenBuilder tokenBuilder) {
        mPayType = payType;
        mTokenBuilder = tokenBuilder;
    }

    /**
     * When no PayRes is registered for this pay type the answer defaults to true, so missing
     * configuration is treated as "send the price".
     */
    public boolean needPrice() {
        PayRes payRes = PayResRepo.getInstance().get(mPayType);
        return payRes != null ? payRes.verifyApiNeedPrice : true;
    }

    /**
     * Needs a non-empty verify URL from PayRes; the token is built and the request posted only
     * after that check passes. On success the callback receives the server's first_deal flag.
     */
    public void verify(Context context, Iap.Purchase purchase, CombineOrderId combineOrderId,
                       String priceAmount, String priceCurrency, final VerifyCallback callBack) {

        SqLogUtil.d(TAG + "开始请求支付验证(发货), 订单商户号=" + combineOrderId
                + ", " + priceCurrency + " " + priceAmount);

        String url = getVerifyUrl();
        // Missing configuration fails at once with ERROR_SDK_VERIFY_URL and makes no network call.
        // The return keeps the request from being built with a null URL.
        if (url == null || url.isEmpty()) {
            SqLogUtil.e(TAG + "校验发货接口为空, 检查代码");
            callBack.onFail(new SqPayError(SqPayError.ERROR_SDK_VERIFY_URL, "Invalid Url"));
            return;
        }

        SqRequest request = SqRequest.of(getVerifyUrl())
                .addParam("verify", mTokenBuilder.buildVerifyToken(context, purchase))
                .addParam("uuid", combineOrderId);

        // Null or empty price and currency are left out of the request rather than sent blank,
        // which fits callers that skip price when needPrice is false.
        if (!TextUtils.isEmpty(priceAmount)) {
            request.addParam("money", priceAmount);
        }
        if (!TextUtils.isEmpty(priceCurrency)) {
            request.addParam("currency", priceCurrency);
        }

        request.post(new SqHttpCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                // A missing first_deal field counts as a first delivery. False means the order was
                // already delivered, yet it still goes to onSuccess so the caller can treat the
                // purchase as finished.
                boolean firstDeal = data.optBoolean("first_deal", true);
                if (firstDeal) {
                    SqLogUtil.i(TAG + "发货成功, 订单商户号=" + combineOrderId);
                } else {
                    SqLogUtil.w(TAG + "订单已发货, 不会重复发货, 订单商户号=" + combineOrderId);
                }
                callBack.onSuccess(firstDeal);
            }

            @Override
            public void onSeverError(int code, String msg) {
                // Server-side rejections keep the server's code and message through httpRespError.
                // Transport failures below keep the VolleyError through httpReqError. Both use
                // ERROR_HTTP_VERIFY.
                SqLogUtil.e(TAG + "校验发货请求失败, 订单商户号=" + combineOrderId + ", " + wrapStr(code, msg));
                BuglessAction.reportCatchException(new RequestException(), wrapStr(code, msg),
                        BuglessActionType.ORDER_VERIFY);
                callBack.onFail(SqPayError.httpRespError(SqPayError.ERROR_HTTP_VERIFY, code, msg));
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError error) {
                SqLogUtil.e(TAG + "校验发货请求异常, 订单商户号=" + combineOrderId + ", " + msg);
                BuglessAction.reportCatchException(error, msg, BuglessActionType.ORDER_VERIFY);
                callBack.onFail(SqPayError.httpReqError(SqPayError.ERROR_HTTP_VERIFY, error));
            }
        });

    }

    /**
     * Returns null when there is no PayRes or its verifyUrl is null; otherwise returns whatever
     * verifyUrl.get() yields, which may still be empty.
     */
    private String getVerifyUrl() {
        PayRes payRes = PayResRepo.getInstance().get(mPayType);
        if (payRes != null && payRes.verifyUrl != null) {
            return payRes.verifyUrl.get();
        }
        return null;
    }

    /**
     * 查询购买对应的商户订单号
     */
    public void findOrder(Context context, Iap.Purchase purchase, final FindOrderCallback callBack) {
        SqLogUtil.d(TAG + "开始请求查询订单单号[" + purchase.purchaseId() + "]对应的单号");
        SqRequest.of(UrlSqPlatform.URL_SDK_FINDORDER)
                .addParam("pway", mPayType.getHttpPayWay())
                .addParam("verify", mTokenBuilder.buildVerifyToken(context, purchase))
                .post(new SqHttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        String uuid = data.optString("uuid");
                        if (!TextUtils.isEmpty(uuid)) {
                            SqLogUtil.i(TAG + "查询订单单号成功: purchaseId="
                                    + purchase.purchaseId() + ", uuid=" + uuid);
                            callBack.onSuccess(new CombineOrderId(uuid));
                        } else {
                            SqLogUtil.e(TAG + "查询订单单号data解析失败: " + data);
                            BuglessAction.reportCatchException(new ParseError(), data.toString(),
                                    BuglessActionType.ORDER_SEARCH);
                            callBack.onFail(new SqPayError(SqPayError.ERROR_HTTP_FIND_ORDER, "Empty uuid"));
                        }
                    }

                    @Override
                    public void onSeverError(int code, String msg) {
                        SqLogUtil.e(TAG + "查询订单单号接口返回失败: " + msg);
                        BuglessAction.reportCatchException(new RequestException(), wrapStr(code, msg),
                                BuglessActionType.ORDER_SEARCH);
                        callBack.onFail(SqPayError.httpRespError(SqPayError.ERROR_HTTP_FIND_ORDER, code, msg));
                    }

                    @Override
                    public void onRequestError(int code, String msg, VolleyError error) {
                        SqLogUtil.e(TAG + "查询订单单号接口异常: " + msg);
                        BuglessAction.reportCatchException(error, msg,
                                BuglessActionType.ORDER_SEARCH);
                        callBack.onFail(SqPayError.httpReqError(SqPayError.ERROR_HTTP_FIND_ORDER, error));
                    }
                });
    }

    /**
     * Within findOrder, every branch of its HTTP callback calls exactly one of these methods.
     */
    public interface FindOrderCallback {
        void onSuccess(CombineOrderId combineOrderId);

        void onFail(SqPayError error);
    }

    /**
     * firstDeal is false when the server says the order was already delivered before.
     */
    public interface VerifyCallback {
        void onSuccess(boolean firstDeal);

        void onFail(SqPayError error);
    }

}
