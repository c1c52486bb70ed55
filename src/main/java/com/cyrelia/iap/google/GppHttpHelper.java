/*
 * Sends the single server request that creates an order for a points purchase. The request carries
 * the current role, the purchase sku and the app package name. It reports the result through
 * GppOrderCallback: either a CombineOrderId built from the returned uuid, or an SqPayError tagged
 * ERROR_HTTP_GPP_ORDER.
 */
package com.cyrelia.iap.google;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.id.CombineOrderId;

import org.json.JSONObject;

/**
 * Description: 谷歌积分网络请求
 */
class GppHttpHelper {

    /**
     * Log prefix shared by every message in this helper.
     */
    private static final String TAG = "【IAP Http】";

    /**
     * 创建谷歌积分商品订单
     *
     * @param role     角色信息
     * @param purchase 谷歌支付
     * @param callback 回调
     */
    public static void createGppOrder(
            RoleInfoBean role,
            Iap.Purchase purchase,
            GppOrderCallback callback
    ) {
        SqLogUtil.d(TAG + "谷歌积分下单接口 " + purchase.sku());
        // Form parameters carry the role's id, name, server id, server name and level, plus the
        // purchased sku and this app's package name.
        SqRequest.of(UrlSqPlatform.URL_GPP_ORDER)
                .addParam("drid", role.getRoleId())
                .addParam("drname", role.getRoleName())
                .addParam("dsid", role.getServerId())
                .addParam("dsname", role.getServerName())
                .addParam("drlevel", role.getRoleLevel())
                .addParam("pay_product_id", purchase.sku())
                .addParam(
                        "package_name",
                        SQContextWrapper.getApplicationContext().getPackageName())
                .post(new SqHttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Both fields must be non-empty for success. Only uuid becomes the order
                        // id; the product id is used only in the log line.
                        String gppProductId = data.optString("pay_channel_product_id");
                        String uuid = data.optString("uuid");
                        if (TextUtils.isEmpty(gppProductId) || TextUtils.isEmpty(uuid)) {
                            SqLogUtil.e(TAG + "谷歌积分下单接口data解析失败: " + data);
                            // A successful HTTP response with missing fields is still reported as
                            // a failure, under the same error code as transport errors.
                            callback.onFail(new SqPayError(
                                    SqPayError.ERROR_HTTP_GPP_ORDER,
                                    "Empty uuid/product id"
                            ));
                            return;
                        }
                        SqLogUtil.i(TAG + "谷歌积分下单接口成功: productId="
                                + gppProductId + ", uuid=" + uuid);
                        callback.onSuccess(new CombineOrderId(uuid));
                    }

                    @Override
                    public void onSeverError(int code, String json) {
                        SqLogUtil.e(TAG + "谷歌积分下单接口返回失败: " + json);
                        // A server-side error keeps its response code and body in the error.
                        callback.onFail(SqPayError.httpRespError(
                                SqPayError.ERROR_HTTP_GPP_ORDER, code, json
                        ));
                    }

                    @Override
                    public void onRequestError(int code, String exp, VolleyError error) {
                        SqLogUtil.e(TAG + "谷歌积分下单接口异常: " + exp);
                        // A transport failure wraps the VolleyError instead.
                        callback.onFail(SqPayError.httpReqError(
                                SqPayError.ERROR_HTTP_GPP_ORDER, error
                        ));
                    }
                });
    }

    /**
     * 谷歌积分商品下单回调
     */
    public interface GppOrderCallback {
        /**
         * 成功
         *
         * @param orderId 谷歌积分商品订单ID
         */
        void onSuccess(CombineOrderId orderId);

        /**
         * 失败
         *
         * @param error 异常
         */
        void onFail(SqPayError error);
    }
}
