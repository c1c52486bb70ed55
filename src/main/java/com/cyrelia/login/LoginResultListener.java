/*
 * Receives results of login and account operations. Type tells which operation finished, and the
 * extras Bundle carries string values under the key constants below, in the form LoginBundle
 * writes them.
 */
package com.cyrelia.login;

import android.os.Bundle;

public interface LoginResultListener {

    String BUNDLE_KEY_LOGIN_CODE = "login_code";
    String BUNDLE_KEY_LOGIN_TYPE = "login_type";
    String BUNDLE_KEY_USER_ID = "user_id";
    String BUNDLE_KEY_TOKEN = "token";
    String BUNDLE_KEY_ERROR_MSG = "err_msg";
    String BUNDLE_KEY_ERROR_CODE = "err_code";
    String BUNDLE_KEY_ERROR_SUB_MSG = "sub_err_msg";
    String BUNDLE_KEY_ERROR_SUB_CODE = "sub_err_code";

    void onSuccess(Type type, Bundle extras);

    void onFailed(Type type, Bundle extras);

    /**
     * The same callback pair serves every operation listed here, so handlers should switch on this
     * value.
     */
    enum Type {
        LOGIN,
        CHANGE_ACCOUNT,
        ACCOUNT_LOGOUT,
        CLOSE_DIALOG,
        MANAGE_ACCOUNT_CONNECT
    }

}
