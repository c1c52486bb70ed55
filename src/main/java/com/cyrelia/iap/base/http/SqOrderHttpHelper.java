/*
 * Handles two platform order requests. createOrder is static and turns a PayInfoModel's role,
 * server, product and CP order fields plus a formatted amount into a create-order request, then
 * hands the raw JSON response straight to the caller's callback. confirmOrder uses this instance's
 * pay type to confirm an SqOrderId and parses the reply into a ConfirmedOrderBean. It logs each
 * failure, reports it through BuglessAction and passes it on as a code and message. The two
 * methods share no state beyond the pay type, which only confirmOrder reads.
 */
package com.cyrelia.iap.base.http;

import android.content.Context;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.ParseError;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.error.RequestException;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.base.PayInfoModel;
import com.cyrelia.iap.base.http.bean.ConfirmedOrderBean;
import com.cyrelia.iap.base.id.SqOrderId;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 创建支付订单号, 确认支付订单号
 */
public final class SqOrderHttpHelper {

    private static final String TAG = "【IAP Http】";

    private final PayType mPayType;

    public SqOrderHttpHelper(PayType payType) {
        mPayType = payType;
    }

    /**
     * err is the server code, the network code, or -1 for a reply that could not be parsed.
     */
    public interface ConfirmCallback {
        void onSuccess(ConfirmedOrderBean data);

        void onFail(int err, String msg);
    }

    /**
     * No logging or error reporting happens here after the post; how success and failure are
     * handled is left entirely to the supplied callback.
     */
    public static void createOrder(PayInfoModel payModel, SqHttpCallback<JSONObject> callback) {
        SqLogUtil.d(TAG + "开始请求创建订单接口: " + payModel.getOrderId() + ", "
                + payModel.getProductId() + ", " + payModel.getRoleName() + "("
                + payModel.getRoleId() + ")");

        // English symbols keep '.' as the decimal separator on every device locale, and the
        // pattern always gives four decimals. For example, 6 becomes "6.0000" and 0.99 becomes
        // "0.9900", where a German default locale would produce "0,9900".
        DecimalFormat decimalFormat = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String priceStr = decimalFormat.format(payModel.getMoney());
        SqLogUtil.d(TAG + payModel.getProductId() + ", 下单价格: " + payModel.getCurrencyName() + " " + priceStr);
        SqRequest.of(UrlSqPlatform.M_PAY_ORDER)
                .addParam("drid", Long.valueOf(payModel.getRoleId()))//角色ID
                .addParam("drname", payModel.getRoleName())//角色名
                .addParam("dsid", payModel.getServerId())//区服ID
                .addParam("dsname", payModel.getServerName())//区服名
                .addParam("drlevel", Integer.valueOf(payModel.getRoleLevel()))//角色等级
                .addParam("product_id", payModel.getProductId())//购买物品ID
                .addParam("product_name", payModel.getProductName())//购买物品名称
                .addParam("product_desc", payModel.getProductDesc())//购买物品描述
                .addParam("doid", payModel.getOrderId())//CP商订单号
                .addParam("dext", payModel.getExtend())//CP商订单扩展参数
                .addParam("dmoney", priceStr)//购买金额
                .addParam("dtime", payModel.getTime())//时间
                .addParam("dsign", payModel.getSign())//签名
                .post(callback, JSONObject.class);
    }

    /**
     * Sends the order id, the pay type's pay-way and the app's package name. Exactly one callback
     * method runs per reply branch shown below.
     */
    public void confirmOrder(Context context, final SqOrderId sqOrderId,
                             final ConfirmCallback callback) {
        SqLogUtil.d(TAG + "开始请求确认支付接口" + sqOrderId);
        SqRequest.of(UrlSqPlatform.S_PAY_ORDER)
                .addParam("moid", sqOrderId)
                .addParam("pway", mPayType.getHttpPayWay())
                .addParam("package_name", context.getPackageName())
                .post(new SqHttpCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        ConfirmedOrderBean confirmedOrderBean = ConfirmedOrderBean.parse(data);
                        // A reply that parses but fails isValid is reported as a ParseError with
                        // the raw data. It reaches the caller as code -1, not as a success.
                        if (confirmedOrderBean.isValid()) {
                            SqLogUtil.i(TAG + "确认支付成功: productId="
                                    + confirmedOrderBean.getChannelProductId()
                                    + ", uuid=" + confirmedOrderBean.getCombineOrderId());
                            callback.onSuccess(confirmedOrderBean);
                        } else {
                            SqLogUtil.e(TAG + "确认支付data解析失败: " + data);
                            BuglessAction.reportCatchException(new ParseError(), data.toString(),
                                    BuglessActionType.CONFIRM_ORDER);
                            callback.onFail(-1, "http data parse error");
                        }
                    }

                    @Override
                    public void onSeverError(int code, String errMsg) {
                        SqLogUtil.e(TAG + "确认支付接口返回失败: " + errMsg);
                        BuglessAction.reportCatchException(new RequestException(), wrapStr(code, errMsg),
                                BuglessActionType.CONFIRM_ORDER);
                        // The server's code and message are passed through unchanged, so the
                        // caller sees the same values that were logged and reported.
                        callback.onFail(code, errMsg);
                    }

                    @Override
                    public void onRequestError(int netCode, String msg, VolleyError error) {
                        SqLogUtil.e(TAG + "确认支付接口异常: " + msg);
                        BuglessAction.reportCatchException(error, msg,
                                BuglessActionType.CONFIRM_ORDER);
                        // Network failures reuse the same onFail(int, String) shape, so the caller
                        // cannot tell from the arguments alone whether the code came from the
                        // server or from the transport.
                        callback.onFail(netCode, msg);
                    }
                });
    }

}
