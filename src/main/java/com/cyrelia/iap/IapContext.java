/*
 * Holds the state of one in-app purchase call. It keeps the start action given at construction and
 * a random session id, plus the pay info, order, combined order id, product, purchase and pay type
 * that are set as the flow goes on. Each of the five duplicate-checked setters replaces the stored
 * value but logs a warning when a different value was already there. Getters return the last value
 * set, or null before any set, except pay type, which starts as UNKNOWN.
 */
package com.cyrelia.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.PayInfoModel;
import com.cyrelia.iap.base.http.bean.OrderBean;
import com.cyrelia.iap.base.id.CombineOrderId;

import java.util.UUID;

public class IapContext {
    private static final String TAG = "【IAP Ctx】";

    /**
     * Labels for where the combined order id came from, stored through setCombineOrderIdFrom.
     */
    public interface CombineOrderIdFrom {
        String FIND_API = "find_api";
        String CONFIRM = "confirm";
        String CACHE = "cache";
        String THIRD_SDK = "third_sdk";
    }

    /**
     * Values passed as startAction to the constructor to name what began this context.
     */
    public interface StartAction {
        String PRODUCTS = "products";
        String CHECK = "check";
        String PAY = "pay";
        String GPP = "gpp";
    }

    // 本次调用中感兴趣的参数，在有效范围内有且一般只有同一个值，重复设置时告警

    @Nullable
    private PayInfoModel mPayInfo;
    @Nullable
    private OrderBean mOrderBean;
    @Nullable
    private CombineOrderId mCombineOrderId;
    @Nullable
    private String mCombineOrderIdFrom;
    @Nullable
    private Iap.Product mProduct;
    @Nullable
    private Iap.Purchase mPurchase;
    @Nullable
    private PayType mPayType = PayType.UNKNOWN;

    /**
     * Generated once per instance, so every reader of the same context sees the same session.
     */
    private final String mSession = UUID.randomUUID().toString();
    private final String mAction;

    public IapContext(@NonNull String startAction) {
        mAction = startAction;
    }

    public void setPayType(@NonNull PayType payType) {
        mPayType = payType;
    }

    public void setPayInfo(@NonNull PayInfoModel payInfo) {
        // PayInfo and OrderBean are compared by reference, so passing an equal but distinct object
        // still warns.
        if (mPayInfo != null && mPayInfo != payInfo) {
            SqLogUtil.w(TAG + "重复设置PayInfo");
        }
        mPayInfo = payInfo;
    }

    public void setOrderBean(@NonNull OrderBean orderBean) {
        if (mOrderBean != null && mOrderBean != orderBean) {
            SqLogUtil.w(TAG + "重复设置OrderBean");
        }
        mOrderBean = orderBean;
    }

    public void setCombineOrderId(@NonNull CombineOrderId combineOrderId) {
        // Compared by value, so setting an equal id again in a new object does not warn.
        if (mCombineOrderId != null
                && !mCombineOrderId.value.equals(combineOrderId.value)) {
            SqLogUtil.w(TAG + "重复设置CombineOrderId");
        }
        mCombineOrderId = combineOrderId;
    }

    public void setProduct(@NonNull Iap.Product product) {
        // Product is compared by sku and Purchase by purchaseId, so a new object with the same key
        // replaces the old one silently.
        if (mProduct != null
                && !mProduct.sku().equals(product.sku())) {
            SqLogUtil.w(TAG + "重复设置Product");
        }
        mProduct = product;
    }

    public void setPurchase(@NonNull Iap.Purchase purchase) {
        if (mPurchase != null
                && !mPurchase.purchaseId().equals(purchase.purchaseId())) {
            SqLogUtil.w(TAG + "重复设置Purchase");
        }
        mPurchase = purchase;
    }

    @Nullable
    public PayInfoModel getPayInfo() {
        return mPayInfo;
    }

    @Nullable
    public OrderBean getOrderBean() {
        return mOrderBean;
    }

    @Nullable
    public CombineOrderId getCombineOrderId() {
        return mCombineOrderId;
    }

    @Nullable
    public Iap.Purchase getPurchase() {
        return mPurchase;
    }

    @Nullable
    public PayType getPayType() {
        return mPayType;
    }

    @Nullable
    public Iap.Product getProduct() {
        return mProduct;
    }

    @NonNull
    public String getAction() {
        return mAction;
    }

    @NonNull
    public String getSession() {
        return mSession;
    }

    @Nullable
    public String getCombineOrderIdFrom() {
        return mCombineOrderIdFrom;
    }

    /**
     * Unlike the other setters, this overwrites without any duplicate warning.
     */
    public void setCombineOrderIdFrom(@NonNull String from) {
        mCombineOrderIdFrom = from;
    }
}
