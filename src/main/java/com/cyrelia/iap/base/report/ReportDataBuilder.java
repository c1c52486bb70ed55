/*
 * Collects report fields into a string-valued map through chained calls, each pulling known fields
 * out of a pay object such as PayInfoModel, IapContext, Iap.Product, Iap.Purchase, CombineOrderId
 * or SqPayError. Every write goes through put, which drops null or empty values and lets the last
 * write to a key win. The order in which callers chain these methods therefore decides which
 * source supplies shared keys such as product_id and order_id.
 */
package com.cyrelia.iap.base.report;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.PayInfoModel;
import com.cyrelia.iap.base.http.bean.OrderBean;
import com.cyrelia.iap.base.id.CombineOrderId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ReportDataBuilder {

    /**
     * PayReporter hands this map straight to EventReporter, and every value stored in it is a
     * string.
     */
    public final Map<String, Object> map = new HashMap<>();

    ReportDataBuilder payInfo(PayInfoModel model) {
        if (model != null) {
            put("order_amount", model.getMoney());
            put("order_currency", model.getCurrencyName());
            put("cp_order_id", model.getOrderId());
            productId(model.getProductId());
            put("product_name", model.getProductName());
            put("role_id", model.getRoleId());
            put("role_name", model.getRoleName());
            put("server_id", model.getServerId());
            put("server_name", model.getServerName());
            put("create_time", model.getTime());
            put("cp_extend", model.getExtend());
        }
        return this;
    }

    /**
     * Order matters here: product writes product_id from its sku, purchase then replaces it with
     * the purchase sku, and the context's own combined order id, written after purchase, replaces
     * any order_id the purchase supplied.
     */
    ReportDataBuilder iapCtx(IapContext iapCtx) {
        if (iapCtx == null) return this;
        product(iapCtx.getProduct());
        purchase(iapCtx.getPurchase());
        combineOrderId(iapCtx.getCombineOrderId());
        payType(iapCtx.getPayType());
        put("iap_session", iapCtx.getSession());
        if (iapCtx.getCombineOrderIdFrom() != null)
            put("uuid_from", iapCtx.getCombineOrderIdFrom());
        OrderBean orderBean = iapCtx.getOrderBean();
        if (orderBean != null) {
            put("inline_pay", orderBean.isToggle());
            put("inline_pay_url", orderBean.getUrl());
        }
        return this;
    }

    ReportDataBuilder product(Iap.Product product) {
        if (product != null) {
            put("pay_amount", product.price());
            put("pay_currency", product.currency());
            productId(product.sku());
        }
        return this;
    }

    ReportDataBuilder purchase(Iap.Purchase purchase) {
        if (purchase != null) {
            put("store_token", purchase.purchaseId().value);
            put("store_order_id", purchase.orderId());
            productId(purchase.sku());
            combineOrderId(purchase.combineOrderId());
        }
        return this;
    }

    ReportDataBuilder combineOrderId(CombineOrderId uuid) {
        if (uuid != null) {
            put("order_id", uuid.value);
        }
        return this;
    }

    ReportDataBuilder error(String reason) {
        if (!TextUtils.isEmpty(reason))
            put("reason_fail", reason);
        return this;
    }

    ReportDataBuilder error(SqPayError error) {
        if (error != null) {
            put("err_code", error.code);
            put("sub_err_code", error.originCode);
            put("sub_err_msg", error.originMsg);
            put("reason_fail", error.toString());
        }
        return this;
    }

    /**
     * Unlike the other setters this writes even for a null type, since getPayMethod turns null
     * into "0".
     */
    ReportDataBuilder payType(PayType payType) {
        return put("pay_method", getPayMethod(payType));
    }

    ReportDataBuilder timing(String timing) {
        return put("timing", timing);
    }

    ReportDataBuilder productId(String productId) {
        return put("product_id", productId);
    }

    ReportDataBuilder ext(String ext) {
        return put("ext_data", ext);
    }

    /**
     * Values are stored through toString, so put("shipped", true) stores "true". A null value, an
     * empty key or an empty string is skipped and leaves any earlier value in place, while a
     * changed value for an existing key overwrites it after a warning log; exceptions from
     * toString are swallowed.
     */
    ReportDataBuilder put(String key, Object value) {
        if (value != null && !TextUtils.isEmpty(key))
            try {
                String valueStr = value.toString();
                if (TextUtils.isEmpty(valueStr)) {
                    return this;
                }
                if (map.containsKey(key) && !valueStr.equals(map.get(key))) {
                    SqLogUtil.w("【IAP Report】覆盖上报参数" + key + ", " + map.get(key) + " ==> " + valueStr);
                }
                map.put(key, valueStr);
            } catch (Exception ignore) {
            }
        return this;
    }

    @Override
    public String toString() {
        return new JSONObject(map).toString();
    }

    private static String getPayMethod(PayType payType) {
        if (PayType.INLINE.equals(payType)) {
            return "Web";
        }
        return payType != null ? payType.capitalize() : "0";
    }
}
