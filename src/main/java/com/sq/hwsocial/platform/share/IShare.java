/*
 * Defines a share target that sends content to an app and later receives the Activity result to
 * report back through Callback. UICallbackWrapper delivers every callback method on the main
 * thread: calls already there pass straight through, others are posted to the UI thread via
 * ThreadHelper.
 */
package com.sq.hwsocial.platform.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.data.share.IShareMedia;
import com.cyrelia.common.data.share.ShareContentType;

public interface IShare {
    String TAG = "【Share】";

    void share(Activity activity, ShareContentType type, IShareMedia media, Callback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    String name();

    String readableName();

    interface Callback {
        /**
         * 成功回调
         *
         * @param app 平台app
         */
        void onSuccess(String app);

        /**
         * 平台app指定的操作取消回调
         *
         * @param app 平台app
         */
        void onCancel(String app);

        /**
         * 报错回调
         *
         * @param app 平台app
         * @param code 错误码
         * @param msg 错误描述
         */
        void onError(String app, int code, String msg);
    }

    /**
     * A null inner callback turns every method into a no-op, so implementations can call the
     * wrapper without their own null checks.
     */
    class UICallbackWrapper implements IShare.Callback {
        final IShare.Callback mCallback;

        /**
         * Callbacks that are already wrapped are returned as is, so wrapping twice never adds a
         * second hop to the UI thread.
         */
        public static IShare.Callback wrapper(IShare.Callback callback) {
            if (!(callback instanceof IShare.UICallbackWrapper)) {
                return new IShare.UICallbackWrapper(callback);
            } else {
                return callback;
            }
        }

        private UICallbackWrapper(IShare.Callback callback) {
            mCallback = callback;
        }

        @Override
        public void onSuccess(String app) {
            if (mCallback != null) {
                // Calling inline when already on the main thread keeps the callback in order with
                // the caller instead of deferring it.
                if (isMainThread()) {
                    mCallback.onSuccess(app);
                } else {
                    ThreadHelper.getInstance().postRunInUiThread(() -> mCallback.onSuccess(app));
                }
            }
        }

        @Override
        public void onCancel(String app) {
            if (mCallback != null) {
                if (isMainThread()) {
                    mCallback.onCancel(app);
                } else {
                    ThreadHelper.getInstance().postRunInUiThread(() -> mCallback.onCancel(app));
                }
            }
        }

        @Override
        public void onError(String app, int code, String msg) {
            if (mCallback != null) {
                if (isMainThread()) {
                    mCallback.onError(app, code, msg);
                } else {
                    ThreadHelper.getInstance().postRunInUiThread(() -> mCallback.onError(app, code, msg));
                }
            }
        }

        /**
         * Compares loopers; a background thread without a Looper gets null, which never equals the
         * main looper.
         */
        private boolean isMainThread() {
            return Looper.getMainLooper() == Looper.myLooper();
        }
    }
}
