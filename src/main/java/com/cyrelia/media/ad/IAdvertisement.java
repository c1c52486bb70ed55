package com.cyrelia.media.ad;

import android.app.Activity;

/**
 * Plugin contract for rewarded ads. SqAdvertisement looks it up under the name "admob".
 */
public interface IAdvertisement {

    String TAG = "【Ad】";

    /**
     * SqAdvertisement clears its showing flag only when one of these methods, or onCancel, is
     * called.
     */
    interface Callback {

        /**
         * 成功 回调
         * @param plugin 插件名
         * @param advertisementId 广告 id
         */
        void onSuccess(String plugin, String advertisementId);
        /**
         * 失败 回调
         * @param plugin 插件名
         * @param code 错误码
         * @param error 错误原因
         */
        void onError(String plugin, int code, String error);
    }

    /**
     * Adds cancellation as a third outcome. SqAdvertisement reloads an ad after any of the three.
     */
    interface ShowCallback extends Callback {
        /**
         * 取消, 会加载下一次广告, 通知外部可以尝试再次展示
         * @param plugin 插件名
         */
        void onCancel(String plugin);
    }

    /**
     * Init.
     *
     * @param activity the activity
     * @param cb       the initialize callback
     */
    void init(Activity activity, Callback cb);

    /**
     * 获取插件名称
     * @return plugin name.
     */
    String getName();

    /**
     * 加载激励广告
     *
     * @param activity the activity
     */
    void loadRewardedAd(Activity activity);

    /**
     * 展示广告
     * @param activity the activity
     * @param cb       展示回调
     */
    void showRewardedAd(Activity activity, ShowCallback cb);

}
