/*
 * Wraps the account endpoints as static calls that each build a SqRequest for one UrlSqPlatform
 * address, add any parameters and post, reporting back through the caller's SqHttpCallback. Calls
 * that need a typed reply pass the response class: Token for password changes and account
 * completion, and BindListBean for the bind list. Calls passing Void.class only care about
 * success. Calls without a class hand the callback a JSONObject. The nested beans rely on Gson
 * field mapping, with SerializedName where a JSON key differs from the field name.
 */
package com.privoza.login;

import com.google.gson.annotations.SerializedName;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * 登录相关接口
 */
public class SqLoginHttpUtil {

    /**
     * 修改密码
     *
     * @param curPwd  原密码
     * @param newPwd  新密码
     * @param callback 回调
     */
    public static void resetPwd(String curPwd, String newPwd, SqHttpCallback<Token> callback) {
        SqLogUtil.i("修改密码接口调用");
        // The reply's token key is read into a Token.
        SqRequest.of(UrlSqPlatform.RESETEPWD)
                .addParam("cur_pwd", curPwd)
                .addParam("new_pwd", newPwd)
                .post(callback, Token.class);
    }

    /**
     * Deserialised from the response's token key; toString yields just that value.
     */
    public static class Token {

        @SerializedName("token")
        public final String value;

