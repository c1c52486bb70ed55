/*
 * Turns a server JSON reply into a record of the confirmed combined order and its channel-side
 * product, price, currency and pay payload, and lets callers check it before use.
 */
package com.cyrelia.iap.base.http.bean;

import android.text.TextUtils;

import com.cyrelia.iap.base.id.CombineOrderId;

import org.json.JSONObject;

public class ConfirmedOrderBean {

	private CombineOrderId mUUID;
	private String mChannelProductId;
	private double mChannelMoney;
	private String mChannelCurrency;
	private JSONObject mChannelPayInfo;

	private ConfirmedOrderBean() {
	}

	/**
	 * Missing keys never throw here: absent strings become "", absent money becomes -1 and absent
	 * pay_channel_rsp becomes null, so gaps only show up through isValid.
	 */
	public static ConfirmedOrderBean parse(JSONObject jsObj) {
		ConfirmedOrderBean orderBean = new ConfirmedOrderBean();
		orderBean.mUUID = new CombineOrderId(jsObj.optString("uuid", ""));
		orderBean.mChannelProductId = jsObj.optString("pay_channel_product_id");
		orderBean.mChannelMoney = jsObj.optDouble("pay_channel_product_money", -1);
		orderBean.mChannelCurrency = jsObj.optString("pay_channel_product_currency");
		orderBean.mChannelPayInfo = jsObj.optJSONObject("pay_channel_rsp");
		return orderBean;
	}

	public CombineOrderId getCombineOrderId() {
		return mUUID;
	}

	public String getChannelProductId() {
		return mChannelProductId;
	}

	public double getChannelMoney() {
		return mChannelMoney;
	}

	public String getChannelCurrency() {
		return mChannelCurrency;
	}

	public JSONObject getChannelPayInfo() {
		return mChannelPayInfo;
	}

	/**
	 * Currency and pay info are not checked; for example uuid "a1", product id "p1" and money 0
	 * give false, because money must be above zero.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(mUUID.value) && mChannelMoney > 0 && !TextUtils.isEmpty(mChannelProductId);
	}
}
