/*
 * Contract for an in-app review provider, reporting completion or an error code through
 * ReviewCallback.
 */
package com.sq.hwsocial.platform.review;

import android.app.Activity;

public interface IReview {
    void start(Activity activity, ReviewCallback callback);

    interface ReviewCallback {
        void onDone(String name);
        void onError(String name, int code, String msg);
    }
}
