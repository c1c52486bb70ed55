/*
 * Drives the official account's pages and the real-name gate through their views under
 * Robolectric. LoginHost restarts the login stack, finds dialogs and pages by their class's simple
 * name, types, clicks and reads the last banner. officialLoginPage starts with the auto-login
 * config off, so login() shows the first-login picker, then opens the login page from the picker's
 * official button. The tests register, log out and log in again; bind an email and reset a
 * password with the emailed code; or answer the gate's web page through its JavaScript interface.
 * results holds what the host was told, and tearDown stops the host after each test.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.privoza.login.auth.AuthDialog;
import com.privoza.login.data.AccountHistoryBean;
import com.privoza.login.self.SelfAccountManager;
import com.privoza.login.ui.dialog.AccountLoginDialog;
import com.privoza.login.ui.dialog.FirstLoginDialog;
import com.privoza.login.ui.fragment.ForgetPwdFragment;
import com.privoza.login.ui.fragment.LoginFragment;
import com.privoza.login.ui.fragment.RegisterFragment;
import com.sq.webview.view.SQWebView;
import com.sqnetwork.voly.VolleyError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import standin.Standin;

/** The official account's pages, from the first-login picker: login, register, forgotten password; and the real-name gate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountPagesTest {

    /**
     * Runs after every test, even a failed one, so a logged-in user or an open connection never
     * carries into the next test.
     */
    @After
    public void tearDown() throws InterruptedException {
        // stop waits until the long connection reports it is disconnected.
        LoginHost.stop();
    }

    /** A start without the silent guest: login() opens the picker, whose official button opens the login page. */
    private static View officialLoginPage() throws Exception {
        // The config section is switched off for this start only; startWith puts it back to
        // enabled in its finally block, even if the start throws.
        LoginHost.startWith("auto_login_config", Map.of("enable", false), Map.of("enable", true));
        SqLoginManager.getInstance().login();
        FirstLoginDialog picker = dialog(FirstLoginDialog.class);
        // button matches the row's children by label text and throws an AssertionError when no
        // child has that label.
        button(picker.getView(), R.id.first_login_buttonLayout, R.string.str_sy37_official_login_name).performClick();
        // page returns null unless the fragment is resumed, so calling getView on a page that is
        // not yet showing throws a NullPointerException.
        return page(dialog(AccountLoginDialog.class), LoginFragment.class).getView();
    }

    /**
     * Returns null once the dialog is no longer added, which the "pages closed" checks rely on.
     */
    private static AccountLoginDialog accountDialog() {
        return dialog(AccountLoginDialog.class);
    }

    /** The page of the real-name gate, as its script sees the app; checks that it got the user's token. */
    private static AuthDialog.ToolsJsApi gatePage(AuthDialog gate) {
        // The gate's SQWebView is found by walking its window's view tree, and the shadow is taken
        // of the real WebView it wraps.
        ShadowWebView web = shadowOf(findWebView(gate.getWindow().getDecorView()).getRealWebView());
        // The URL doubles as the failure message. The page must come from the sdk-api host, open
        // the user_files page and carry a token parameter.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("https://sdk-api.")
                && web.getLastLoadedUrl().contains("/page/user_files?") && web.getLastLoadedUrl().contains("token="));
        // Returns the object registered under the name "Tools", so the test can call it as the
        // page's script would.
        return (AuthDialog.ToolsJsApi) web.getJavascriptInterface("Tools");
    }

    /**
     * Depth-first search that returns the first SQWebView found, or null when the tree holds none.
     */
    private static SQWebView findWebView(View view) {
        if (view instanceof SQWebView) {
            return (SQWebView) view;
        }
        // The instanceof check in the loop condition stops at once on a leaf view, so plain views
        // are never cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SQWebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void registerChecksTheRulesThenTheOfficialLoginKeepsTheAccountInItsHistory() throws Exception {
        // Opens the register page from the login page; page() below returns null if it has not
        // resumed.
        click(officialLoginPage(), R.id.login_register_btn);
        View reg = page(accountDialog(), RegisterFragment.class).getView();
        // The agreement checkbox lives inside the privacy view, so the click is scoped to that
        // view.
        click(reg.findViewById(R.id.register_privacy_agree_view), R.id.agree_view_cbx);
        type(reg, R.id.register_account_edt, "bad-name");
        type(reg, R.id.register_account_pwd_edt, "abc12345");
        // "bad-name" breaks the username rules, so confirming shows the invalid-username tip and
        // reports nothing to the host.
        click(reg, R.id.register_confirm_txt);
        assertEquals(activity.getString(R.string.sy37_username_invaild_tip), banner());
        // newName gives "player" plus up to six digits taken from nanoTime, so each run is likely
        // to register a fresh account.
        String name = newName();
        type(reg, R.id.register_account_edt, name);
        click(reg, R.id.register_confirm_txt);
        // The successful registration also logs in, and that answer is the first entry in results.
        await("registered", () -> !results.isEmpty());
        String uid = UserInfoManager.getInstance().getCurrentUser().uid;
        assertEquals("LOGIN ok " + uid, results.get(0));
        assertNull("pages closed", accountDialog());
        // Exactly one history entry is expected: the account just registered.
        await("history saved", () -> AccountHistoryBean.load() != null && AccountHistoryBean.load().size() == 1);
        // Logs out and empties results so the second half starts from a clean host record.
        UserInfoManager.getInstance().logout();
        results.clear();

        View login = officialLoginPage();
        // The history icon shows because the saved history now holds the registered account.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_account_history_ic).getVisibility());
        type(login, R.id.login_account_edt, name);
        // Signing in with no password is stopped on the page with the enter-password tip.
        click(login, R.id.login_sign_in_btn);
        assertEquals(activity.getString(R.string.str_sy37_page_switch_et_pwd), banner());
        type(login, R.id.login_pwd_edt, "wrong123");
        click(login, R.id.login_sign_in_btn);
        // The wrong password reaches the server, and its answer becomes the tip.
        await("wrong password tip", () -> banner().startsWith("wrong password"));
        type(login, R.id.login_pwd_edt, "abc12345");
        click(login, R.id.login_sign_in_btn);
        await("logged in", () -> !results.isEmpty());
        // The same uid as at registration shows the login reached the registered account.
        assertEquals("LOGIN ok " + uid, results.get(0));
    }

    @Test
    public void aForgottenPasswordIsResetByACodeSentToTheBoundEmail() throws Exception {
        View login = officialLoginPage();
        String name = newName(), email = name + "@mail.example";
        // The account is registered directly through the manager rather than the register page,
        // and it logs in as a side effect.
        SqLoginManager.getInstance().registerStandard(name, "abc12345", null);
        await("registered", () -> !results.isEmpty());
        // A one-element array lets the anonymous callback set a flag that the await lambda can
        // read.
        boolean[] bound = new boolean[1];
        // Asks for a code to bind the email, then binds with the code that Standin recorded as
        // sent to that address. The error callbacks do nothing, so a failure shows up as await's
        // timeout.
        SqLoginHttpUtil.safetyBindSend("bind", 2, email, new SqHttpCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                new SelfAccountManager().safetyBind(2, email, Standin.sentCode(email), new SelfAccountManager.SimpleAccountCallback() {
                    @Override
                    public void onSuccess() {
                        bound[0] = true;
                    }

                    @Override
                    public void onFailed(int errCode, String msg) {
                    }
                });
            }

            @Override
            public void onSeverError(int code, String msg) {
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError error) {
            }
        });
        await("email bound", () -> bound[0]);
        UserInfoManager.getInstance().logout();
        results.clear();

        // A fresh start, so the login page is taken anew.
        login = officialLoginPage();
        type(login, R.id.login_account_edt, name);
        click(login, R.id.login_forget_btn);
        View forget = page(accountDialog(), ForgetPwdFragment.class).getView();
        // Moves on from the account step; the choice of reset method is awaited because it appears
        // after a request.
        click(forget, R.id.forget_input_account_next_btn);
        await("choose step", () -> forget.findViewById(R.id.forget_choose).getVisibility() == View.VISIBLE);
        click(forget, R.id.forget_choose_email_btn);
        View byEmail = forget.findViewById(R.id.forget_reset_by_email);
        click(byEmail, R.id.forget_reset_send_btn);
        await("code sent", () -> Standin.sentCode(email) != null);
        String code = Standin.sentCode(email);
        // Types a code that always differs from the one sent: "111111" when the sent code is
        // "000000", and "000000" for any other code.
        type(byEmail, R.id.forget_reset_code_edt, code.equals("000000") ? "111111" : "000000");
        type(byEmail, R.id.forget_reset_pwd_edt, "new12345");
        click(byEmail, R.id.forget_reset_confirm_btn);
        await("bad code tip", () -> banner().startsWith("wrong or expired verification code"));
        type(byEmail, R.id.forget_reset_code_edt, code);
        click(byEmail, R.id.forget_reset_confirm_btn);
        // A successful reset returns the account dialog to its login page.
        await("back on the login page", () -> page(accountDialog(), LoginFragment.class) != null);

        // The login page is fetched again, because the earlier view belongs to a page that was
        // left.
        login = page(accountDialog(), LoginFragment.class).getView();
        type(login, R.id.login_account_edt, name);
        type(login, R.id.login_pwd_edt, "new12345");
        click(login, R.id.login_sign_in_btn);
        await("logged in with the new password", () -> !results.isEmpty());
        // Only the prefix is checked, since this test never recorded the uid.
        assertTrue(results.get(0).startsWith("LOGIN ok "));
    }

    @Test
    public void theRealNameGateShowsItsPageAndOnlyItsConfirmLetsTheLoginThrough() throws Exception {
        // The gate's config is enabled for this start only and set back to disabled afterwards.
        LoginHost.startWith("collect_user_files_config", Map.of("enable", true), Map.of("enable", false));
        SqLoginManager.getInstance().login();
        await("gate page", () -> ShadowDialog.getLatestDialog() instanceof AuthDialog);
        AuthDialog gate = (AuthDialog) ShadowDialog.getLatestDialog();
        // Answers as the page's script would, with code 2 for a cancel. The login must then stop:
        // no result, no user, and the picker shown instead.
        gatePage(gate).infoCollectionConfirm("{\"code\":2,\"msg\":\"cancelled\"}");
        // Runs queued main-thread work so the cancel's effects are visible before the checks.
        LoginHost.idle();
        assertTrue(results.isEmpty());
        assertNull(UserInfoManager.getInstance().getCurrentUser());
        FirstLoginDialog picker = dialog(FirstLoginDialog.class);
        assertTrue("picker after the cancelled gate", picker != null);

        button(picker.getView(), R.id.first_login_buttonLayout, R.string.str_sy37_login_guest).performClick();
        // The wait requires a dialog other than the first gate, so the guest login has to open a
        // new gate.
        await("gate page again", () -> ShadowDialog.getLatestDialog() != gate && ShadowDialog.getLatestDialog() instanceof AuthDialog);
        // Code 1 confirms the gate, and only then does the guest login reach the host.
        gatePage((AuthDialog) ShadowDialog.getLatestDialog()).infoCollectionConfirm("{\"code\":1}");
        await("logged in", () -> !results.isEmpty());
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();
        assertEquals("LOGIN ok " + user.uid, results.get(0));
    }
}
