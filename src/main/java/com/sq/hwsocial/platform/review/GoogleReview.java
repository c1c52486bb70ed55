/*
 * Runs the Play in-app review flow in two asynchronous steps: requestReviewFlow obtains a
 * ReviewInfo, then launch shows the flow with it. Results go to the optional callback: onError
 * with code -1 when the review library is unavailable, -2 when the request fails, and otherwise
 * onDone.
 */
package com.sq.hwsocial.platform.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.util.SQContextWrapper;

public class GoogleReview implements IReview {
    private static final String NAME = "google";
    private static final String TAG = "【Review】";

    private final boolean mEnable;
    private ReviewManager mReviewManager;

    public GoogleReview() {
        boolean available = true;
        // Catching Throwable lets a build without the review library still create this class;
        // mEnable then stays false for the instance's whole life.
        try {
            mReviewManager = ReviewManagerFactory.create(SQContextWrapper.getApplicationContext());
        } catch (Throwable t) {
            available = false;
            SqLogUtil.w(TAG + "SDK不包含评价模块, 不支持谷歌评价");
        }
        mEnable = available;
    }

    @Override
    public void start(Activity activity, ReviewCallback callback) {
        if(mEnable && mReviewManager != null) {
            Task<ReviewInfo> request = mReviewManager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    launch(activity, task.getResult(), callback);
                } else {
                    Log.w("sq_sdk", TAG + "获取ReviewInfo失败", task.getException());
                    if (callback != null) {
                        callback.onError(NAME, -2, "获取ReviewInfo失败");
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onError(NAME, -1, "不支持");
            }
        }
    }

    private void launch(Activity activity, ReviewInfo reviewInfo, ReviewCallback callback) {
        // The completion listener fires on success and failure alike and never inspects res, so
        // onDone only means the flow ended, not that a review was left.
        mReviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(res -> {
            SqLogUtil.d(TAG + "应用内评价结束");
            if (callback != null) {
                callback.onDone(NAME);
            }
        });
    }
}
