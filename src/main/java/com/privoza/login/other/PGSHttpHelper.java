/*
 * Wraps the three PGS server calls, each of which posts the PGS token under "auth_code". Each call
 * gives the request layer the matching PGSLoginManager data class to parse the reply into.
 * pgsLogin returns login data, and pgsCheckBind reports whether the PGS account is bound and
 * whether the binding belongs to the caller. pgsBind binds the account to the given login type.
 */
package com.privoza.login.other;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;

class PGSHttpHelper {
    private static final String TAG = "【Login PGS】";

    /**
     * 调用PGS登录接口
     *
     * @param token 登录token
     */
    static void pgsLogin(String token, SqHttpCallback<PGSLoginManager.PGSLoginData> callback) {
        SqLogUtil.d(TAG + "调用PGS登录接口");
        SqRequest.of(UrlSqPlatform.OAUTH_PGS_LOGIN)
                .addParam("auth_code", token)
                .post(callback, PGSLoginManager.PGSLoginData.class);
    }

    /**
     * 调用PGS检查绑定接口
     *
     * @param token 登录token
     */
    static void pgsCheckBind(String token, SqHttpCallback<PGSLoginManager.PGSCheckBindData> callback) {
        SqLogUtil.d(TAG + "调用PGS检查绑定接口");
        SqRequest.of(UrlSqPlatform.OAUTH_PGS_CHECK_BIND)
                .addParam("auth_code", token)
                .post(callback, PGSLoginManager.PGSCheckBindData.class);
    }

    /**
     * 调用PGS绑定接口
     *
     * @param loginType 登录方式
     * @param token     登录token
     */
    static void pgsBind(LoginType loginType, String token,
                        SqHttpCallback<PGSLoginManager.PGSBindData> callback) {
        SqLogUtil.d(TAG + "调用PGS绑定接口");
        // Unlike the OAuth request, login_type here is sent as loginType.name rather than
        // lowerCase().
        SqRequest.of(UrlSqPlatform.OAUTH_PGS_BIND)
                .addParam("auth_code", token)
                .addParam("login_type", loginType.name)
                .post(callback, PGSLoginManager.PGSBindData.class);
    }
}
