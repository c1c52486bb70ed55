/*
 * Lazily creates one shared holder for a set of feature switches. parse reads each switch from a
 * two-level path of the form object.enable. The private helper receives the switch's current value
 * as its default, so a missing path keeps the value from an earlier parse.
 */
package com.cyrelia.common.data.bean;

import org.json.JSONObject;

/**
 * Description:各种接口设置开关
 */
public class SqSwitchBean {

    //是否开启自动登录
    private boolean autoLogin;
    //是否禁用用户协议功能，默认为false:启用
    private boolean userProtocol;
    //是否开启注销功能，默认为false
    private boolean accountDelete;
    private boolean switchAccount;
    private boolean needAuth;


    private static volatile SqSwitchBean sInstance;

    public static SqSwitchBean getInstance() {
        if (sInstance == null) {
            synchronized (SqSwitchBean.class) {
                if (sInstance == null) {
                    sInstance = new SqSwitchBean();
                }
            }
        }
        return sInstance;
    }

    private SqSwitchBean() {
    }

    public boolean isAutoLoginEnable() {
        return autoLogin;
    }

    /**
     * The sense is inverted: true means the user protocol is disabled.
     */
    public boolean isUserProtocolDisable() {
        return userProtocol;
    }

    public boolean isAccountDeleteEnable() {
        return accountDelete;
    }

    public boolean isSwitchAccount() {
        return switchAccount;
    }

    public boolean needAuth() {
        return needAuth;
    }

    public void parse(JSONObject data) {
        autoLogin = parse(data, "auto_login_config.enable", autoLogin);
        userProtocol = parse(data, "disable_user_protocol_config.enable", userProtocol);
        accountDelete = parse(data, "cancel_config.enable", accountDelete);
        switchAccount = parse(data, "auto_login_switch_account_switch.enable", switchAccount);
        needAuth = parse(data, "collect_user_files_config.enable", needAuth);
    }

    //k -> auto_login_config.enable
    private boolean parse(JSONObject data, String k, boolean defaultBoolean) {
        if (data == null || k == null) {
            return defaultBoolean;
        }
        String[] list = k.split("\\.");
        // A key made only of dots splits into an empty array, which returns the default.
        if (list.length <= 0) {
            return defaultBoolean;
        }
        JSONObject temp = data;
        for (int i = 0; i < list.length; i++) {
            if (temp == null) {
                return defaultBoolean;
            }

            //判断是否为最后一个，如果为最后一个，不用重新赋值 temp
            if (i < list.length - 1) {
                temp = data.optJSONObject(list[i]);
            } else {
                return temp.optBoolean(list[i], defaultBoolean);
            }
        }

        return defaultBoolean;
    }
}
