/*
 * Runs SqPopupManager's checks for activation, login, role enter, order and pay against popups
 * queued in Standin, and watches the resulting dialogs on one Activity's FragmentManager. Text
 * popups are found as fragments by tag, while a page popup shows as a FullWebViewDialog. The login
 * part checks ordering: the page popup comes first, the text popup only after it is dismissed, and
 * the login callback runs once after the last one.
 */
package com.cyrelia.popup;

import static com.privoza.login.websocket.StandinSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;

import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.ui.dialog.FullWebViewDialog;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAtyRef;
import com.privoza.login.websocket.StandinSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Standin;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqPopupManagerTest {

    /**
     * Finds a type-2 popup by its tag, for example addPopup("active", 2, "welcome") gives
     * "PopupBean(2)welcome"; null while it is not added.
     */
    private static DialogFragment text(FragmentManager fm, String content) {
        return (DialogFragment) fm.findFragmentByTag("PopupBean(2)" + content);
    }

    @Test
    public void thePopupsOfEachActionShowOneAfterAnother() throws Exception {
        Application app = StandinSdk.start();
        SqAtyRef.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The popups are shown on this activity, the one whose FragmentManager the lookups use.
        SQContextWrapper.init(activity);
        FragmentManager fm = activity.getFragmentManager();
        SqPopupManager popups = SqPopupManager.getInstance();

        Standin.addPopup("active", 2, "welcome");
        popups.checkActive();
        await("activation popup", () -> text(fm, "welcome") != null);
        // Dismissed before login so it is not left open under the later popups.
        text(fm, "welcome").dismiss();

        StandinSdk.login();
        String page = "https://sdk-api.xscs2.test/page/notice";
        Standin.addPopup("login", 1, page);
        Standin.addPopup("login", 2, "after the page");
        // A one-element array lets the lambda count how often the login callback runs.
        int[] done = new int[1];
        popups.checkLogin(() -> done[0]++);
        await("web popup first", () -> ShadowDialog.getLatestDialog() instanceof FullWebViewDialog);
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web.isShowing());
        web.dismiss();
        await("then the text popup", () -> text(fm, "after the page") != null);
        // One popup is still open, so the callback must not have run yet.
        assertEquals(0, done[0]);
        text(fm, "after the page").dismiss();
        // Dismissing the last login popup is what lets the callback run, exactly once.
        await("done after the last one", () -> done[0] == 1);

        RoleInfoBean role = new RoleInfoBean().setServerId("s1").setServerName("S1").setRoleId("r1")
                .setRoleName("hero").setRoleLevel(3).setPartyName("p").setRoleBalance("0");
        Standin.addPopup("enter", 2, "role entered");
        Standin.addPopup("order", 2, "ordering");
        Standin.addPopup("recharge", 2, "paid");
        // The three checks run back to back with the same role, product, order id, currency and
        // amount; the await only needs all three fragments present at once.
        popups.checkRoleEnter(role);
        popups.checkOrder(role, "gems", "m-1", "USD", 4.99);
        popups.checkPay(role, "gems", "m-1", "USD", 4.99, 1);
        await("role enter, order and pay popups", () -> text(fm, "role entered") != null
                && text(fm, "ordering") != null && text(fm, "paid") != null);
        UserInfoManager.getInstance().logout();
        // the popups added here are not for the other tests
        ((java.util.Map<?, ?>) System.getProperties().get("standin.state")).remove("popups");
    }
}
