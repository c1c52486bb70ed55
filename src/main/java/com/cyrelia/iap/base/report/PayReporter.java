/*
 * Turns each step of the payment flow into a named analytics event. Every method starts a
 * ReportDataBuilder, seeded from the IapContext when one is given, chains the step-specific fields
 * onto it, and passes the resulting map to the shared EventReporter. Later builder writes
 * overwrite earlier ones, so explicit arguments chained after the context win over the context's
 * own values for keys such as product_id and order_id. The product-detail events carry no context
 * and record only the pay type, product and outcome.
 */
package com.cyrelia.iap.base.report;

import com.cyrelia.common.report.EventReporter;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.PayInfoModel;
import com.cyrelia.iap.base.id.CombineOrderId;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayReporter {
    private PayReporter() { }

    public static void reportPayInvoke(IapContext iapCtx, PayInfoModel model) {
        report("pay_invoke", dataBuilder(iapCtx)
                .payInfo(model));
    }

    /**
     * channel_name is written before payInfo, and payInfo never writes that key, so the given
     * channel id survives.
     */
    public static void reportPayChannelInvoke(IapContext iapCtx, String channelId, PayInfoModel model) {
        report("pay_channel_invoke", dataBuilder(iapCtx)
                .put("channel_name", channelId)
                .payInfo(model));
    }

    public static void reportPaySuccess(IapContext iapCtx, PayInfoModel model) {
        report("pay_succ", dataBuilder(iapCtx)
                .payInfo(model));
    }

    public static void reportPayCancel(IapContext iapCtx, PayInfoModel model) {
        report("pay_cancel", dataBuilder(iapCtx)
                .payInfo(model));
    }

    public static void reportPayFail(IapContext iapCtx, PayInfoModel model, SqPayError error) {
        report("pay_fail", dataBuilder(iapCtx)
                .payInfo(model)
                .error(error));
    }

    /**
     * The given purchase is chained after the context, so its token, store order id, sku and
     * combined order id replace those taken from the context.
     */
    public static void reportPayThirdSuccess(IapContext iapCtx, Iap.Purchase purchase) {
        report("pay_third_succ", dataBuilder(iapCtx)
                .purchase(purchase));
    }

    public static void reportRepayStart(IapContext iapCtx, Iap.Purchase purchase) {
        report("repay_start", dataBuilder(iapCtx)
                .purchase(purchase));
    }

    /**
     * The shipped flag is stored as the string "true" or "false".
     */
    public static void reportRepaySuccess(IapContext iapCtx, Iap.Purchase purchase, boolean shipped) {
        report("repay_succ", dataBuilder(iapCtx)
                .purchase(purchase)
                .put("shipped", shipped));
    }

    public static void reportRepayFail(IapContext iapCtx, Iap.Purchase purchase, SqPayError error) {
        report("repay_fail", dataBuilder(iapCtx)
                .purchase(purchase)
                .error(error));
    }

    /**
     * purchases is written as the list's toString text and need_handle_size carries shippedCnt;
     * timing is stored as given.
     */
    public static void reportQueryPurchaseNotEmpty(IapContext iapCtx, List<Iap.Purchase> purchases, int shippedCnt, String timing) {
        report("order_query_purchase_not_empty", dataBuilder(iapCtx)
                .put("purchases", purchases.toString())
                .put("need_handle_size", shippedCnt)
                .timing(timing));
    }

    public static void reportQueryPurchaseFail(IapContext iapCtx, SqPayError error) {
        report("order_query_purchase_fail", dataBuilder(iapCtx)
                .error(error));
    }

    public static void report37FindOrder(IapContext iapCtx, Iap.Purchase purchase) {
        report("order_find_order", dataBuilder(iapCtx)
                .purchase(purchase));
    }

    public static void report37FindOrderSuccess(IapContext iapCtx, Iap.Purchase purchase, CombineOrderId uuid) {
        report("order_find_order_succ", dataBuilder(iapCtx)
                .purchase(purchase)
                .combineOrderId(uuid));
    }

    public static void report37FindOrderFail(IapContext iapCtx, Iap.Purchase purchase, SqPayError error) {
        report("order_find_order_fail", dataBuilder(iapCtx)
                .purchase(purchase)
                .error(error));
    }

    public static void report37Verify(IapContext iapCtx, Iap.Purchase purchase, CombineOrderId uuid) {
        report("order_verify", dataBuilder(iapCtx)
                .purchase(purchase)
                .combineOrderId(uuid));
    }

    /**
     * The explicit uuid is chained after purchase, so it replaces the purchase's combined order id
     * under order_id.
     */
    public static void report37VerifySuccess(IapContext iapCtx, Iap.Purchase purchase, CombineOrderId uuid, boolean shipped) {
        report("order_verify_succ", dataBuilder(iapCtx)
                .purchase(purchase)
                .combineOrderId(uuid)
                .put("shipped", shipped));
    }

    public static void report37VerifyFail(IapContext iapCtx, Iap.Purchase purchase, CombineOrderId uuid, SqPayError error) {
        report("order_verify_fail", dataBuilder(iapCtx)
                .purchase(purchase)
                .combineOrderId(uuid)
                .error(error));
    }

    public static void reportSdkConsume(IapContext iapCtx, Iap.Purchase purchase) {
        report("order_consume", dataBuilder(iapCtx)
                .purchase(purchase));
    }

    public static void reportSdkConsumeSuccess(IapContext iapCtx, Iap.Purchase purchase) {
        report("order_consume_succ", dataBuilder(iapCtx)
                .purchase(purchase));
    }

    public static void reportSdkConsumeFail(IapContext iapCtx, Iap.Purchase purchase, SqPayError error) {
        report("order_consume_fail", dataBuilder(iapCtx)
                .purchase(purchase)
                .error(error));
    }

    /**
     * dataBuilder(null) adds nothing, so only product_id and pay_method are sent.
     */
    public static void reportQueryDetail(PayType payType, String productId) {
        report("order_query_sku_detail", dataBuilder(null)
                .productId(productId)
                .payType(payType));
    }

    /**
     * product writes product_id from the sku, then the explicit productId overwrites it and a
     * warning is logged when the two differ; ext_data holds the product's full text form.
     */
    public static void reportQueryDetailSuccess(PayType payType, String productId, Iap.Product product) {
        ReportDataBuilder dataBuilder = dataBuilder(null)
                .product(product)
                .productId(productId)
                .payType(payType);
        if (product != null) dataBuilder.ext(product.toString());
        report("order_query_sku_detail_succ", dataBuilder);
    }

    /**
     * Sends one event for the whole list, with a JSON array of sku, price and currency per product
     * in ext_data; a null list sends the event with only pay_method.
     */
    public static void reportQueryDetailSuccess(PayType payType, List<Iap.Product> products) {
        ReportDataBuilder dataBuilder = dataBuilder(null)
                .payType(payType);
        if (products != null) {
            JSONArray jsArr = new JSONArray();
            for (Iap.Product product : products) {
                JSONObject jsObj = new JSONObject();
                // A product whose fields cannot be put into JSON is left out of the array rather
                // than failing the report.
                try {
                    jsObj.put("sku", product.sku());
                    jsObj.put("price", product.price());
                    jsObj.put("currency", product.currency());
                    jsArr.put(jsObj);
                } catch (JSONException ignored) {}
            }
            dataBuilder.ext(jsArr.toString());
        }
        report("order_query_sku_detail_succ", dataBuilder);
    }

    public static void reportQueryDetailFail(PayType payType, String productId, String reason) {
        report("order_query_sku_detail_fail", dataBuilder(null)
                .payType(payType)
                .productId(productId)
                .error(reason));
    }

    public static void reportChoosePayShow(IapContext iapCtx, PayInfoModel model) {
        report("pay_choose_show", dataBuilder(iapCtx)
                .payInfo(model));
    }

    /**
     * payType.desc is read directly, so the pay type must not be null here.
     */
    public static void reportChoosePay(IapContext iapCtx, PayInfoModel model, PayType payType) {
        report("pay_choose", dataBuilder(iapCtx)
                .payInfo(model)
                .put("choose", payType.desc));
    }

    /**
     * Sends the same pay_choose event type as reportChoosePay and differs from it only by having
     * no choose field.
     */
    public static void reportChoosePayCancel(IapContext iapCtx, PayInfoModel model) {
        report("pay_choose", dataBuilder(iapCtx)
                .payInfo(model));
    }

    /**
     * Timing is the only field added beyond the context; the success and fail events that follow
     * carry the context alone.
     */
    public static void reportQueryGpp(IapContext iapCtx, String timing) {
        report("gpp_query_consume", dataBuilder(iapCtx)
                .timing(timing));
    }

    public static void reportQueryGppSuccess(IapContext iapCtx) {
        report("gpp_query_consume_succ", dataBuilder(iapCtx));
    }

    public static void reportQueryGppFail(IapContext iapCtx) {
        report("gpp_query_consume_fail", dataBuilder(iapCtx));
    }

    public static void reportGppOrder(IapContext iapCtx, Iap.Purchase purchase) {
        report("gpp_order_api", dataBuilder(iapCtx)
                .purchase(purchase));
    }

    public static void reportGppOrderSuccess(IapContext iapCtx, CombineOrderId uuid) {
        report("gpp_order_api_succ", dataBuilder(iapCtx)
                .combineOrderId(uuid));
    }

    public static void reportGppOrderFail(IapContext iapCtx, String reason) {
        report("gpp_order_api_fail", dataBuilder(iapCtx)
                .error(reason));
    }

    /**
     * Starting from a bare builder is the same as dataBuilder(null), since iapCtx returns at once
     * on null.
     */
    public static void reportPurchaseSpecialState(PayType payType, String ext) {
        report("order_state_unspecified", new ReportDataBuilder()
                .payType(payType)
                .ext(ext));
    }

    protected static ReportDataBuilder dataBuilder(IapContext iapCtx) {
        return new ReportDataBuilder().iapCtx(iapCtx);
    }

    /**
     * The free-text reason goes into ext_data with no context, pay type or other fields.
     */
    public static void report(String eventType, String reason) {
        report(eventType, new ReportDataBuilder().ext(reason));
    }

    private static void report(String eventType, ReportDataBuilder dataBuilder) {
        EventReporter.getInstance().report(eventType, dataBuilder.map);
    }
}
