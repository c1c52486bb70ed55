/*
 * Lazily creates one shared holder for the touch-report switch read from touch_config.enable. Null
 * data or a missing touch_config keeps the current value, while a present object without enable
 * sets it to false.
 */
package com.cyrelia.common.data.bean;

import org.json.JSONObject;

/**
 * Description:	是否开启触点上报配置
 */
public class SqTouchConfigBean {
    //true：开启触点上报  false：关闭触点上报
    private boolean mIsTouch = false;
    /**
     * Volatile so that the double-checked getInstance never hands out a partly built instance.
     */
    private static volatile SqTouchConfigBean sInstance;

    public static SqTouchConfigBean getInstance() {
        if (sInstance == null) {
            synchronized (SqTouchConfigBean.class) {
                if (sInstance == null) {
                    sInstance = new SqTouchConfigBean();
                }
            }
        }
        return sInstance;
    }

    public void parseTouchConfig(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject touchConfig = data.optJSONObject("touch_config");
        if (touchConfig == null) {
            return;
        }

        mIsTouch = touchConfig.optBoolean("enable", false);
    }

    public boolean isTouch() {
        return mIsTouch;
    }
}
