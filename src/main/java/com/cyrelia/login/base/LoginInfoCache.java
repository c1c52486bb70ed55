/*
 * Stores the last user id and access token for each login type in one shared preference file and
 * reads them back as an immutable pair. save writes both keys, and clear writes null to both. get
 * returns an instance only when both stored values are non-empty, and null otherwise. Keys come
 * from the type's lowerCase() form, except that the Facebook user id uses a fixed key.
 */
package com.cyrelia.login.base;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.base.LoginType;

public class LoginInfoCache {

    private static final String TAG = "【Login Cache】";
    public final String userId;
    public final String token;

    private LoginInfoCache(String userId, String accessToken) {
        this.userId = userId;
        this.token = accessToken;
    }

    /**
     * Uses the same test as get, so any instance that get returns already passes this check.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token);
    }

    static void save(LoginType login, String userId, String accessToken) {
        final String userKey = userKey(login);
        final String tokenKey = tokenKey(login);
        if (TextUtils.isEmpty(userKey) || TextUtils.isEmpty(tokenKey)) {
            return;
        }
        SqLogUtil.i(TAG + login + "缓存token: id=" + userId);
        // The token is written before the user id as two separate writes.
        SpUtils.getInstance().putString("sq_prefs_sea", tokenKey, accessToken);
        SpUtils.getInstance().putString("sq_prefs_sea", userKey, userId);
    }

    static void clear(LoginType login) {
        final String userKey = userKey(login);
        final String tokenKey = tokenKey(login);
        if (TextUtils.isEmpty(userKey) || TextUtils.isEmpty(tokenKey)) {
            return;
        }
        SqLogUtil.w(TAG + login + "清空token");
        SpUtils.getInstance().putString("sq_prefs_sea", tokenKey, null);
        SpUtils.getInstance().putString("sq_prefs_sea", userKey, null);
    }

    static LoginInfoCache get(LoginType login) {
        final String userKey = userKey(login);
        final String tokenKey = tokenKey(login);
        if (TextUtils.isEmpty(userKey) || TextUtils.isEmpty(tokenKey)) {
            return null;
        }
        String accessToken = SpUtils.getInstance().getString("sq_prefs_sea", tokenKey);
        String userId = SpUtils.getInstance().getString("sq_prefs_sea", userKey);

        SqLogUtil.d(TAG + login + "获取token缓存: id=" + userId);
        // A half-present pair, such as a token with no id, is treated the same as no cache at all.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken)) {
            return new LoginInfoCache(userId, accessToken);
        }
        return null;
    }

    private static String userKey(LoginType login) {
        // For Facebook only the id key is special; its token key still follows the lowerCase() +
        // "_token" pattern.
        if (LoginType.FACEBOOK.equals(login)) {
            return "fb_user_id";
        }
        // For example, a lowerCase() of "abc" gives the keys "abc_user_id" and "abc_token".
        return login.lowerCase() + "_user_id";
    }

    private static String tokenKey(LoginType login) {
        return login.lowerCase() + "_token";
    }

}
