/*
 * Runs SqReviewManager's review flow in a plain Activity, records each callback as a string and
 * runs the main looper until one arrives. One test reaches the GoogleReview's review manager by
 * reflection, swaps it for the Play library's FakeReviewManager and restores it in finally. The
 * other test runs with the manager as it stands and expects an error with code -2.
 */
package com.sq.hwsocial.platform.review;

import static com.privoza.login.websocket.StandinSdk.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.google.android.play.core.review.testing.FakeReviewManager;
import com.cyrelia.common.util.SQContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqReviewManagerTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    private void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQContextWrapper.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SqReviewManager.getInstance().start(activity, new IReview.ReviewCallback() {
            @Override
            public void onDone(String name) {
                results.add("done " + name);
            }

            @Override
            public void onError(String name, int code, String msg) {
                results.add("error " + name + " " + code);
            }
        });
        // await idles the main looper for up to 10 s; a callback that never comes fails the test
        // here.
        await("review result", () -> !results.isEmpty());
    }

    @Test
    public void theReviewFlowRunsThroughPlaysReviewManager() throws Exception {
        Field review = SqReviewManager.class.getDeclaredField("mReview");
        review.setAccessible(true);
        // The cast throws ClassCastException if the singleton's mReview is not a GoogleReview.
        GoogleReview google = (GoogleReview) review.get(SqReviewManager.getInstance());
        Field manager = GoogleReview.class.getDeclaredField("mReviewManager");
        manager.setAccessible(true);
        Object play = manager.get(google);
        try {
            // the review library's own stand-in for the Play Store
            manager.set(google, new FakeReviewManager(RuntimeEnvironment.getApplication()));
            start();
            assertEquals("[done google]", results.toString());
        } finally {
            // Restored even when start fails, so the singleton keeps the manager it had.
            manager.set(google, play);
        }
    }

    @Test
    public void withoutThePlayStoreTheRequestFails() throws Exception {
        start();
        assertEquals("[error google -2]", results.toString());
    }
}
