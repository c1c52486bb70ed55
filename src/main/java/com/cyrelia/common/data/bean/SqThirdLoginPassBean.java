/*
 * Lazily creates one shared holder for the login types allowed to skip login. parse fills the list
 * only when enable is true and the type array is non-empty, and it drops strings that
 * LoginType.get maps to UNKNOWN. isEnable checks membership.
 */
package com.cyrelia.common.data.bean;

import com.cyrelia.common.base.LoginType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:第三方登录免登录配置
 */
public class SqThirdLoginPassBean {

    /**
     * Stays null until a parse gets past its checks, so isEnable is false for every type until
     * then. Each such parse replaces the list with a new one.
     */
    private List<LoginType> values;

    public static SqThirdLoginPassBean getInstance() {
        if (sInstance == null) {
            synchronized (SqThirdLoginPassBean.class) {
                if (sInstance == null) {
                    sInstance = new SqThirdLoginPassBean();
                }
            }
        }
        return sInstance;
    }

    private static volatile SqThirdLoginPassBean sInstance;

    private SqThirdLoginPassBean() {
    }

    public boolean isEnable(LoginType type) {
        return type != null && values != null && values.contains(type);
    }

    public void parse(JSONObject data) {
        if (data == null) {
            return;
        }

        // An enable of false, or a missing enable, returns here and keeps any list from an earlier
        // parse.
        if (!data.optBoolean("enable", false)) {
            return;
        }

        JSONArray array = data.optJSONArray("type");
        if (array == null || array.length() <= 0) {
            return;
        }

        values = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            LoginType type = LoginType.get(array.optString(i));
            if (!LoginType.UNKNOWN.equals(type)) {
                values.add(type);
            }
        }
    }

}
