/*
 * Wraps one ILogin implementation for a fixed login type and adds token caching and error
 * reporting on top of it. getToken serves the cached pair when it is present and asks the platform
 * only when it is missing, saving a successful answer. login saves the pair on success and reports
 * errors before passing each outcome on. changeAccount logs out first and then always logs in
 * again.
 */
package com.cyrelia.login.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class ThirdLoginEx {
    private static final String TAG = "【Login】";

    private final String mName;
    private final ILogin mLogin;
    private final LoginType mPlatform;

    public ThirdLoginEx(LoginType login, ILogin loginImpl) {
        mPlatform = login;
        mLogin = loginImpl;
        mName = mLogin.getName();
    }

    public void init(Context context) {
        mLogin.init(context);
    }

    public LoginInfoCache getCacheToken() {
        LoginInfoCache cache = LoginInfoCache.get(mPlatform);
        // Returns null unless both the id and the token are non-empty.
        return (cache != null && cache.isValid()) ? cache : null;
    }

    public void getToken(ILogin.AccessTokenCallback callback) {
        SqLogUtil.i(TAG + mName + "获取token");
        // The wrapper is applied to both branches, so even the cached answer is posted to the main
        // thread when getToken is called from another thread.
        ILogin.AccessTokenCallback callbackWrapper = new ILogin.UIAccessTokenCallbackWrapper(callback);

        LoginInfoCache cacheToken = LoginInfoCache.get(mPlatform);

        if (cacheToken != null && cacheToken.isValid()) {
            SqLogUtil.i(TAG + mName + "使用本地token");
            callbackWrapper.onResult(mName, true, cacheToken.userId, cacheToken.token);
        } else {
            SqLogUtil.w(TAG + mName + "本地token无效, 请求第三方平台");
            // The inner lambda runs on whatever thread the implementation calls back on; saving
            // happens there, and only the final result is moved to the main thread.
            mLogin.checkAccessToken((name, success, userId, accessToken) -> {
                // A failed check does not touch the stored values.
                if (success) {
                    LoginInfoCache.save(mPlatform, userId, accessToken);
                }
                callbackWrapper.onResult(name, success, userId, accessToken);
            });
        }

    }

    public void changeAccount(final Activity activity, final ILogin.LoginCallback callback) {
        SqLogUtil.d(TAG + mName + "调用切换账号");
        // Both logout outcomes lead to login, so a logout failure never blocks the account switch.
        mLogin.logout(new ILogin.LogoutCallback() {
            @Override
            public void onSuccess(String name) {
                SqLogUtil.i(TAG + mName + "退出登录成功, 重新登录");
                login(activity, callback);
            }

            @Override
            public void onError(String name, String message) {
                SqLogUtil.w(TAG + mName + "退出登录失败, 重新登录");
                login(activity, callback);
            }
        });
    }

    public void login(Activity activity, ILogin.LoginCallback callback) {
        // Unlike getToken, these callbacks are not wrapped here; the caller's callback runs on the
        // thread the implementation uses.
        mLogin.login(activity, new ILogin.LoginCallback() {

            @Override
            public void onSuccess(String name, String userId, String accessToken) {
                // Saving before notifying means getCacheToken already returns the new pair inside
                // the caller's onSuccess.
                LoginInfoCache.save(mPlatform, userId, accessToken);
                if (callback != null) {
                    callback.onSuccess(name, userId, accessToken);
                }
            }

            @Override
            public void onCancel(String name) {
                if (callback != null) {
                    callback.onCancel(name);
                }
            }

            @Override
            public void onError(String name, int code, String message) {
                // The name, code and message are packed into a JSON string and reported together
                // with a new ThirdLoginException under the third-party login type.
                Map<String, String> error = new HashMap<>();
                error.put("name", name);
                error.put("code", String.valueOf(code));
                error.put("error", message);
                BuglessAction.reportCatchException(new ThirdLoginException(),
                        JsonUtil.mapToJson(error).toString(), BuglessActionType.THIRD_LOGIN);

                // A cancel is not reported; only errors reach the report path above.
                if (callback != null) {
                    callback.onError(name, code, message);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLogin.onActivityResult(requestCode, resultCode, data);
    }
}
