/*
 * Stands in for a login platform that cannot be used. Login, logout and token checks each log a
 * warning and then report failure through the main-thread wrappers from ILogin, so callers still
 * get a normal callback. init and onActivityResult do nothing.
 */
package com.cyrelia.login.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.base.LoginType;

public class FakeLogin implements ILogin {

    private final String mName;

    public FakeLogin(LoginType login) {
        // The name is "fake_" followed by the type's lowerCase() form, and it is passed as the
        // name argument in every callback.
        mName = "fake_" + login.lowerCase();
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void login(Activity activity, LoginCallback callback) {
        SqLogUtil.w(TAG + mName + "调用登录");
        UILoginCallbackWrapper wrapper = new UILoginCallbackWrapper(callback);
        // Login always ends in onError with UNSUPPORTED (-3711) and is never cancelled or
        // successful.
        wrapper.onError(mName, LoginErrorCode.UNSUPPORTED, "登录失败");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void logout(LogoutCallback callback) {
        SqLogUtil.w(TAG + mName + "调用退出登录");
        UILogoutCallbackWrapper wrapper = new UILogoutCallbackWrapper(callback);
        wrapper.onError(mName, "登出失败");
    }

    @Override
    public void checkAccessToken(AccessTokenCallback callback) {
        SqLogUtil.w(TAG + mName + "检查token");
        UIAccessTokenCallbackWrapper wrapper = new UIAccessTokenCallbackWrapper(callback);
        // A failed result with null id and token means ThirdLoginEx.getToken saves nothing to the
        // cache.
        wrapper.onResult(mName, false, null, null);
    }

    @Override
    public String getName() {
        return mName;
    }

}
