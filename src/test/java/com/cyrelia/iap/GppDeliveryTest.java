/*
 * Checks delivery of Play Points purchases when the pay manager resumes. setUp installs
 * FakeBilling with a zero-price gems_gpp product. Each test then plants an owned purchase for the
 * logged-in uid and calls onResume. With the level-20 role from PayHost.start, the purchase must
 * be consumed and a dialog tagged gpp shown. With a level-5 role, nothing may be reported or
 * consumed.
 */
package com.cyrelia.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DialogFragment;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.user.UserInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Google Play Points items (J7): delivered on resume to a role of the configured level. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GppDeliveryTest {
    private FakeBilling billing;

    @Before
    public void setUp() throws Exception {
        PayHost.start();
        SqSdkPayManager.getInstance().init();
        billing = FakeBilling.install();
        billing.product("gems_gpp", "Points Gems", 0);
    }

    @Test
    public void onResumePointsItemsAreOrderedVerifiedConsumedAndShown() throws Exception {
        // A completed purchase for the current uid with no order uuid, unlike purchases made
        // through a pay, which carry the order in uuid.
        Purchase points = billing.purchase("gems_gpp", PayHost.uid(), null, 0);
        SqSdkPayManager.getInstance().onResume();
        // The dialog fragment tagged gpp is the last visible step, so waiting for it also covers
        // the consume before it.
        PayHost.await(() -> PayHost.activity.getFragmentManager().findFragmentByTag("gpp") != null);

        // Exactly one consume, of this purchase's token.
        assertEquals(Collections.singletonList(points.getPurchaseToken()), billing.consumed);
        DialogFragment dialog = (DialogFragment) PayHost.activity.getFragmentManager().findFragmentByTag("gpp");
        TextView content = dialog.getDialog().findViewById(com.cyrelia.iap.google.R.id.sy37_content_txt);
        assertEquals("Play Points items delivered: Points Gems", content.getText().toString());
    }

    @Test
    public void aRoleUnderTheConfiguredLevelGetsNothing() throws Exception {
        // Replaces PayHost.start's level-20 role with a level-5 one before resuming.
        UserInfoManager.getInstance().setCurrentRoleInfo(new RoleInfoBean().setRoleId("1002").setRoleName("Novice")
                .setServerId("1").setServerName("S1").setRoleLevel(5));
        billing.purchase("gems_gpp", PayHost.uid(), null, 0);
        // A condition that holds at once still idles the main looper once, running work queued by
        // the role change before onResume.
        PayHost.await(() -> true);
        SqSdkPayManager.getInstance().onResume();

        // No event at all is reported, and nothing is consumed.
        assertTrue(PayHost.events().isEmpty());
        assertTrue(billing.consumed.isEmpty());
    }
}
