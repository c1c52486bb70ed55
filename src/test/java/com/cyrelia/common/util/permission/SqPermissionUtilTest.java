/*
 * Runs SqPermissionUtil's request flow under Robolectric. The request is made by a RequestFragment
 * added to the activity, and its system request appears as a started activity whose extra lists
 * the permissions asked for. The test replays a resume and a result by hand and checks that the
 * callback splits the permissions by result. Finally, an already-granted permission must be
 * reported granted at once, without idling or a result.
 */
package com.cyrelia.common.util.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqPermissionUtilTest {

    @Test
    public void asksOnceForWhatIsMissingAndReportsTheAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        SqPermissionUtil.with(activity).permissions(List.of(Permission.POST_NOTIFICATIONS, Permission.ACCESS_MEDIA_LOCATION))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        granted.addAll(permissions);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        denied.addAll(permissions);
                    }
                });
        // Idling commits the fragment and lets it send its request.
        shadowOf(Looper.getMainLooper()).idle();
        SqPermissionUtil.RequestFragment asker = (SqPermissionUtil.RequestFragment)
                activity.getFragmentManager().findFragmentByTag(SqPermissionUtil.RequestFragment.TAG);
        // a fragment's request goes out as the system's permission activity
        android.content.Intent request = shadowOf(activity).getNextStartedActivity();
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The permissions are asked for in the order they were given.
        assertEquals(List.of(Permission.POST_NOTIFICATIONS, Permission.ACCESS_MEDIA_LOCATION), List.of(asked));

        // the system's dialog pauses and resumes the activity: no second request
        asker.onResume();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Results line up with the asked array by index. The first is granted and the second
        // denied, so each list gets one name.
        asker.onRequestPermissionsResult(SqPermissionUtil.RequestFragment.REQUEST_CODE, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(Permission.POST_NOTIFICATIONS), granted);
        assertEquals(List.of(Permission.ACCESS_MEDIA_LOCATION), denied);

        // The permission is granted on the application's shadow, so the next check finds it
        // already held.
        shadowOf(activity.getApplication()).grantPermissions(Permission.POST_NOTIFICATIONS);
        granted.clear();
        SqPermissionUtil.with(activity).permissions(List.of(Permission.POST_NOTIFICATIONS)).request((p, all) -> granted.addAll(p));
        // No idle or result is fed here, so the grant must be reported synchronously.
        assertTrue(granted.contains(Permission.POST_NOTIFICATIONS));
    }
}
