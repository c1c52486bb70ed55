/*
 * Sends POST requests to platform endpoints through SqRequest and maps the replies onto small
 * Gson-annotated beans: the age config, the user's recharge limit for a product, and the product
 * list for a pay way. Each method gives SqRequest the callback and the target bean class, so
 * results come back only through that callback.
 */
package com.cyrelia.iap;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.common.util.TypeUtil;
import com.cyrelia.iap.base.PayInfoModel;

import java.util.List;

public class SqIapHttpHelper {
    private static final String TAG = "【IAP Http】";

    public static void getAgeConfig(SqHttpCallback<AgeConfig> callback) {
        SqRequest.of(UrlSqPlatform.URL_CONFIG_AGE)
                .post(callback, AgeConfig.class);
    }


    public static void getUserRechargeLimit(@NonNull PayInfoModel payInfoModel, SqHttpCallback<RechargeLimit> callback){
        SqRequest.of(UrlSqPlatform.URL_USERFILES_RECHARGE)
                .addParam("product_id", payInfoModel.getProductId())
                .post(callback, RechargeLimit.class);
    }

    /**
     * The reply's product list, read from the pay_app_product_list key.
     */
    static class ProductListBean {
        @SerializedName("pay_app_product_list")
        List<ProductBean> products;
    }

    static class ProductBean {
        @SerializedName("pay_product_id")
        String payProductId; // pay侧配置的ID
        @SerializedName("game_product_id")
        String gameProductId; // 游戏侧配置的ID

        /**
         * An entry counts only when both IDs are non-empty; for example, a filled payProductId
         * with an empty gameProductId is invalid.
         */
        boolean isValid() {
            return !TextUtils.isEmpty(payProductId) && !TextUtils.isEmpty(gameProductId);// 都不为空才是有效的
        }
    }

    static class RechargeLimit {
        @SerializedName("age")
        int age;
        @SerializedName("is_bind")
        boolean isBind;
        @SerializedName("is_limit")
        boolean isLimit;
        @SerializedName("recharged_num")
        String rechargedNum;

        /**
         * The count arrives as a string and goes through TypeUtil.safeParseInteger with a default
         * of 0.
         */
        int getRechargedNum(){
            return TypeUtil.safeParseInteger(rechargedNum, 0);
        }
    }

    static class AgeConfig {
        @SerializedName("record_birth_url")
        String birthUrl;
        @SerializedName("record_check_url")
        String checkUrl;
        @SerializedName("record_finish_url")
        String finishUrl;

        @SerializedName("is_show")
        boolean isShowLimit;

        @SerializedName("recharge_limit_url")
        String limitUrl;

        @SerializedName("recharge_tips_url")
        String tipsUrl;
    }

    /**
     * payWay is sent as the pway parameter and selects which pay channel's products are returned.
     */
    static void getProductList(String payWay, SqHttpCallback<ProductListBean> callback) {
        SqRequest.of(UrlSqPlatform.URL_PAY_PRODUCT)
                .addParam("pway", payWay)
                .post(callback, ProductListBean.class);
    }
}
