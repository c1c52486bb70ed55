/*
 * Event name constants for login attempts, login success and failure, and registration invocation,
 * success and failure, which LoginReporter passes to the event reporter.
 */
package com.cyrelia.login.report;

public interface LoginEvent {

    /**
     * 登录事件
     */
    String EVENT_PGS_LOGIN = "pgs_login";

    /**
     * 登录失败事件
     */
    String EVENT_PGS_LOGIN_FAIL = "pgs_login_fail";

    /**
     * 登录成功事件
     */
    String EVENT_PGS_LOGIN_SUCCESS = "pgs_login_success";

    /**
     * 注册调用
     */
    String LOGIN_REGISTER_INVOKE = "login_register_invoke";

    /**
     * 注册成功
     */
    String LOGIN_REGISTER_SUCCESS = "login_register_succ";

    /**
     * 注册失败
     */
    String LOGIN_REGISTER_FAIL = "login_register_fail";
}
