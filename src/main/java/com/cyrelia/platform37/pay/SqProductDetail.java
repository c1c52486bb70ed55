/*
 * Immutable description of a store product, holding its price as a number, a currency code and a
 * display string. toUnityJson turns it into a JSON string, and toString returns that same JSON.
 */
package com.cyrelia.platform37.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class SqProductDetail {
    public final String productId;
    public final String name;
    public final String desc;
    // 价格数值
    public final String price;
    // 货币code, 如 USD
    public final String currency;
    // 价格字符串, 如 $0.99
    public final String priceStr;

    public SqProductDetail(String productId, String name, String desc, String price, String currency, String priceStr) {
        this.productId = productId;
        this.name = name;
        this.desc = desc;
        this.price = price;
        this.currency = currency;
        this.priceStr = priceStr;
    }

    /**
     * JSON keys differ from the field names: name becomes productName and desc becomes
     * productDescription. org.json removes a key whose value is null, so null fields are simply
     * absent. A JSONException is swallowed, which keeps only the keys put before it.
     */
    public String toUnityJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("productId", productId);
            obj.put("productName", name);
            obj.put("productDescription", desc);
            // 数字货币价格
            obj.put("priceNumber", price);
            obj.put("currency", currency);
            // 金额展示文案
            obj.put("price", priceStr);
        } catch (JSONException ignore) {
        }
        return obj.toString();
    }

    @Override
    public String toString() {
        return toUnityJson();
    }
}
