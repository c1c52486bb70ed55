/*
 * Double-checked lazy singleton that forwards start to a single GoogleReview owned by the
 * instance.
 */
package com.sq.hwsocial.platform.review;

import android.app.Activity;

public class SqReviewManager {
    private static volatile SqReviewManager sInstance;

    /**
     * Built together with the singleton, so the library check in GoogleReview's constructor runs
     * just once.
     */
    private final IReview mReview = new GoogleReview();

    public static SqReviewManager getInstance() {
        if (sInstance == null) {
            synchronized (SqReviewManager.class) {
                if (sInstance == null) {
                    sInstance = new SqReviewManager();
                }
            }
        }
        return sInstance;
    }

    private SqReviewManager() {

    }

    public void start(Activity activity, IReview.ReviewCallback callback) {
        mReview.start(activity, callback);
    }
}
