/*
 * Checks that SqAtyRef tracks the front activity by itself, with no activity handed to it. It
 * points at the newest set-up activity, and at nothing once that activity is destroyed.
 */
package com.cyrelia.common.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqAtyRefTest {

    @Test
    public void followsTheActivityInFrontByItself() {
        SQContextWrapper.init(RuntimeEnvironment.getApplication());
        // The singleton is created before any activity starts, so it can follow the lifecycles
        // that come after.
        SqAtyRef.getInstance();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(game, SqAtyRef.getInstance().getActivity());

        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        assertSame(page.get(), SqAtyRef.getInstance().getActivity());
        page.pause().stop().destroy();
        // After the second activity is destroyed, the result is null rather than the earlier game
        // activity.
        assertNull(SqAtyRef.getInstance().getActivity());
    }
}
