/*
 * Builds the verify token for CombineOrderHttpHelper as a JSON string. The token holds the Play
 * purchase's original JSON under purchase_data and its signature under signature.
 */
package com.cyrelia.iap.google;

import android.content.Context;

import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.http.CombineOrderHttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌支付校验值: Play 返回的购买数据原文及其签名, 服务端据此校验购买,
 * 并从购买数据的 obfuscatedProfileId 找到订单号
 */
class GoogleVerifyBuilder implements CombineOrderHttpHelper.VerifyTokenBuilder {

    @Override
    public String buildVerifyToken(Context context, Iap.Purchase item) {
        // The raw object is cast to the billing library's Purchase. An item from any other channel
        // would fail here with a ClassCastException.
        com.android.billingclient.api.Purchase purchase =
                (com.android.billingclient.api.Purchase) item.sdkPurchaseObject();
        try {
            return new JSONObject()
                    .put("purchase_data", purchase.getOriginalJson())
                    .put("signature", purchase.getSignature())
                    .toString();
        } catch (JSONException e) {
            // A JSON failure returns an empty string instead of throwing, so the caller still gets
            // a token value.
            return "";
        }
    }
}
