/*
 * Sends a third-party access token to the platform's OAuth login endpoint and turns the JSON reply
 * into an OAuthData object. oauthLogin posts the login type, in its lower-case form, together with
 * the token. It passes OAuthData.class and the callback to the request layer, and
 * OAuthData.transform fills the fields from the reply. isValid and needRefreshToken then read
 * those fields.
 */
package com.privoza.login.other;

import android.text.TextUtils;

import com.sdk.sq.net.SqRequestCallback;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;

import org.json.JSONObject;

class OAuthLoginHelper {
    private static final String TAG = "【Login Oauth】";

    static void oauthLogin(LoginType loginType, String accessToken, SqHttpCallback<OAuthData> callback) {
        SqLogUtil.d(TAG + "开始鉴权, type=" + loginType);
        SqRequest.of(UrlSqPlatform.OAUTH_LOGIN)
                .addParam("login_type", loginType.lowerCase())
                .addParam("access_token", accessToken)
                .post(callback, OAuthData.class);
    }

    static class OAuthData implements SqRequestCallback.JsonTransformer {
        /**
         * A reply status of 401 marks a token error, which needRefreshToken treats the same as a
         * true should_refresh_token flag.
         */
        private static final int KEY_TOKEN_ERROR = 401;
        // 返回值
        boolean firstLogin;
        private boolean refreshToken;
        int status;
        long uid;
        String nickname;
        String avatar;
        String token;

        @Override
        public String toString() {
            return "refreshToken=" + refreshToken + ", firstLogin=" + firstLogin
                    + ", status=" + status + ", uid=" + uid + ", nickname=" + nickname
                    + ", avatar=" + avatar + ", token=" + token;
        }

        boolean isValid() {
            // The object is valid only when a non-zero uid and a non-empty token both came back.
            // For example, uid 0 with any token is invalid.
            return uid != 0 && !TextUtils.isEmpty(token);
        }

        private boolean isTokenError() {
            return status == KEY_TOKEN_ERROR;
        }

        boolean needRefreshToken() {
            return isTokenError() || refreshToken;
        }

        @Override
        public void transform(JSONObject data) {
            // Missing keys fall back to defaults: false for the flags, 0 for the numbers and an
            // empty string for optString.
            firstLogin = data.optBoolean("is_first_login", false);
            refreshToken = data.optBoolean("should_refresh_token", false);
            token = data.optString("token");
            uid = data.optLong("uid");
            status = data.optInt("status");
            // nickname and avatar come only from the nested "oauth" object, so they stay null when
            // that object is absent.
            JSONObject jo = data.optJSONObject("oauth");
            if (jo != null) {
                nickname = jo.optString("nickname");
                avatar = jo.optString("avatar");
            }
        }
    }

    private OAuthLoginHelper() {
    }
}
