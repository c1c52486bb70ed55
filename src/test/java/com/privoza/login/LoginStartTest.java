/*
 * Tests each way SqLoginManager.login() can start, and what follows it, under Robolectric.
 * LoginHost.start simulates a new app process: each test calls it, sometimes twice, so a first
 * start can leave a cached user that the next start's auto login picks up. Auto logins wait behind
 * a banner with a countdown, which countDown passes by advancing the main looper's clock. Outcomes
 * are read from results, the shown dialogs and the last banner. Standin settings and game config
 * changed by a test are restored in finally blocks, and tearDown logs out and disconnects after
 * every test.
 */
package com.privoza.login;

import static com.privoza.login.LoginHost.activity;
import static com.privoza.login.LoginHost.await;
import static com.privoza.login.LoginHost.banner;
import static com.privoza.login.LoginHost.button;
import static com.privoza.login.LoginHost.dialog;
import static com.privoza.login.LoginHost.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.data.bean.SqPgsSwitchBean;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.common.net.sq.SqRequestTest.Result;
import com.cyrelia.common.net.sq.TokenInvalidRequestInterceptor;
import com.cyrelia.common.ui.dialog.ExitGameDialog;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.SqLoginError;
import com.privoza.login.base.ILoginListener;
import com.privoza.login.other.PGSLoginManager;
import com.privoza.login.self.SelfAccountManager;
import com.privoza.login.ui.dialog.FirstLoginDialog;
import com.privoza.login.ui.dialog.TouristBindDialog;

import com.sq.sdk.tool.util.SpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.Standin;

