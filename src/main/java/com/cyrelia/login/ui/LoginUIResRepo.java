/*
 * Process-wide registry mapping each LoginType to its LoginUIRes, reached through a lazily created
 * singleton. register replaces any earlier entry for the same type and ignores a null key or
 * value; get returns null for a null or unregistered type.
 */
package com.cyrelia.login.ui;

import com.sq.tool.logger.SQLog;
import com.cyrelia.common.base.LoginType;

import java.util.HashMap;
import java.util.Map;

public class LoginUIResRepo {

    private volatile static LoginUIResRepo sInstance;

    public static LoginUIResRepo getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (sInstance == null) {
            synchronized (LoginUIResRepo.class) {
                if (sInstance == null) {
                    sInstance = new LoginUIResRepo();
                }
            }
        }
        return sInstance;
    }

    private LoginUIResRepo() {

    }

    private final Map<LoginType, LoginUIRes> mResMap = new HashMap<>();

    public void register(LoginType loginType, LoginUIRes loginUIRes) {
        if (loginType != null && loginUIRes != null) {
            SQLog.dt("sq_sdk", "注册" + loginType + "登录UI资源");
            mResMap.put(loginType, loginUIRes);
        }
    }

    public LoginUIRes get(LoginType loginType) {
        if (loginType == null) {
            return null;
        }
        return mResMap.get(loginType);
    }
}
