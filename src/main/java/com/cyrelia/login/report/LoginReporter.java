/*
 * Turns login and registration outcomes into analytics events. Each public method builds a
 * parameter map and reports it under a LoginEvent name through the EventReporter singleton, then
 * flushes, except reportPgsLogin. Three buildParams overloads layer keys: the context-only one
 * sets the common keys, and the user and error variants start from it and add or overwrite keys.
 */
package com.cyrelia.login.report;

import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.SqLoginError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginReporter {

    /**
     * 登录上报
     */
    public static void reportPgsLogin(
            LoginContext context
    ) {
        // This is the only report method here that does not call flush afterward.
        EventReporter.getInstance().report(LoginEvent.EVENT_PGS_LOGIN, buildParams(context));
    }

    /**
     * 登录成功上报
     *
     * @param context    登录上下文
     * @param userInfo   用户信息
     * @param isRegister 是否是注册
     */
    public static void reportPgsLoginSuccess(
            LoginContext context,
            UserInfo userInfo,
            boolean isRegister
    ) {
        EventReporter.getInstance()
                .report(LoginEvent.EVENT_PGS_LOGIN_SUCCESS, buildParams(context, userInfo, isRegister));
        EventReporter.getInstance().flush();
    }

    /**
     * 登录失败上报
     *
     * @param context 登录上下文
     * @param e       登录错误
     */
    public static void reportPgsLoginFail(
            LoginContext context,
            SqLoginError e
    ) {
        EventReporter.getInstance().report(LoginEvent.EVENT_PGS_LOGIN_FAIL, buildParams(context, e));
        EventReporter.getInstance().flush();
    }

    /**
     * 注册调用上报
     */
    public static void reportLoginRegister(LoginContext context) {
        Map<String, Object> params = buildParams(context);
        EventReporter.getInstance().report(LoginEvent.LOGIN_REGISTER_INVOKE, params);
        EventReporter.getInstance().flush();
    }

    /**
     * 注册成功上报
     */
    public static void reportLoginRegisterSuccess(
            LoginContext context,
            UserInfo userInfo,
            boolean isRegister
    ) {
        Map<String, Object> params = buildParams(context, userInfo, isRegister);
        EventReporter.getInstance().report(LoginEvent.LOGIN_REGISTER_SUCCESS, params);
        EventReporter.getInstance().flush();
    }

    /**
     * 注册失败上报
     */
    public static void reportLoginRegisterFail(
            LoginContext context,
            SqLoginError error
    ) {
        EventReporter.getInstance().report(LoginEvent.LOGIN_REGISTER_FAIL, buildParams(context, error));
        EventReporter.getInstance().flush();
    }

    private static Map<String, Object> buildParams(
            LoginContext context, UserInfo userInfo, boolean isRegister
    ) {
        Map<String, Object> params = buildParams(context);

        // instanceof is false for null, so a null or non-PGS user leaves pgs at its default "0"
        // and adds no pgs_bind.
        if (userInfo instanceof UserInfo.PgsUserInfo) {
            params.put("pgs", "1");
            params.put("pgs_bind", ((UserInfo.PgsUserInfo) userInfo).bindType);
        }
        if (userInfo != null) {
            params.put("uid", userInfo.uid);
        }
        // Overwrites the register value taken from the context: with isRegisterAction true but
        // isRegister false, the event carries register 0.
        params.put("register", isRegister ? 1 : 0);
        return params;
    }

    /**
     * sdkError must be non-null, since its fields are read without a check; reason_fail holds its
     * toString text alongside the separate codes.
     */
    private static Map<String, Object> buildParams(LoginContext context, SqLoginError sdkError) {
        Map<String, Object> params = buildParams(context);

        // 错误码
        params.put("err_code", sdkError.code);
        params.put("sub_err_code", sdkError.originCode);
        params.put("sub_err_msg", sdkError.originMsg);
        params.put("reason_fail", sdkError.toString());

        return params;
    }

    private static Map<String, Object> buildParams(LoginContext context) {
        Map<String, Object> params = new HashMap<>();
        // Only AUTO_LOGIN yields "auto", and every other action yields "non_auto"; the action must
        // be non-null because its name is lowercased below.
        params.put("type", context.getLoginAction() == LoginContext.LoginAction.AUTO_LOGIN ? "auto" : "non_auto");
        LoginType loginType = context.getLoginType();
        // STANDARD is reported as "accountpw" and any other type by its name field; getLoginType
        // must be non-null, since the equals check lets a null reach the name read.
        params.put("way", LoginType.STANDARD.equals(loginType) ? "accountpw" : loginType.name);
        params.put("pgs", "0");
        params.put("register", context.isRegisterAction() ? 1 : 0);
        params.put("has_try_pgs", context.isHasTryPgs());
        // Locale.US keeps the lowercasing independent of the device locale, so AUTO_LOGIN always
        // becomes "auto_login".
        params.put("action", context.getLoginAction().name().toLowerCase(Locale.US));
        return params;
    }

}
