/*
 * Defines the contract each login platform implements: init, start a login from an Activity,
 * receive forwarded activity results, log out, check the access token and expose a name. It also
 * holds the error codes and three callback interfaces. Each of the three wrapper classes guards
 * one callback interface so its methods run on the main thread. If the caller is already on the
 * main looper the call is made directly, otherwise it is posted to the UI thread. A null wrapped
 * callback swallows the result.
 */
package com.cyrelia.login.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sq.sdk.tool.util.ThreadHelper;

public interface ILogin {
    /**
     * Shared log prefix; implementing classes such as FakeLogin use it unqualified.
     */
    String TAG = "【Login】";

    void init(Context context);

    void login(Activity activity, LoginCallback callback);

    /**
     * ThirdLoginEx.onActivityResult forwards results here unchanged, so platforms that need an
     * Activity result must handle it in this method.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void logout(LogoutCallback callback);

    void checkAccessToken(AccessTokenCallback callback);

    /**
     * ThirdLoginEx reads this once in its constructor, so it must already be available before init
     * is called.
     */
    String getName();

    //======== Callback ========//

    interface LoginErrorCode {
        /**
         * 未知错误
         */
        int UNKNOWN = -3710;
        /**
         * 不支支持登录
         */
        int UNSUPPORTED = -3711;
        /**
         * 无效参数
         */
        int INVALID_PARAM = -3712;
        /**
         * API 调用失败
         */
        int API_ERROR = -3720;
        /**
         * 无效的登录账号
         */
        int NULL_ACCOUNT = -3721;
        /**
         * 鉴权失败
         */
        int AUTH_FAILED = -3722;
        /**
         * token 过期
         */
        int TOKEN_FAILED = -3723;
    }

    interface LoginCallback {
        void onSuccess(String name, String userId, String accessToken);

        void onCancel(String name);

        void onError(String name, int code, String message);
    }

    interface LogoutCallback {
        void onSuccess(String name);

        void onError(String name, String message);
    }

    /**
     * When success is false the id and token may be null; FakeLogin passes null for both.
     */
    interface AccessTokenCallback {
        void onResult(String name, boolean success, String userId, String accessToken);
    }

    /**
     * The same main-thread rule as the other two wrappers, applied to the single token result.
     */
    class UIAccessTokenCallbackWrapper implements AccessTokenCallback {
        final AccessTokenCallback mCallback;

        public UIAccessTokenCallbackWrapper(AccessTokenCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onResult(String name, boolean success, String userId, String accessToken) {
            // A null callback makes every method a no-op, so callers may pass null safely through
            // the wrapper.
            if (mCallback != null) {
                if (isMainThread()) {
                    mCallback.onResult(name, success, userId, accessToken);
                } else {
                    // When posted, the callback runs later, after this method has returned, with
                    // the argument values captured at call time.
                    ThreadHelper.getInstance().postRunInUiThread(() ->
                            mCallback.onResult(name, success, userId, accessToken));
                }
            }
        }

        private boolean isMainThread() {
            // Looper.myLooper() is null on a thread without a looper, which compares unequal, so
            // such threads always post.
            return Looper.getMainLooper() == Looper.myLooper();
        }
    }

    /**
     * Both outcomes go through the same check: call directly on the main thread, otherwise post.
     */
    class UILogoutCallbackWrapper implements LogoutCallback {
        final LogoutCallback mCallback;

        public UILogoutCallbackWrapper(LogoutCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onSuccess(String name) {
            if (mCallback != null) {
                if (isMainThread()) {
                    mCallback.onSuccess(name);
                } else {
                    ThreadHelper.getInstance().postRunInUiThread(() ->
                            mCallback.onSuccess(name));
                }
            }
        }

        @Override
        public void onError(String name, String message) {
            if (mCallback != null) {
                if (isMainThread()) {
                    mCallback.onError(name, message);
                } else {
                    ThreadHelper.getInstance().postRunInUiThread(() ->
                            mCallback.onError(name, message));
                }
            }
        }

        private boolean isMainThread() {
            return Looper.getMainLooper() == Looper.myLooper();
        }
    }

    /**
     * All three outcomes share the same main-thread dispatch and null-callback rule.
     */
    class UILoginCallbackWrapper implements LoginCallback {
        final LoginCallback mCallback;

        public UILoginCallbackWrapper(LoginCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onSuccess(String name, String userId, String accessToken) {
            if (mCallback != null) {
                if (isMainThread()) {
                    mCallback.onSuccess(name, userId, accessToken);
                } else {
                    ThreadHelper.getInstance().postRunInUiThread(() ->
                            mCallback.onSuccess(name, userId, accessToken));
                }
            }
        }

        @Override
        public void onCancel(String name) {
            if (mCallback != null) {
                if (isMainThread()) {
                    mCallback.onCancel(name);
                } else {
                    ThreadHelper.getInstance().postRunInUiThread(() ->
                            mCallback.onCancel(name));
                }
            }
        }

        @Override
        public void onError(String name, int code, String message) {
            if (mCallback != null) {
                if (isMainThread()) {
                    mCallback.onError(name, code, message);
                } else {
                    ThreadHelper.getInstance().postRunInUiThread(() ->
                            mCallback.onError(name, code, message));
                }
            }
        }

        private boolean isMainThread() {
            return Looper.getMainLooper() == Looper.myLooper();
        }
    }
}
