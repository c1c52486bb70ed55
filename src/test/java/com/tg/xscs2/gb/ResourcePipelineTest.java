/*
 * Loads the app's resources under Robolectric and checks three things: an app string resolves, ids
 * from two library R classes map back to their entry names, and one drawable has the same id in
 * two R classes.
 */
package com.tg.xscs2.gb;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** aapt's R classes, the resources apk and the ids pinned by public.xml, as Robolectric loads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {
    @Test
    public void appStringsAndPinnedIdsResolve() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("Settings", res.getString(R.string.ToSetText));
        assertEquals("sdk_assistant_update_log_dialog",
                res.getResourceEntryName(com.sq.diagnostic.assistant.R.layout.sdk_assistant_update_log_dialog));
        assertEquals("str_sy37_official_pay_name",
                res.getResourceEntryName(com.cyrelia.common.ui.sqmobile.R.string.str_sy37_official_pay_name));
        // The two packages' R fields for sy37_float_view must hold one id, so both name the same
        // resource.
        assertEquals(com.cyrelia.common.ui.sqmobile.R.drawable.sy37_float_view, com.sq.channel.sq.R.drawable.sy37_float_view);
    }
}
