/*
 * Follows the float ball from setup to a tap. StandinSdk starts the SDK and logs in, the manager
 * gets an icon and a click listener, and the test waits until canShow is true before showing the
 * ball. The ball is found among the window manager's views and checked at three points in
 * simulated time. It must be opaque after 500 ms, moved back by at least half its width at alpha
 * 128 after four more seconds, and back at 255 after a tap, with the listener called once.
 */
package com.cyrelia.floatwindow;

import static com.privoza.login.websocket.StandinSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqAtyRef;
import com.privoza.login.websocket.StandinSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqFloatManagerTest {

    @Test
    public void theBallShowsAfterLoginHalfHidesAndATapReachesThePanelOpener() throws Exception {
        Application app = StandinSdk.start();
        // The activity tracker is created before the activity is built, so it sees that activity
        // come to the front.
        SqAtyRef.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as SeaChannel.initFloatWindow and initLoginSucc do
        SqFloatManager floats = SqFloatManager.getInstance();
        floats.init(com.sq.channel.sq.R.drawable.sy37_float_view);
        int[] panels = new int[1];
        // Each click adds one to panels[0], so the tap must leave it at 1.
        floats.setFloatClickListener(v -> panels[0]++);
        StandinSdk.login();
        // Polls until canShow turns true, which follows the float config that arrives after login.
        await("the server's float config allows the ball", floats::canShow);
        floats.showFloatView();

        WindowManager wm = activity.getWindowManager();
        FloatWindowView ball = null;
        // If more than one FloatWindowView is held, the last one in the list is used.
        for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            if (v instanceof FloatWindowView) {
                ball = (FloatWindowView) v;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, ball.getVisibility());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        // The position is recorded before the ball hides, to measure how far it moves.
        int shownX = lp.x;
        assertEquals(255, ((ImageView) ball.getChildAt(0)).getImageAlpha());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // x must drop by at least half the width, e.g. a width of 100 at x 0 needs x <= -50. The
        // width must be positive so the check cannot pass on an unmeasured view.
        assertTrue("half past the edge", lp.x <= shownX - ball.getWidth() / 2 && ball.getWidth() > 0);
        assertEquals(128, ((ImageView) ball.getChildAt(0)).getImageAlpha());

        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap rather than a drag.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, panels[0]);
        assertEquals("a tap brings it back", 255, ((ImageView) ball.getChildAt(0)).getImageAlpha());
        // The logout keeps the login from reaching other tests.
        UserInfoManager.getInstance().logout();
    }
}
