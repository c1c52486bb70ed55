/*
 * Wraps the IAdvertisement plugin that PluginManager returns under "admob" in one lazily created
 * instance. init must succeed before showRewardedAd reaches the plugin, and two flags shared by
 * both methods track readiness and a show in progress. A new rewarded ad is loaded after init
 * succeeds and after every show outcome. Without a plugin, both methods report AdError.NOT_SUPPORT
 * with plugin name "NULL".
 */
package com.cyrelia.media.ad;

import android.app.Activity;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.plugin.PluginManager;

public class SqAdvertisement {

    private static final String TAG = IAdvertisement.TAG;

    private static SqAdvertisement sInstance;
    public static SqAdvertisement getInstance() {
        if (sInstance == null) {
            synchronized(SqAdvertisement.class) {
                if (sInstance == null) {
                    sInstance = new SqAdvertisement();
                }
            }
        }
        return sInstance;
    }

    /**
     * Field initializers run before this body, so mAd already holds the lookup result here; a null
     * only logs a warning.
     */
    private SqAdvertisement() {
        if (mAd == null) {
            SqLogUtil.w(TAG + "缺少谷歌广告插件, 不支持谷歌广告");
        }
    }
    private final IAdvertisement mAd = PluginManager.getInstance()
            .getPlugin(IAdvertisement.class, "admob");

    /**
     * 广告是否已初始化
     */
    private boolean mInit;

    /**
     * 广告是否在展示中
     */
    private boolean mShowing;

    public void init(Activity activity, IAdvertisement.Callback callback) {
        if (mAd == null) {
            SqLogUtil.e(TAG + "不支持广告功能");
            if (callback != null) {
                callback.onError("NULL", AdError.NOT_SUPPORT, "不支持");
            }
            return;
        }

        // After a successful init this returns without calling the callback; mInit changes only in
        // the plugin callback, so a call while an earlier init is pending reaches the plugin
        // again.
        if (mInit) {
            return;
        }

        mAd.init(activity, new IAdvertisement.Callback() {
            @Override
            public void onSuccess(String plugin, String advertisementId) {
                // Set before the caller is notified, so the caller's onSuccess can call
                // showRewardedAd at once without hitting NOT_INIT.
                mInit = true;
                if (callback != null) {
                    callback.onSuccess(plugin, advertisementId);
                }

                // 预加载广告
                mAd.loadRewardedAd(activity);
            }

            @Override
            public void onError(String plugin, int code, String error) {
                // Clearing the flag on failure lets a later init call try the plugin again.
                mInit = false;
                if (callback != null) {
                    callback.onError(plugin, code, error);
                }
            }
        });
    }

    public void showRewardedAd(Activity activity, IAdvertisement.ShowCallback callback) {

        if (mAd == null) {
            SqLogUtil.e(TAG + "不支持广告功能");
            if (callback != null) {
                callback.onError("NULL", AdError.NOT_SUPPORT, "不支持");
            }
            return;
        }

        if (!mInit) {
            SqLogUtil.e(TAG + "未初始化完成");
            if (callback != null) {
                callback.onError(mAd.getName(), AdError.NOT_INIT, "未初始化");
            }
            return;
        }
        if (mShowing) {
            SqLogUtil.e(TAG + "正在展示广告, 不要重复调用");
            if (callback != null) {
                callback.onError(mAd.getName(), AdError.DUPLICATE_SHOW, "正在展示广告");
            }
            return;
        }
        // Marked before handing off to the plugin, so a call arriving before any outcome callback
        // gets DUPLICATE_SHOW.
        mShowing = true;

        mAd.showRewardedAd(activity, new IAdvertisement.ShowCallback() {
            @Override
            public void onCancel(String plugin) {
                // Each of the three outcomes clears mShowing before forwarding, so the caller may
                // show again from its own callback, then loads a fresh ad with the same activity.
                mShowing = false;
                if (callback != null) {
                    callback.onCancel(plugin);
                }
                SqLogUtil.d(TAG + plugin + "广告展示取消, 重新预加载广告");
                // 预加载广告
                mAd.loadRewardedAd(activity);
            }

            @Override
            public void onSuccess(String plugin, String advertisementId) {
                mShowing = false;
                if (callback != null) {
                    callback.onSuccess(plugin, advertisementId);
                }
                SqLogUtil.d(TAG + advertisementId + "广告展示成功, 重新预加载广告");
                // 预加载广告
                mAd.loadRewardedAd(activity);
            }

            @Override
            public void onError(String plugin, int code, String error) {
                mShowing = false;
                if (callback != null) {
                    callback.onError(plugin, code, error);
                }
                SqLogUtil.d(TAG + plugin + "广告展示失败, 重新预加载广告");
                // 预加载广告
                mAd.loadRewardedAd(activity);
            }
        });

    }

}
