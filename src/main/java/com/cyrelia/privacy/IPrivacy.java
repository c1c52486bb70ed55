package com.cyrelia.privacy;

import android.app.Activity;
import android.os.Bundle;

/**
 * 隐私协议相关入口
 */
public interface IPrivacy {

    /**
     * 是否显示隐私表单(GDPR)
     *
     * @return true：是，false：否
     */
    boolean isConsentFormAvailable(int reqTime);

    /**
     * 请求用户授权
     *
     * @param activity 展示用户同意UI的上下文
     * @param param    请求时的静态参数
     * @param listener 请求授权监听器
     */
    void requestConsent(Activity activity, Bundle param, OnConsentListener listener);

    /**
     * 注册授权信息更新监听器
     *
     * @param param    监听器相关静态参数
     * @param listener 监听器
     */
    void registerConsentUpdateListener(Bundle param, OnConsentUpdateListener listener);

    /**
     * 获取授权信息
     */
    ConsentInformation getConsentInformation(Activity activity);

    /**
     * 用户隐私授权结果回调
     */
    interface OnConsentListener {

        /**
         * 用户已同意隐私协议
         *
         * @param consentInformation 授权具体数据信息
         */
        void onConsented(ConsentInformation consentInformation);

        /**
         * 用户拒绝
         */
        void onDenied();
    }

    /**
     * 隐私授权更新监听器
     */
    interface OnConsentUpdateListener {

        /**
         * 数据更新回调
         *
         * @param consentInformation 更新结果
         */
        void onConsentUpdate(ConsentInformation consentInformation);
    }
}
