/*
 * Builds the POST requests for account registration, guest registration and login on top of
 * SqRequest, each sending its form parameters and handing the parsed response to the given
 * callback. The nested classes are the response shapes; fields without @SerializedName bind by
 * their own names, and annotated ones map the snake_case keys.
 */
package com.privoza.login.self;

import com.google.gson.annotations.SerializedName;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;

/**
 * 登录相关http接口
 */

class LoginHttpHelper {
    private static final String TAG = "【Login Self】";

    /**
     * 注册账号
     */
    static void register(String uname, String hashedPwd, SqHttpCallback<RegisterData> callback) {
        SqLogUtil.d(TAG + "自营账号注册");
        SqRequest.of(UrlSqPlatform.REG)
                .addParam("uname", uname)
                .addParam("hashed_password", hashedPwd)
                .post(callback, RegisterData.class);
    }

    /**
     * 游客注册账号
     */
    public static void registerGuest(SqHttpCallback<RegisterGuestData> callback) {
        SqLogUtil.d(TAG + "游客账号注册接口调用");
        // Guest registration sends no parameters; the server creates the account and returns its
        // credentials in RegisterGuestData.
        SqRequest.of(UrlSqPlatform.GUEST_REG)
                .post(callback, RegisterGuestData.class);
    }

    /**
     * 登录（自营/游客）
     */
    static void login(String uname, String hashedPwd, SqHttpCallback<LoginData> callback) {
        SqLogUtil.d(TAG + "自营/游客登录");
        // Guest and self-operated accounts share this endpoint; GuestLoginManager passes the
        // stored hashed password here.
        SqRequest.of(UrlSqPlatform.LOGIN)
                .addParam("uname", uname)
                .addParam("hashed_password", hashedPwd)
                .post(callback, LoginData.class);
    }

    static class RegisterData {
        String token, uid, uname;

        @Override
        public String toString() {
            return "uname=" + uname + ", uid=" + uid + ", token=" + token;
        }
    }

    static class LoginData {
        @SerializedName("is_first_login")
        boolean firstLogin;
        /**
         * Passed to UserInfoManager.setGuestLimitType after each successful guest login.
         */
        @SerializedName("guest_limit")
        int guestLimit;
        String uname, token, uid;

        @Override
        public String toString() {
            return "guestLimit=" + guestLimit + ", uname=" + uname + ", uid=" + uid +
                    ", firstLogin=" + firstLogin + ", token=" + token;
        }
    }

    static class RegisterGuestData {
        @SerializedName("upwd")
        String pwd;
        // hashedPwd 生成Userinfo需要
        @SerializedName("hashed_password")
        String hashedPwd;
        String uname, token, uid;

        @Override
        public String toString() {
            // pwd and hashedPwd are left out of this string.
            return "uname=" + uname + ", uid=" + uid + ", token=" + token;
        }
    }

}
