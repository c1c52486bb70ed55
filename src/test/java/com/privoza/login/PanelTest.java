/*
 * Exercises the float-ball account panel end to end under Robolectric. Each test starts LoginHost
 * and reaches a logged-in user through guest() or official(), then opens the panel through
 * SqLoginManager, finds its pages with page(panel(), ...) and drives them with type, click and
 * tap. Outcomes are read back from two places: LoginHost's shared results list, which holds
 * outcome strings such as "CHANGE_ACCOUNT ok <uid>", and the banner() text. await polls until an
 * asynchronous request has answered. Most steps first try a failing input, such as a wrong
 * password, a bad code or a cancelled sign-in, and then the success path on the same page.
 */
package com.privoza.login;

import static com.privoza.login.LoginHost.activity;
import static com.privoza.login.LoginHost.await;
import static com.privoza.login.LoginHost.banner;
import static com.privoza.login.LoginHost.button;
import static com.privoza.login.LoginHost.click;
import static com.privoza.login.LoginHost.dialog;
import static com.privoza.login.LoginHost.newName;
import static com.privoza.login.LoginHost.page;
import static com.privoza.login.LoginHost.results;
import static com.privoza.login.LoginHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.common.net.sq.SqRequestTest.Result;
import com.cyrelia.common.ui.dialog.TipDialog;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.PwdHashUtil;
import com.cyrelia.floatwindow.SqFloatManager;
import com.privoza.login.ui.activity.AccountDeleteWebActivity;
import com.privoza.login.ui.dialog.BallPanelDialog;
import com.privoza.login.ui.fragment.AccountConnectFragment;
import com.privoza.login.ui.fragment.BallPanelFragment;
import com.privoza.login.ui.fragment.BindEmailFragment;
import com.privoza.login.ui.fragment.BindOfficialAccountFragment;
import com.privoza.login.ui.fragment.BindPhoneFragment;
import com.privoza.login.ui.fragment.LoginFragment;
import com.privoza.login.ui.fragment.MoreResetPwdFragment;
import com.privoza.login.ui.fragment.MoreServiceFragment;
import com.privoza.login.ui.fragment.SwitchAccountFragment;
import com.privoza.login.ui.widget.BindLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.Standin;