/** SqLoginManager.login() as SeaChannel.login calls it: each way a login starts, and what follows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginStartTest {

    /**
     * Runs after each test so no user or long connection carries into the next one.
     */
    @After
    public void tearDown() throws InterruptedException {
        LoginHost.stop();
    }

    /**
     * Advances the main looper's clock by 4 s, past the banner's countdown, whose text contains
     * "3s", so the delayed auto login runs at once.
     */
    private static void countDown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** A guest made by a first start's silent registration, the app started again after it. */
    private static UserInfo.GuestUserInfo guestThenRestart() throws Exception {
        LoginHost.start();
        SqLoginManager.getInstance().login();
        await("guest registered", () -> !results.isEmpty());
        UserInfo.GuestUserInfo guest = (UserInfo.GuestUserInfo) UserInfoManager.getInstance().getCurrentUser();
        LoginHost.start();
        return guest;
    }

    @Test
    public void firstStartRegistersAGuestSilentlyAndTheNextStartLogsItInAfterTheBanner() throws Exception {
        LoginHost.start();
        SqLoginManager.getInstance().login();
        await("guest registered", () -> !results.isEmpty());
        UserInfo guest = UserInfoManager.getInstance().getCurrentUser();
        assertTrue(guest instanceof UserInfo.GuestUserInfo);
        assertEquals("LOGIN ok " + guest.uid, results.get(0));
        // The first start shows the auto-login-as-guest tip, with the new guest's uid filled in.
        assertEquals(activity.getString(R.string.str_sy37_auto_login_tourist, guest.uid), banner());

        LoginHost.start();
        // A restart clears the current user, so the cached guest is not logged in yet.
        assertFalse(UserInfoManager.getInstance().isLogin());
        SqLoginManager.getInstance().login();
        // Nothing is reported yet: the banner counts down first and names the cached guest.
        String text = banner();
        assertTrue(text, text.contains("3s") && text.contains(guest.uid));
        countDown();
        await("auto login", () -> !results.isEmpty());
        assertEquals("LOGIN ok " + guest.uid, results.get(0));
        assertEquals(guest.uid, UserInfoManager.getInstance().getCurrentUser().uid);
    }

    @Test
    public void aSecondLoginCallWhileTheAutoLoginRunsLogsInOnce() throws Exception {
        LoginHost.start();
        SqLoginManager.getInstance().login();
        await("guest registered", () -> !results.isEmpty());
        String uid = UserInfoManager.getInstance().getCurrentUser().uid;
        // without the change-account banner the auto login starts at once
        LoginHost.startWith("auto_login_switch_account_switch", Map.of("enable", false), Map.of("enable", true));
        SqLoginManager.getInstance().login();
        // The second call arrives while the first auto login is still running.
        SqLoginManager.getInstance().login();
        await("auto login", () -> !results.isEmpty());
        // Keeps the main looper running for about one more second of real time, so a duplicate
        // answer would have time to arrive.
        long until = System.currentTimeMillis() + 1000;
        await("any later answer", () -> System.currentTimeMillis() > until);
        // Exactly one answer: the second call did not start a second login.
        assertEquals(List.of("LOGIN ok " + uid), results);
    }

    @Test
    public void aCachedUserWithAWrongPasswordGetsThePicker() throws Exception {
        LoginHost.start();
        // Caches a user with a wrong password, then restarts so the next login() tries it
        // automatically.
        UserInfoManager.getInstance().setLoginUser(new UserInfo.SelfUserInfo("1", "t", "nobody1", "wrong"));
        LoginHost.start();
        SqLoginManager.getInstance().login();
        // Passes the countdown so the auto login runs and fails.
        countDown();
        await("picker after the failed auto login", () -> dialog(FirstLoginDialog.class) != null);
        // The failure is not reported to the host; the user is cleared and the picker is shown.
        assertTrue(results.isEmpty());
        assertNull(UserInfoManager.getInstance().getCurrentUser());
    }

    @Test
    public void theBannersChangeAccountOpensThePickerWhoseButtonsLogIn() throws Exception {
        UserInfo.GuestUserInfo guest = guestThenRestart();
        SqLoginManager.getInstance().login();
        // Called for its idle() side effect, so the banner's window is attached before it is
        // searched.
        banner();
        View change = null;
        // Keeps the last window that holds the change-account view; the test throws a
        // NullPointerException if none holds it.
        for (View v : org.robolectric.shadows.ShadowWindowManagerImpl.class.cast(
                org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews()) {
            change = v.findViewById(R.id.tv_account_change) != null ? v.findViewById(R.id.tv_account_change) : change;
        }
        change.performClick();
        FirstLoginDialog picker = dialog(FirstLoginDialog.class);
        assertTrue(picker != null);
        // Passing the countdown without any result shows that the change-account tap stopped the
        // auto login.
        countDown();
        assertTrue("no auto login after change account", results.isEmpty());

        // Google: its sign-in page is asked for; without Play services the library asks for none that exists
        button(picker.getView(), R.id.first_login_buttonLayout, R.string.str_sy37_login_gp).performClick();
        // The sign-in intent was started for a result, so its request code routes the cancel below
        // back to the Google flow.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.NO_IMPL", signIn.intent.getAction());
        // A cancelled sign-in result produces the login-failed tip and no answer to the host.
        SqLoginManager.getInstance().onActivityResult(signIn.requestCode, Activity.RESULT_CANCELED, new Intent());
        await("fail tip", () -> banner() != null && banner().startsWith(activity.getString(R.string.str_sy37_login_failed)));
        assertTrue(results.isEmpty());

        // These taps use performClick rather than LoginHost.click, which would clear the
        // double-tap guard, so the clock is moved 3 s before the next button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        button(picker.getView(), R.id.first_login_buttonLayout, R.string.str_sy37_login_guest).performClick();
        await("guest login", () -> !results.isEmpty());
        assertEquals("LOGIN ok " + guest.uid, results.get(0));
        // A successful login from the picker closes the picker.
        assertNull("picker closed", dialog(FirstLoginDialog.class));
    }

    @Test
    public void aBannedAccountGetsTheExitDialogOverThePicker() throws Exception {
        UserInfo.GuestUserInfo guest = guestThenRestart();
        // Bans the cached guest's account, so the auto login after the countdown is refused.
        Standin.ban(guest.uname);
        SqLoginManager.getInstance().login();
        countDown();
        await("exit dialog", () -> dialog(ExitGameDialog.class) != null);
        // The exit dialog cannot be dismissed, and the picker stays beneath it.
        assertFalse(dialog(ExitGameDialog.class).isCancelable());
        assertTrue(dialog(FirstLoginDialog.class) != null);
        assertTrue(results.isEmpty());
    }

    @Test
    public void anExpiredTokenLogsTheUserInAgainAfterTheBanner() throws Exception {
        LoginHost.start();
        SqLoginManager.getInstance().login();
        await("silent guest registration", () -> !results.isEmpty());
        UserInfo.GuestUserInfo guest = (UserInfo.GuestUserInfo) UserInfoManager.getInstance().getCurrentUser();
        results.clear();

        // another broadcast of the same action is no 401
        activity.sendBroadcast(new Intent(TokenInvalidRequestInterceptor.SY_ERROR_CODE_ACTION)
                .setPackage(activity.getPackageName()).putExtra(TokenInvalidRequestInterceptor.SY_ERROR_CODE_EXTRA, 500));
        // Passing the countdown without any result shows the 500 code triggered nothing.
        countDown();
        assertTrue(results.isEmpty());

        // the account logs in elsewhere: the app's token is no longer valid
        Result<JSONObject> other = new Result<>(JSONObject.class);
        SqRequest.of(UrlSqPlatform.LOGIN).addParam("uname", guest.uname).addParam("hashed_password", guest.hashedPwd)
                .post(other, JSONObject.class);
        // Blocks until that login has answered, so the next request uses the old token only after
        // it is invalid.
        other.await();
        // Any request made with the old token now gets a 401, which brings up the banner naming
        // the guest.
        new SelfAccountManager().getBindList(null);
        await("401 banner", () -> banner() != null && banner().contains(guest.uid));
        // Passes the banner's countdown so the new login runs.
        countDown();
        await("logged in again", () -> !results.isEmpty());
        // the user was still logged in: the host hears of a change of account
        assertEquals("CHANGE_ACCOUNT ok " + guest.uid, results.get(0));
        // The user is the same guest, but with a token different from the stale one.
        assertNotEquals(guest.token, UserInfoManager.getInstance().getCurrentUser().token);
    }

    @Test
    public void afterLoginTheServerHearsOfItPopupsShowAndAGuestIsRemindedToBind() throws Exception {
        UserInfo.GuestUserInfo guest = guestThenRestart();
        // guest_limit 1 makes the login remind a guest to bind. The finally block resets it and
        // removes the popups from the state held in the system properties, so later tests see
        // neither.
        Standin.setSetting("guest_limit", 1);
        Standin.addPopup("login", 2, "welcome back");
        try {
            SqLoginManager.getInstance().login();
            countDown();
            await("reminder", () -> dialog(TouristBindDialog.class) != null);
            assertEquals("LOGIN ok " + guest.uid, results.get(0));
            // The popup is shown under a tag built from its id and text.
            await("login popup", () -> activity.getFragmentManager().findFragmentByTag("PopupBean(2)welcome back") != null);
            // The server received the agreement-confirm push that follows a login.
            assertFalse(Standin.received("userfiles/agreement/confirm_push").isEmpty());

            TouristBindDialog reminder = dialog(TouristBindDialog.class);
            View page = reminder.getChildFragmentManager().findFragmentByTag("TouristBindFragment").getView();
            // Continue closes the reminder without binding.
            page.findViewById(R.id.tourist_tv_continue).performClick();
            LoginHost.idle();
            assertNull(dialog(TouristBindDialog.class));
        } finally {
            Standin.setSetting("guest_limit", 0);
            ((java.util.Map<?, ?>) System.getProperties().get("standin.state")).remove("popups");
        }
    }

    @Test
    public void withThePgsSwitchOnThePgsSignInEndsCancelledAndTheCachedGuestLogsIn() throws Exception {
        // The PGS switch must be on before guestThenRestart, so the restarted host reads it; it is
        // switched off again in finally.
        Standin.setSetting("pgs_switch", true);
        try {
            UserInfo.GuestUserInfo guest = guestThenRestart();
            assertTrue(SqPgsSwitchBean.isEnable());
            // A direct PGS sign-in in an auto-login context, outside the manager, to see how it
            // ends here.
            LoginContext ctx = new LoginContext(LoginContext.LoginAction.AUTO_LOGIN, LoginType.PGS);
            SqLoginError[] error = new SqLoginError[1];
            new PGSLoginManager().login(activity, ctx, new ILoginListener() {
                @Override
                public void onSuccess(LoginContext c, UserInfo userInfo, boolean own) {
                    throw new AssertionError("PGS login succeeded");
                }

                @Override
                public void onFail(LoginContext c, LoginType type, SqLoginError e) {
                    error[0] = e;
                }
            });
            await("PGS answer", () -> error[0] != null);
            // PGS sign-in ends with CANCEL, and the context records that PGS was tried.
            assertEquals(SqLoginError.CANCEL, error[0].code);
            assertTrue(ctx.isHasTryPgs());

            // the auto login tries PGS first, then the cached guest
            SqLoginManager.getInstance().login();
            // Passes the banner's countdown so the auto login runs.
            countDown();
            await("auto login", () -> !results.isEmpty());
            assertEquals("LOGIN ok " + guest.uid, results.get(0));
        } finally {
            Standin.setSetting("pgs_switch", false);
        }
    }

    @Test
    public void aCachedGoogleTokenGoesStraightToTheServerAndFacebookToItsAbsentPage() throws Exception {
        Map<String, Object> off = Map.of("enable", false);
        // Auto login is turned off only around the start and turned on again in finally, even if
        // the start throws. The Google bypass is on for that start and turned off again by
        // startWith.
        Standin.setGameConfig("auto_login_config", off);
        try {
            LoginHost.startWith("third_party_login_bypass", Map.of("enable", true, "type", List.of("google")), off);
        } finally {
            Standin.setGameConfig("auto_login_config", Map.of("enable", true));
        }
        // what an earlier Google sign-in left
        SpUtils.getInstance().putString("sq_prefs_sea", "google_token", "g-token-" + System.nanoTime());
        SpUtils.getInstance().putString("sq_prefs_sea", "google_user_id", "g1");
        SqLoginManager.getInstance().login();
        View buttons = dialog(FirstLoginDialog.class).getView();

        button(buttons, R.id.first_login_buttonLayout, R.string.str_sy37_login_fb).performClick();
        // Facebook's page was started for a result, and its request code routes the cancel back
        // with no data.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        SqLoginManager.getInstance().onActivityResult(page.requestCode, Activity.RESULT_CANCELED, null);
        await("cancel tip", () -> activity.getString(R.string.str_sy37_login_cancel).equals(banner()));
        assertTrue(results.isEmpty());

        // The buttons are tapped with performClick, not LoginHost.click, so the clock is moved 3 s
        // before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The cached token lets the Google button log in with no sign-in page; the user type is
        // checked as GOOGLE.
        button(buttons, R.id.first_login_buttonLayout, R.string.str_sy37_login_gp).performClick();
        await("google login", () -> !results.isEmpty());
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();
        assertEquals(LoginType.GOOGLE, user.type);
        assertEquals("LOGIN ok " + user.uid, results.get(0));

        // the next start logs the cached Google user in with the cached token
        LoginHost.start();
        SqLoginManager.getInstance().login();
        countDown();
        await("auto login", () -> !results.isEmpty());
        assertEquals("LOGIN ok " + user.uid, results.get(0));
    }
}
