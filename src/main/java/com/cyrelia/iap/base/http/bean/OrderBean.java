/*
 * Holds the order id, the game product price and the ps switches read from an order JSON reply;
 * ReportDataBuilder later copies its toggle flag and url into reports as inline_pay and
 * inline_pay_url.
 */
package com.cyrelia.iap.base.http.bean;

import com.cyrelia.common.util.JsonUtil;

import org.json.JSONObject;

public class OrderBean {
    private String mOrderId;
    private String mMoney;
    private String mCurrency;
    private boolean isToggle;
    private boolean isGpDisable;
    private String mOpenUrl;

    public String getMOrderId() {
        return mOrderId;
    }

    public String getMoney() {
        return mMoney;
    }

    public String getCurrency() {
        return mCurrency;
    }

    /**
     * The nested game_product and ps objects are read through JsonUtil helpers, so both flags fall
     * back to false when their key is absent; money and currency are kept as strings, not numbers.
     */
    public static OrderBean parse(JSONObject jsonObj) {
        OrderBean orderBean = new OrderBean();
        orderBean.mOrderId = jsonObj.optString("moid");
        JSONObject game_product = jsonObj.optJSONObject("game_product");
        orderBean.mMoney = JsonUtil.optString(game_product, "money");
        orderBean.mCurrency = JsonUtil.optString(game_product, "curreny");
        JSONObject ps = jsonObj.optJSONObject("ps");
        orderBean.isToggle = JsonUtil.optBoolean(ps, "toggle", false);
        orderBean.isGpDisable = JsonUtil.optBoolean(ps, "gp_disable", false);
        orderBean.mOpenUrl = JsonUtil.optString(ps, "url");
        return orderBean;
    }

    public String getUrl() {
        return mOpenUrl;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean isToggle() {
        return isToggle;
    }

    public Boolean isGpDisable() {
        return isGpDisable;
    }

    @Override
    public String toString() {
        // Builds a multi-line text with one field per line.
        return "{ " +
                " mOrderId=" + mOrderId + "\n" +
                "  mMoney=" + mMoney + "\n" +
                "  mCurrency=" + mCurrency + "\n" +
                "  isToggle=" + isToggle + "\n" +
                "  isGpDisable=" + isGpDisable + "\n" +
                "  mOpenUrl=" + mOpenUrl + "\n" +
                '}';
    }
}
