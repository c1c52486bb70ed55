/*
 * An empty exception that ThirdLoginEx creates for each login error, used only to tag the error
 * report.
 */
package com.cyrelia.login.base;

/**
 * 第三方登录异常上报, 便于监控第三方登录错误症状
 *
 */
public class ThirdLoginException extends Exception {
    public ThirdLoginException() {

    }
}
