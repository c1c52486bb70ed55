/*
 * Lazily creates one shared holder for the privacy popup style read from
 * privacy_popup_config.popup_style. The style starts at 1. parse keeps the current value when the
 * data or the nested object is missing, but a present object without the key resets it to 1.
 */
package com.cyrelia.common.data.bean;

import org.json.JSONObject;

/**
 * Description:隐私同意托管页面配置
 */
public class SqPrivacyConfigBean {

    // 弹窗样式
    private int popupStyle = 1;

    /**
     * Volatile so that the double-checked getInstance never hands out a partly built instance.
     */
    private static volatile SqPrivacyConfigBean sInstance;

    public static SqPrivacyConfigBean getInstance() {
        if (sInstance == null) {
            synchronized (SqPrivacyConfigBean.class) {
                if (sInstance == null) {
                    sInstance = new SqPrivacyConfigBean();
                }
            }
        }
        return sInstance;
    }

    private SqPrivacyConfigBean() {
    }


    public void parse(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject privacyPopupConfig = data.optJSONObject("privacy_popup_config");
        if (privacyPopupConfig == null) {
            return;
        }
        popupStyle = privacyPopupConfig.optInt("popup_style", 1);
    }

    public int getPopupStyle() {
        return popupStyle;
    }
}
