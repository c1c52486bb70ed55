/*
 * Consumes pending points purchases for the current role. For each purchase it checks the login
 * and the role's level, then loads the product details, creates a server order, caches the price
 * and order id, and passes on to the shared verify-and-consume step. Every failure ends in
 * callback.onFail with the purchase id, so the caller can tell which purchase stopped.
 */
package com.cyrelia.iap.google;

import com.android.billingclient.api.ProductDetails;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqGppConfigBean;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.IapConsumer;
import com.cyrelia.iap.base.IapCoordinator;
import com.cyrelia.iap.base.id.CombineOrderId;
import com.cyrelia.iap.base.report.PayReporter;

/**
 * Description: GPP商品查询通用消耗及发放流程
 */
class GppIapCoordinator extends IapCoordinator {

    /**
     * Sku suffix that marks points items; also used as the query key when points are checked.
     */
    final static String GPP_SUFFIX = "gpp";

    public GppIapCoordinator(IapCoordinator helper) {
        super(helper);
        // only gpp purchase
        setPurchaseFilter(purchase -> !purchase.sku().endsWith(GPP_SUFFIX));
    }

    /**
     * Login and role checks run again here, because the role may change between the query and this
     * purchase's turn.
     */
    @Override
    protected void consumeOnePurchase(IapContext iapCtx, Iap.Purchase purchase,
                                      IapConsumer.OnConsumeCallback callback) {
        SqLogUtil.d("【IAP Consume】消耗谷歌积分商品 " + purchase);
        if (UserInfoManager.getInstance().getCurrentUser() == null) {
            // 未登录
            SqLogUtil.w("【IAP Consume】未登录, 不能发放谷歌积分商品");
            callback.onFail(purchase.purchaseId(), new SqPayError(
                    SqPayError.ERROR_SDK_USER_ERROR, "not login"
            ));
            return;
        }
        RoleInfoBean role = UserInfoManager.getInstance().getCurrentRoleInfo();
        if (role == null || !canDeliveryTo(role)) {
            // 不能发放
            SqLogUtil.w("【IAP Consume】角色不符合发放条件, role=" + role);
            callback.onFail(purchase.purchaseId(), new SqPayError(
                    SqPayError.ERROR_SDK_USER_ERROR, "invalid role"
            ));
            return;
        }
        // 设置订单上下文信息
        iapCtx.setPurchase(purchase);
        // 先查询 SKU 详情
        mIapHelper.getProductDetail(purchase.sku(), new Iap.ProductDetailCallback() {
            @Override
            public void onSuccess(String thirdId, Iap.Product product) {
                if (purchase instanceof GoogleIap.GooglePurchase) {
                    // 为GooglePurchase, 设置product
                    GoogleIap.GooglePurchase googlePurchase = (GoogleIap.GooglePurchase) purchase;
                    // Attaches the billing ProductDetails to the purchase so GppSuccessDialog can
                    // later read its title; other purchase types skip this and show no name.
                    googlePurchase.setProduct((ProductDetails) product.sdkProductObject());
                }
                createGppOrder(iapCtx, role, purchase, product, callback);
            }

            @Override
            public void onFail(String thirdId, int code, String message) {
                SqLogUtil.e("【IAP Consume】谷歌积分商品查询商品详情失败: " + message);
                callback.onFail(purchase.purchaseId(), new SqPayError(
                        SqPayError.ERROR_THIRD_QUERY_DETAIL,
                        thirdId + " query detail error",
                        code,
                        message
                ));
            }
        });
    }

    /**
     * After the order succeeds, caches the product price under the order id and maps purchaseId to
     * the order id, then hands off to mIapConsumer for verification and consumption. An order
     * failure is reported and passed straight to the callback, so the purchase is not consumed.
     */
    private void createGppOrder(IapContext iapCtx, RoleInfoBean role, Iap.Purchase purchase,
                                Iap.Product product,
                                IapConsumer.OnConsumeCallback callback) {
        // 请求谷歌积分商品下单
        PayReporter.reportGppOrder(iapCtx, purchase);
        GppHttpHelper.createGppOrder(role, purchase, new GppHttpHelper.GppOrderCallback() {
            @Override
            public void onSuccess(CombineOrderId orderId) {
                SqLogUtil.d("【IAP Consume】谷歌积分商品下单成功: " + orderId + ", 校验补单");
                iapCtx.setCombineOrderId(orderId);
                // 缓存商品相关信息
                mIapCache.saveProductPrice(orderId, product);
                mIapCache.saveCombineOrderId(purchase.purchaseId(), orderId);
                // 校验发货
                PayReporter.reportGppOrderSuccess(iapCtx, orderId);
                mIapConsumer.verifyAndConsumeProduct(iapCtx, purchase, orderId, callback);
            }

            @Override
            public void onFail(SqPayError error) {
                SqLogUtil.e("【IAP Consume】谷歌积分商品下单失败: " + error);
                PayReporter.reportGppOrderFail(iapCtx, error.toString());
                callback.onFail(purchase.purchaseId(), error);
            }
        });
    }

    /**
     * A role qualifies only if it is non-null, the configured level is at least 0 and the role's
     * level reaches it. With config 10, a level 12 role passes and a level 9 role fails. Any
     * negative config level rejects every role.
     */
    static boolean canDeliveryTo(RoleInfoBean roleInfo) {
        final int configLevel = SqGppConfigBean.getInstance().getRoleLevel();
        return roleInfo != null
                && configLevel >= 0
                && roleInfo.getRoleLevel() >= configLevel;
    }
}
