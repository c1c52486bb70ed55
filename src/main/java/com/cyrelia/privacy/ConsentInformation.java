/*
 * Describes a user's privacy consent as an overall status taken from the ConsentStatus codes, plus
 * a per-item map of accepted terms; checkUserConsent asks about a single key of that map.
 */
package com.cyrelia.privacy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * 用户隐私授权信息
 */
public interface ConsentInformation {

    /**
     * Source-only annotation that marks int values as one of the five status codes below. It
     * guides tools and lint but is not checked at run time, so any int can still be passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ConsentStatus {
        /**
         * 未知(未请求过用户隐私授权)
         */
        int UNKNOWN = 0;

        /**
         * 用户在不需要隐私授权的地区(无用户同意表单要求)
         */
        int NOT_REQUIRED = 1;

        /**
         * 用户需要授权，但未授权(获取授权失败或获取了其它用户授权表单)
         */
        int REQUIRED = 2;

        /**
         * 用户已授权
         */
        int OBTAINED = 3;

        /**
         * 请求隐私授权时，用户选择拒绝授权
         */
        int DENIED = 4;
    }

    /**
     * 获取当前隐私授权状态
     */
    @ConsentStatus
    int getConsentStatus();

    /**
     * 返回用户对各项隐私条款的授权结果
     *
     * @return key是具体的授权内容列表，value为授权结果(true：接受&授权；false：未接受)
     */
    Map<String, Boolean> getUserConsentMap();

    /**
     * 检查某个具体的授权内容是否已授权
     *
     * @param key 授权内容的key
     */
    boolean checkUserConsent(String key);
}