        private Token(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * 获取手机号配置
     *
     * @param callback 回调{@link JSONObject}
     */
    public static void configPhone(SqHttpCallback<JSONObject> callback) {
        SqLogUtil.i("获取手机号配置列表");
        // No parameters are added; the callback receives the raw response as a JSONObject.
        SqRequest.of(UrlSqPlatform.CONFIG_PHONE)
                .post(callback);
    }

    /**
     * 【更多服务】发送验证码接口调用
     *
     * @param bindType   验证码类型
     * @param bindMsg    邮箱或者手机号
     * @param scene      场景
     * @param callback   回调
     */
    public static void safetyBindSend(String scene, int bindType, String bindMsg,
                                      SqHttpCallback<Void> callback) {
        SqLogUtil.i("【更多服务】发送验证码接口调用");
        // Unlike the verify, bind and unbind calls, this sends a scene and no code, and bind_type
        // goes as an int.
        SqRequest.of(UrlSqPlatform.SAFETYBIND_SEND)
                .addParam("bind_type", bindType)
                .addParam("bind_msg", bindMsg)
                .addParam("scene", scene)
                .post(callback, Void.class);
    }

    /**
     * 验证码验证接口调用
     *
     * @param bindType 验证码类型
     * @param bindMsg  邮箱或者手机号
     * @param code     验证码
     * @param callback 回调
     */
    public static void safetyBindVerify(int bindType, String bindMsg, String code,
                                        SqHttpCallback<Void> callback) {
        SqLogUtil.i("【更多服务】验证码验证接口调用");
        // safetyBindVerify, safetyBind and safetyUnbind send the same bind_type, bind_msg and
        // verify_code parameters and differ only in the endpoint.
        SqRequest.of(UrlSqPlatform.SAFETYBIND_VERIFY)
                .addParam("bind_type", bindType)
                .addParam("bind_msg", bindMsg)
                .addParam("verify_code", code)
                .post(callback, Void.class);
    }

    /**
     * 服务绑定接口调用
     *
     * @param bindType 验证码类型
     * @param bindMsg  邮箱或者手机号
     * @param code     验证码
     * @param callback 回调
     */
    public static void safetyBind(int bindType, String bindMsg, String code,
                                  SqHttpCallback<Void> callback) {
        SqLogUtil.i("【更多服务】服务绑定接口调用");
        SqRequest.of(UrlSqPlatform.SAFETYBIND_BIND)
                .addParam("bind_type", bindType)
                .addParam("bind_msg", bindMsg)
                .addParam("verify_code", code)
                .post(callback, Void.class);
    }

    /**
     * 服务解绑接口调用
     *
     * @param bindType 验证码类型
     * @param bindMsg  邮箱或者手机号
     * @param code     验证码
     * @param callback 回调
     */
    public static void safetyUnbind(int bindType, String bindMsg, String code,
                                    SqHttpCallback<Void> callback) {
        SqLogUtil.i("【更多服务】服务解绑接口调用");
        SqRequest.of(UrlSqPlatform.SAFETYBIND_UNBIND)
                .addParam("bind_type", bindType)
                .addParam("bind_msg", bindMsg)
                .addParam("verify_code", code)
                .post(callback, Void.class);
    }

    /**
     * 修改密码（忘记密码）接口调用
     *
     * @param bindType 验证码类型
     * @param bindMsg  邮箱或者手机号
     * @param code     验证码
     * @param newPwd   新密码
     * @param callback 回调
     */
    public static void safetyBindResetPwd(int bindType, String bindMsg, String code, String newPwd,
                                          SqHttpCallback<Token> callback) {
        SqLogUtil.i("【更多服务】修改密码（忘记密码）接口调用");
        // Adds new_pwd to the verification parameters and, like resetPwd, expects a Token in
        // reply.
        SqRequest.of(UrlSqPlatform.SAFETYBIND_RESETPWD)
                .addParam("bind_type", bindType)
                .addParam("bind_msg", bindMsg)
                .addParam("verify_code", code)
                .addParam("new_pwd", newPwd)
                .post(callback, Token.class);
    }

    /**
     * 获取账号绑定信息列表
     *
     * @param callback 回调
     */
    public static void getSafetyBindList(SqHttpCallback<JSONObject> callback) {
        SqLogUtil.i("【更多服务】获取账号绑定信息");
        SqRequest.of(UrlSqPlatform.SAFETYBIND_LIST)
                .post(callback);
    }

    /**
     * 忘记密码模块,通过uname获取用户绑定信息
     */
    public static void getAccountSafetyBindList(String uname, SqHttpCallback<JSONObject> callback) {
        SqLogUtil.i("【忘记密码】通过uname获取用户绑定信息");
        // Identifies the account by uname, whereas getSafetyBindList sends no account parameter.
        SqRequest.of(UrlSqPlatform.ACCOUNT_SAFETYBIND_LIST)
                .addParam("uname", uname)
                .post(callback);
    }

    /**
     * 第三方账号完善用户信息
     *
     * @param acct     用户账号
     * @param pwdEnc   密码（已经加密）
     * @param callback 回调
     */
    public static void completeGuestInfo(String acct, String pwdEnc, SqHttpCallback<Token> callback) {
        SqLogUtil.i("【绑定】第三方/游客账号完善信息");
        // pwdEnc is sent unchanged as hashed_password, so any hashing must happen before this
        // call.
        SqRequest.of(UrlSqPlatform.COMPLETE_INFO)
                .addParam("uname", acct)
                .addParam("hashed_password", pwdEnc)
                .post(callback, Token.class);
    }

    /**
     * 【绑定】自营/游客绑定第三方账号
     *
     * @param type     账号类型
     * @param userId   第三方账号access_token
     * @param callback 回调
     */
    public static void bind(String type, String userId, SqHttpCallback<Void> callback) {
        SqLogUtil.i("【绑定】自营/游客绑定第三方账号");
        // The userId argument is sent under the access_token key, as is the case in unBind.
        SqRequest.of(UrlSqPlatform.BIND)
                .addParam("login_type", type)
                .addParam("access_token", userId)
                .post(callback, Void.class);
    }

    /**
     * 绑定列表信息
     */
    public static class BindListBean {
        /**
         * Gson fills total and list from keys of the same names.
         */
        public int total;
        public List<BindBean> list;

        @Override
        public String toString() {
            return "total=" + total + ", " + list;
        }
    }

    /**
     * 绑定信息
     */
    public static class BindBean {
        /**
         * The JSON key login_type maps to type; nickname keeps its own name.
         */
        @SerializedName("login_type")
        public String type;

        public String nickname;

        @Override
        public String toString() {
            return nickname + "(" + type + ")";
        }
    }

    /**
     * 【绑定】获取绑定账号信息
     *
     * @param callback 回调
     */
    public static void getBindList(SqHttpCallback<BindListBean> callback) {
        // Unlike the other calls here, this one logs nothing before sending.
        SqRequest.of(UrlSqPlatform.BIND_LIST)
                .post(callback, BindListBean.class);
    }

    /**
     * 【绑定】自营/游客解绑第三方账号
     *
     * @param type     账号类型
     * @param userId   第三方账号access_token
     * @param callback 回调
     */
    public static void unBind(String type, String userId, SqHttpCallback<Void> callback) {
        SqLogUtil.i("【绑定】解绑第三方账号");
        SqRequest.of(UrlSqPlatform.UNBIND)
                .addParam("login_type", type)
                .addParam("access_token", userId)
                .post(callback, Void.class);
    }

    /**
     * 【推送】推送协议确认接口调用
     */
    public static void pushConfirm(boolean accept, boolean click) {
        SqLogUtil.i("【推送】推送协议确认, accept=" + accept);
        // The caller passes no callback, so it receives no result; both flags go as booleans.
        SqRequest.of(UrlSqPlatform.URL_PUSH_CONFIRM)
                .addParam("has_click", click)
                .addParam("accept_agreement", accept)
                .post(null, Void.class);
    }
}