/** The float-ball panel (SqLoginManager.showPanelDialog, as SeaChannel's float click and the router open it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PanelTest {

    @After
    public void tearDown() throws InterruptedException {
        LoginHost.stop();
    }

    /** A first start: the silent guest. */
    private static UserInfo guest() throws Exception {
        LoginHost.start();
        // A plain login() with nothing else set up. Waiting for any entry in results waits for its
        // answer. Clearing the list afterwards lets later checks read results.get(0) as the test's
        // own first outcome.
        SqLoginManager.getInstance().login();
        await("guest", () -> !results.isEmpty());
        results.clear();
        return UserInfoManager.getInstance().getCurrentUser();
    }

    /** An official account registered through the login manager and logged in. */
    private static UserInfo official(String name) throws Exception {
        LoginHost.start();
        // Registers with the fixed password "abc12345", which later steps type as the correct old
        // password. The third argument is null.
        SqLoginManager.getInstance().registerStandard(name, "abc12345", null);
        await("registered", () -> !results.isEmpty());
        results.clear();
        return UserInfoManager.getInstance().getCurrentUser();
    }

    /** The grid of the panel opened by the float ball. */
    private static View grid() {
        // Each call shows the panel again and returns the root view of its BallPanelFragment page,
        // the grid of entries that tap() searches.
        SqLoginManager.getInstance().showPanelDialog();
        return page(dialog(BallPanelDialog.class), BallPanelFragment.class).getView();
    }

    /** The panel's page once it is shown (some open after a request). */
    private static View shown(Class<? extends android.app.Fragment> type) throws InterruptedException {
        // Polls until a page of that type is in the panel, since some pages are added only after a
        // request answers. The page is looked up again after the wait rather than taken from
        // inside the lambda.
        await(type.getSimpleName(), () -> page(panel(), type) != null);
        return page(panel(), type).getView();
    }

    private static BallPanelDialog panel() {
        // Returns the showing BallPanelDialog, or null once it is closed, as the switch test
        // asserts.
        return dialog(BallPanelDialog.class);
    }

    /** Taps the entry whose label is the string given. */
    private static void tap(View root, int label) {
        // The label is a string resource, resolved through the activity and matched by exact text.
        // The labelled TextView need not be the clickable view, so the loop climbs parents until
        // one has a click listener. A label that is not shown makes find return null, and the test
        // then fails at the loop.
        View v = find(root, activity.getString(label));
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idles the host after the click, before the caller inspects the panel, as
        // facebookPageCancelled also does.
        LoginHost.idle();
    }

    private static View find(View v, String text) {
        // Depth-first search with children in index order, returning the first TextView whose text
        // equals the string. A view that is neither a match nor a ViewGroup yields null.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The sign-in page the Facebook library starts, answered as the player leaving it. */
    private static void facebookPageCancelled() {
        // Takes the next activity started for a result from the shadow and asserts there was one.
        // Its request code is fed back to SqLoginManager.onActivityResult with RESULT_CANCELED and
        // no data.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(page != null);
        SqLoginManager.getInstance().onActivityResult(page.requestCode, Activity.RESULT_CANCELED, null);
        LoginHost.idle();
    }

    private static View row(View connect, LoginType type) {
        // Each child of bind_view_container carries a BindLayout.BindModel as its tag, and the
        // first child whose type matches is returned. A missing type fails the test with an
        // AssertionError that names it.
        ViewGroup rows = connect.findViewById(R.id.bind_view_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((BindLayout.BindModel) rows.getChildAt(i).getTag()).type == type) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + type);
    }

    @Test
    public void switchAccountWarnsAnUnboundGuestThenLogsInTheOfficialAccount() throws Exception {
        String name = newName();
        Result<JSONObject> reg = new Result<>(JSONObject.class);
        LoginHost.start();
        // The account is registered by a direct request before guest() runs. This keeps the guest
        // as the current user when the panel opens, and makes the uid from this reply the account
        // the switch must end on.
        SqRequest.of(UrlSqPlatform.REG).addParam("uname", name).addParam("hashed_password", PwdHashUtil.getHashPwd(name, "abc12345"))
                .post(reg, JSONObject.class);
        String uid = reg.await().data.getString("uid");
        guest();

        tap(grid(), R.string.str_sy37_tab_change_account);
        View change = page(panel(), SwitchAccountFragment.class).getView();
        // The warning is a fragment tagged "SingleLineDialog" in the activity's fragment manager.
        // It is dismissed before the official-login entry is pressed.
        await("warning to the unbound guest", () -> activity.getFragmentManager().findFragmentByTag("SingleLineDialog") != null);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("SingleLineDialog")).dismiss();
        button(change, R.id.change_login_buttonLayout, R.string.str_sy37_official_login_name).performClick();
        View login = page(panel(), LoginFragment.class).getView();
        type(login, R.id.login_account_edt, name);
        // A wrong password comes first and must give a banner starting "wrong password". The same
        // login page is then reused with the correct password.
        type(login, R.id.login_pwd_edt, "wrong123");
        click(login, R.id.login_sign_in_btn);
        await("wrong password tip", () -> banner().startsWith("wrong password"));
        type(login, R.id.login_pwd_edt, "abc12345");
        click(login, R.id.login_sign_in_btn);
        await("switched", () -> !results.isEmpty());
        // This is the first outcome because guest() cleared the list. The expected text joins the
        // action, "ok" and the uid registered above.
        assertEquals("CHANGE_ACCOUNT ok " + uid, results.get(0));
        assertNull("panel closed", panel());
    }

    @Test
    public void theConnectPageBindsTheOfficialAccountAndGoesToTheAbsentFacebookToBindOrUnbind() throws Exception {
        guest();
        // Opens the panel straight at its connect page through SUB_PAGE_CONNECT_ACCOUNT instead of
        // the grid.
        SqLoginManager.getInstance().showPanelDialog(activity, BallPanelDialog.SUB_PAGE_CONNECT_ACCOUNT);
        View connect = page(panel(), AccountConnectFragment.class).getView();
        // Binding Facebook as a guest starts the Facebook sign-in page. Cancelling it must give
        // the bind-fail banner and a "MANAGE_ACCOUNT_CONNECT fail" result.
        click(row(connect, LoginType.FACEBOOK), R.id.page_connect_tv_gp_bind);
        facebookPageCancelled();
        await("bind failed", () -> banner().startsWith(activity.getString(R.string.sy37_bind_fail_tip)));
        assertTrue(results.get(0), results.get(0).startsWith("MANAGE_ACCOUNT_CONNECT fail"));

        click(row(connect, LoginType.STANDARD), R.id.page_connect_tv_gp_bind);
        View bind = page(panel(), BindOfficialAccountFragment.class).getView();
        // The privacy checkbox inside bind_account_privacy_agree_view is ticked before the form is
        // filled.
        click(bind.findViewById(R.id.bind_account_privacy_agree_view), R.id.agree_view_cbx);
        String name = newName();
        type(bind, R.id.bind_account_account_edt, name);
        // A password equal to the account name is refused. The check runs without await, so the
        // same-input tip must be showing as soon as the click returns.
        type(bind, R.id.bind_account_account_pwd_edt, name);
        click(bind, R.id.bind_account_confirm_txt);
        assertEquals(activity.getString(R.string.sy37_same_input_tip), banner());
        type(bind, R.id.bind_account_account_pwd_edt, "abc12345");
        click(bind, R.id.bind_account_confirm_txt);
        await("bound", () -> activity.getString(R.string.str_sy37_bind_succ).equals(banner()));
        // the list fetched again lists the official account, so its row is bound and the password can be changed
        View again = shown(AccountConnectFragment.class);
        // The await treats state 0 as the bound official row, and the row's model must carry the
        // new account name. Each poll finds the row afresh.
        await("official row bound", () -> ((BindLayout.BindModel) row(again, LoginType.STANDARD).getTag()).state == 0);
        assertEquals(name, ((BindLayout.BindModel) row(again, LoginType.STANDARD).getTag()).name);
        // The panel is dismissed and idled, and grid() then shows a new panel from which the
        // more-service page is reached.
        panel().dismiss();
        LoginHost.idle();
        tap(grid(), R.string.str_sy37_tab_more_service);
        click(page(panel(), MoreServiceFragment.class).getView(), R.id.change_pwd);
        shown(MoreResetPwdFragment.class);

        // an official account that was linked to Facebook on another phone
        official(name = newName());
        Result<Void> linked = new Result<>(Void.class);
        // A direct BIND request links Facebook to the current account outside the panel.
        // linked.await() waits for its empty reply.
        SqRequest.of(UrlSqPlatform.BIND).addParam("login_type", "facebook").addParam("access_token", "fb-" + name)
                .post(linked, Void.class);
        linked.await();
        SqLoginManager.getInstance().showPanelDialog(activity, BallPanelDialog.SUB_PAGE_CONNECT_ACCOUNT);
        View rows = page(panel(), AccountConnectFragment.class).getView();
        await("facebook can be unbound", () -> ((BindLayout.BindModel) row(rows, LoginType.FACEBOOK).getTag()).state == 3);
        click(row(rows, LoginType.FACEBOOK), R.id.page_connect_tv_gp_bind);
        // Unbinding asks first in a TipDialog. Pressing its sure button leads to the Facebook
        // page, which is then cancelled.
        TipDialog sure = dialog(TipDialog.class);
        click(sure.getView(), com.cyrelia.common.R.id.page_tip_tv_sure);
        facebookPageCancelled();
        // Read right after the cancel: the row still holds state 3, the value the earlier await
        // labels as unbindable.
        assertEquals(3, ((BindLayout.BindModel) row(rows, LoginType.FACEBOOK).getTag()).state);
    }

    @Test
    public void moreServicesSwitchTheFloatBallChangeThePasswordBindAndUnbindByCodeAndOpenTheDeletePage() throws Exception {
        // The email is derived from the fresh name, and Standin.sentCode looks codes up by that
        // address.
        String name = newName(), email = name + "@mail.com";
        official(name);
        tap(grid(), R.string.str_sy37_tab_more_service);
        View more = page(panel(), MoreServiceFragment.class).getView();

        // float ball switch
        Switch floatSwitch = more.findViewById(R.id.switch_float_window);
        // The switch is flipped to the opposite of the stored setting. The success banner and the
        // new setting must both show at once, with no await. The switch is then set back to its
        // first value.
        boolean before = SqFloatManager.getInstance().getSettingSwitch();
        floatSwitch.setChecked(!before);
        assertEquals(activity.getString(R.string.str_sy37_switch_float_window_success), banner());
        assertEquals(!before, SqFloatManager.getInstance().getSettingSwitch());
        floatSwitch.setChecked(before);

        // change password
        click(more, R.id.change_pwd);
        View pwd = shown(MoreResetPwdFragment.class);
        type(pwd, R.id.old_pwd_input_view, "wrong123");
        type(pwd, R.id.new_pwd_input_view, "new12345");
        click(pwd, R.id.confirm_btn);
        await("wrong password", () -> banner().startsWith("wrong password"));
        type(pwd, R.id.old_pwd_input_view, "abc12345");
        // The token is captured before the correct old password is submitted. After the change it
        // must differ from the current user's token.
        String token = UserInfoManager.getInstance().getCurrentUser().token;
        click(pwd, R.id.confirm_btn);
        await("changed", () -> activity.getString(R.string.str_sy37_change_pwd_succ).equals(banner()));
        assertFalse(token.equals(UserInfoManager.getInstance().getCurrentUser().token));
        // The more-service page is looked up again before each next entry is clicked, as after
        // every sub-page below.
        more = page(panel(), MoreServiceFragment.class).getView();

        // email: bind by code
        click(more, R.id.bind_email);
        View mail = shown(BindEmailFragment.class);
        type(mail, R.id.layout_bind_email_number_edt, email);
        click(mail, R.id.layout_bind_email_send_btn);
        // Standin.sentCode(email) stays null until a code has been sent to that address, so await
        // polls it.
        await("code sent", () -> Standin.sentCode(email) != null);
        String code = Standin.sentCode(email);
        // The wrong code is chosen to differ from the real one: "111111" when the sent code is
        // "000000", otherwise "000000".
        type(mail, R.id.layout_bind_email_code_edt, code.equals("000000") ? "111111" : "000000");
        click(mail, R.id.layout_bind_email_confirm_btn);
        await("bad code", () -> banner().startsWith("wrong or expired verification code"));
        type(mail, R.id.layout_bind_email_code_edt, code);
        click(mail, R.id.layout_bind_email_confirm_btn);
        // A successful bind shows the unbind layout, so its visibility is what the await polls.
        await("unbind step", () -> mail.findViewById(R.id.layout_unbind_email).getVisibility() == View.VISIBLE);

        // email: unbind by the code typed in the six boxes
        click(mail, R.id.layout_unbind_email_change_btn);
        click(dialog(TipDialog.class).getView(), com.cyrelia.common.R.id.page_tip_tv_sure);
        await("code step", () -> mail.findViewById(R.id.layout_unbind_email_input_code).getVisibility() == View.VISIBLE);
        // sentCode is read again at the code step and typed into the split boxes. No confirm
        // button is clicked before the await.
        type(mail, R.id.layout_unbind_email_input_split_edt, Standin.sentCode(email));
        await("unbound", () -> mail.findViewById(R.id.layout_bind_email).getVisibility() == View.VISIBLE);
        // goBack leaves the email page so the more-service page can be looked up again.
        panel().goBack();
        more = page(panel(), MoreServiceFragment.class).getView();

        // phone: bind by code
        click(more, R.id.bind_phone);
        View phone = shown(BindPhoneFragment.class);
        type(phone, R.id.layout_bind_phone_number_edt, "1012345678");
        click(phone, R.id.layout_bind_phone_send_btn);
        // the area code of the device's country (en-US under Robolectric)
        String to = "+1-1012345678";
        // Codes sent by SMS are looked up under the full number with its area code, not the typed
        // digits.
        await("sms sent", () -> Standin.sentCode(to) != null);
        type(phone, R.id.layout_bind_phone_code_edt, Standin.sentCode(to));
        click(phone, R.id.layout_bind_phone_confirm_btn);
        await("phone bound", () -> phone.findViewById(R.id.layout_unbind_phone).getVisibility() == View.VISIBLE);

        // phone: unbind, a wrong code in the six boxes first
        click(phone, R.id.layout_unbind_phone_change_btn);
        click(dialog(TipDialog.class).getView(), com.cyrelia.common.R.id.page_tip_tv_sure);
        await("phone code step", () -> phone.findViewById(R.id.layout_unbind_phone_input_code).getVisibility() == View.VISIBLE);
        String sms = Standin.sentCode(to);
        // The wrong code uses the same rule as for the email: whichever of "000000" and "111111"
        // differs from the sent one.
        type(phone, R.id.layout_unbind_phone_input_split_edt, sms.equals("000000") ? "111111" : "000000");
        await("bad code", () -> banner().startsWith("wrong or expired verification code"));
        type(phone, R.id.layout_unbind_phone_input_split_edt, sms);
        await("phone unbound", () -> phone.findViewById(R.id.layout_bind_phone).getVisibility() == View.VISIBLE);
        panel().goBack();
        more = page(panel(), MoreServiceFragment.class).getView();

        // account delete page
        click(more, R.id.account_delete);
        // The delete entry starts AccountDeleteWebActivity rather than a panel page, so the
        // shadow's next started intent must name that class.
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountDeleteWebActivity.class.getName(), delete.getComponent().getClassName());
    }
}
