/*
 * A fluent builder that flattens a user, a login type and an error into string entries under
 * LoginResultListener's key names, for use as result extras. Each put ignores null input and
 * returns this so calls can chain.
 */
package com.cyrelia.login;

import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.base.SqError;
import com.cyrelia.common.user.IUserInfo;
import com.cyrelia.common.util.BundleDelegate;

public class LoginBundle extends BundleDelegate {

    public LoginBundle put(IUserInfo user) {
        if (user != null) {
            putString(LoginResultListener.BUNDLE_KEY_LOGIN_TYPE, user.getType());
            putString(LoginResultListener.BUNDLE_KEY_USER_ID, user.getUid());
            putString(LoginResultListener.BUNDLE_KEY_TOKEN, user.getToken());
        }
        return this;
    }

    public LoginBundle put(LoginType loginType) {
        if (loginType != null) {
            putString(LoginResultListener.BUNDLE_KEY_LOGIN_CODE, String.valueOf(loginType.code));
            // This writes the same key as put(IUserInfo), so whichever put runs last decides the
            // stored login type.
            putString(LoginResultListener.BUNDLE_KEY_LOGIN_TYPE, loginType.name);
        }
        return this;
    }

    public LoginBundle put(SqError error) {
        if (error != null) {
            putString(LoginResultListener.BUNDLE_KEY_ERROR_MSG, error.msg);
            // Numeric codes are stored as text, e.g. a code of 201 becomes "201".
            putString(LoginResultListener.BUNDLE_KEY_ERROR_CODE, String.valueOf(error.code));
            putString(LoginResultListener.BUNDLE_KEY_ERROR_SUB_MSG, error.originMsg);
            putString(LoginResultListener.BUNDLE_KEY_ERROR_SUB_CODE, String.valueOf(error.originCode));
        }
        return this;
    }
}
