/*
 * Chooses which IPrivacy implementation handles user consent and passes consent requests to it.
 * init reads the required popup style from config, takes the first plugin whose
 * isConsentFormAvailable accepts that style, and falls back to DefaultPrivacy if none does. The
 * chosen implementation gets mUpdater registered, so consent changes reach SdkPrivacy.
 * requestConsent needs init to have run first; before that, it reports a denial.
 */
package com.cyrelia.sqchannel.privacy;

import android.app.Activity;
import android.os.Bundle;

import com.sq.tool.logger.SQLog;
import com.cyrelia.common.data.bean.SqPrivacyConfigBean;
import com.cyrelia.common.privacy.SdkPrivacy;
import com.cyrelia.plugin.PluginManager;
import com.cyrelia.privacy.ConsentInformation;
import com.cyrelia.privacy.IPrivacy;
import com.privoza.official.function.init.business.DefaultPrivacy;

/**
 * <p> 酷云隐私管理类, 用于管理隐私接口. </p>
 *
 * <p> 支持外部插件的隐私SDK功能, 如果没有可用的插件, 则使用默认的隐私协议. </p>
 */
public class SqPrivacyManager {
    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * partly constructed instance.
     */
    private static volatile SqPrivacyManager sInstance;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two racing threads from each creating one.
     */
    public static SqPrivacyManager getInstance() {
        if (sInstance == null) {
            synchronized (SqPrivacyManager.class) {
                if (sInstance == null) {
                    sInstance = new SqPrivacyManager();
                }
            }
        }
        return sInstance;
    }

    //region 私有成员变量
    /**
     * 隐私接口
     */
    private IPrivacy mPrivacy;
    /**
     * 协议内容更新监听
     */
    private final IPrivacy.OnConsentUpdateListener mUpdater = new IPrivacy.OnConsentUpdateListener() {

        // The chosen IPrivacy calls this when the user's choices change. It copies the per-item
        // consent map into SdkPrivacy.
        @Override
        public void onConsentUpdate(ConsentInformation information) {
            // 根据用户勾选更新用户的协议
            SdkPrivacy.getInstance().setUserConsent(information.getUserConsentMap());
        }
    };
    //endregion

    //region 构造方法
    private SqPrivacyManager() {
    }
    //endregion

    //region 方法
    public void init() {
        // 需要的协议类型
        int style = SqPrivacyConfigBean.getInstance().getPopupStyle();
        SQLog.d("用户协议类型: " + style);
        // 优先使用外部插件
        IPrivacy privacy = null;
        // Plugin order sets priority: the first one that accepts the style wins, and the break
        // means later plugins are never asked.
        for (IPrivacy item : PluginManager.getInstance().getPlugins(IPrivacy.class)) {
            if (item.isConsentFormAvailable(style)) {
                privacy = item;
                SQLog.i("使用插件的用户协议: " + item.getClass().getSimpleName());
                break;
            }
        }
        if (privacy == null) {
            // 没有插件, 则使用默认的
            privacy = new DefaultPrivacy();
            SQLog.i("使用默认的用户协议");
        }
        // The listener is registered on whichever implementation was picked, plugin or default, so
        // updates from either reach SdkPrivacy.
        privacy.registerConsentUpdateListener(null, mUpdater);
        mPrivacy = privacy;
    }

    public void requestConsent(Activity activity, Bundle config, IPrivacy.OnConsentListener listener) {
        // The field is read once, so the null check and the call below use the same object.
        IPrivacy privacy = mPrivacy;
        if (privacy == null) {
            SQLog.e("用户协议未初始化");
            // Before init, the caller still gets a result, a denial. listener must be non-null
            // here.
            listener.onDenied();
            return;
        }
        privacy.requestConsent(activity, config, listener);
    }
    //endregion
}
