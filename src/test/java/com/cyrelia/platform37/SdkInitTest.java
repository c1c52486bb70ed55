/*
 * Drives the SDK's init through GameHost and checks what the player sees and what the game and
 * server hear: the update prompt, the agreement dialog that the popup style picks, the resign on a
 * higher privacy version, and a refused init. Each test sets Standin's config before start, finds
 * dialogs by class name, clicks their views and waits with await. results collects the init
 * outcomes, where "0 0" marks success and "0 1" failure, as the await labels show.
 * Standin.received(CONFIRM) lists each privacy confirmation sent, which confirmed reads by index.
 */
package com.cyrelia.platform37;

import static com.cyrelia.platform37.GameHost.await;
import static com.cyrelia.platform37.GameHost.click;
import static com.cyrelia.platform37.GameHost.dialog;
import static com.cyrelia.platform37.GameHost.idle;
import static com.cyrelia.platform37.GameHost.results;
import static com.cyrelia.platform37.GameHost.shown;
import static com.cyrelia.platform37.GameHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.platform.ui.FirstLoginAgreementChooseDialog;
import com.cyrelia.platform.ui.FirstLoginAgreementCommonDialog;
import com.cyrelia.platform.ui.FirstLoginAgreementDialog;
import com.cyrelia.platform.ui.FirstLoginAgreementPolicyDialog;
import com.sq.channel.sq.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.Permission;
import java.util.Map;

import standin.Standin;

/** The SDK's init from the game's start: M-init, the update prompt, S-init and the agreements. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = GameHost.SANDBOX)
public class SdkInitTest {

    /**
     * Path whose received bodies are the privacy confirmations; each is a map holding
     * accept_agreement and type, as confirmed() reads them.
     */
    private static final String CONFIRM = "userfiles/agreement/confirm_privacy";

    @After
    public void tearDown() {
        // JUnit runs this after every test, pass or fail, so finish is called even when an assert
        // has thrown.
        GameHost.finish();
    }

    /** First run: after M- and S-init the agreement shows; accepting it is confirmed to the server and ends init. */
    @Test
    public void firstRunAgreementAcceptedEndsInit() {
        GameHost.start();
        DialogFragment agreement = dialog("FirstLoginAgreementDialog");
        // S-init's agreement pages are in place when the dialog opens
        assertEquals("https://sdk-api.xscs2.test/page/terms", UrlSqPlatform.SEA_TERMSOFSERVICE);
        // Nothing has reached the game yet, so init is still held open while the agreement is up.
        assertTrue(results.isEmpty());
        click(agreement, R.id.agree_txt);
        await("init success", () -> results.contains("0 0"));
        // The confirmation is awaited apart from the init result, since the success result alone
        // does not show that the request was received.
        await("privacy confirmed", () -> !Standin.received(CONFIRM).isEmpty());
        assertEquals("true 1", confirmed(0));
    }

    @Test
    public void anOptionalUpdateOpensTheMarketOrIsIgnoredThenInitGoesOn() {
        // Type 2 is the optional update of the test's name; desc becomes the dialog's text and url
        // the market link checked below.
        GameHost.start(() -> Standin.setGameConfig("upgrade_config", Map.of("type", 2, "version", "2", "desc", "New maps",
                "url", "https://sdk-api.xscs2.test/page/official")));
        DialogFragment update = dialog("UpdateDialog");
        assertEquals("New maps", text(update, com.cyrelia.common.R.id.info_dialog_txt_content));
        click(update, com.cyrelia.common.R.id.info_dialog_btn_ok);
        // The OK button's effect is read from the next activity started on the host's activity,
        // whose data must be the configured url.
        Intent market = shadowOf(GameHost.activity).getNextStartedActivity();
        assertEquals("https://sdk-api.xscs2.test/page/official", market.getDataString());
        assertNull("init waits for the dialog", shown("FirstLoginAgreementDialog"));

        // The same update dialog's cancel is clicked, so init goes on only when the optional
        // update is passed by.
        click(update, com.cyrelia.common.R.id.info_dialog_btn_cancel);
        dialog("FirstLoginAgreementDialog");
    }

    @Test
    public void aForcedUpdateCannotBeIgnoredAndItsCloseAsksToExit() {
        GameHost.start(() -> Standin.setGameConfig("upgrade_config", Map.of("type", 1, "version", "2", "url", "https://sdk-api.xscs2.test/page/official")));
        DialogFragment update = dialog("UpdateDialog");
        // With type 1 the cancel button is hidden, leaving only close.
        assertEquals(View.GONE, update.getView().findViewById(com.cyrelia.common.R.id.info_dialog_btn_cancel).getVisibility());
        click(update, com.cyrelia.common.R.id.info_dialog_img_close);
        dialog("ExitGameDialog");
        // The exit prompt opens on top; the update dialog stays added and the agreement never
        // opens.
        assertTrue(update.isAdded());
        assertNull(shown("FirstLoginAgreementDialog"));
    }

    /** Style 1's cancel only shows the reject notice; the agreement stays until accepted. */
    @Test
    public void basicAgreementRejectedStaysUntilAccepted() {
        GameHost.start();
        DialogFragment agreement = dialog("FirstLoginAgreementDialog");
        click(agreement, R.id.cancel_txt);
        // The reject notice has its own cancel_txt; closing it returns to the agreement rather
        // than ending init.
        click(dialog("FirstLoginAgreementRejectDialog"), R.id.cancel_txt);
        assertNull(shown("FirstLoginAgreementRejectDialog"));
        assertTrue(agreement.isAdded());
        assertTrue(results.isEmpty());
        assertTrue(Standin.received(CONFIRM).isEmpty());
    }

    /** Style 2 (KR): starting needs the required choices ticked, else the reject notice shows. */
    @Test
    public void chooseAgreementNeedsTheRequiredChoices() {
        GameHost.start(() -> Standin.setGameConfig("privacy_popup_config", Map.of("popup_style", 2)));
        DialogFragment agreement = dialog("FirstLoginAgreementChooseDialog");
        // Nothing is ticked yet, so this start only opens the reject notice and no result is sent.
        click(agreement, R.id.start_agree_agreement);
        dialog("FirstLoginAgreementRejectDialog");
        assertTrue(results.isEmpty());

        // Both required switches are ticked on the same dialog before starting again.
        click(agreement, R.id.switch_user_agreement);
        click(agreement, R.id.switch_collection_agreement);
        click(agreement, R.id.start_agree_agreement);
        await("init success", () -> results.contains("0 0"));
        assertNull(shown("FirstLoginAgreementChooseDialog"));
    }

    /** Style 3 (EU): "agree to all" accepts; closing and quitting is the refusal, which fails init. */
    @Test
    public void policyAgreementAcceptsAllOrQuits() {
        GameHost.start(() -> Standin.setGameConfig("privacy_popup_config", Map.of("popup_style", 3)));
        click(dialog("FirstLoginAgreementPolicyDialog"), R.id.collection_agreement_close);
        DialogFragment exit = dialog("FirstLoginAgreementExitDialog");
        // The previous manager is saved so the finally block can put it back for the rest of the
        // run.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            // The exit button ends the process with status 0, which NoExit turns into the
            // SecurityException caught below.
            click(exit, R.id.exit_txt);
            throw new AssertionError("the app did not quit");
        } catch (SecurityException quit) {
            assertEquals("exit 0", quit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        idle();
        // The refusal is the only result: "[0 1]" shows no success was sent before it.
        assertEquals("[0 1]", results.toString());
        await("refusal sent", () -> !Standin.received(CONFIRM).isEmpty());
        assertEquals("false 1", confirmed(0));

        // After the quit the app is launched again; the policy dialog shows anew because the
        // refusal did not count as acceptance.
        GameHost.launch();
        click(dialog("FirstLoginAgreementPolicyDialog"), R.id.all_agree_agreement);
        await("init success", () -> results.contains("0 0"));
    }

    /** The server's popup style picks the dialog; unknown styles and the resign get the basic one. */
    @Test
    public void popupStyleChoosesTheAgreementDialog() {
        assertTrue(FirstLoginAgreementCommonDialog.newInstance(1) instanceof FirstLoginAgreementDialog);
        assertTrue(FirstLoginAgreementCommonDialog.newInstance(2) instanceof FirstLoginAgreementChooseDialog);
        assertTrue(FirstLoginAgreementCommonDialog.newInstance(3) instanceof FirstLoginAgreementPolicyDialog);
        // Both 999 and 7 fall back to the basic dialog, as style 1 does.
        assertTrue(FirstLoginAgreementCommonDialog.newInstance(999) instanceof FirstLoginAgreementDialog);
        assertTrue(FirstLoginAgreementCommonDialog.newInstance(7) instanceof FirstLoginAgreementDialog);
    }

    /** Later runs: a higher protocol version asks to sign again, once; the same version does not. */
    @Test
    public void aHigherProtocolVersionAsksForAResignOnce() {
        GameHost.ready();
        Standin.setSetting("privacy_version", 2);
        GameHost.launch();
        // ready() has already finished one init, so with privacy_version raised to 2 this launch
        // shows the basic dialog as a resign.
        DialogFragment resign = dialog("FirstLoginAgreementDialog");
        assertEquals("Updated terms", text(resign, R.id.title_txt));
        assertTrue(results.isEmpty());
        click(resign, R.id.agree_txt);
        await("init success", () -> results.contains("0 0"));
        // Size 2 means ready's first confirmation plus the resign's, so index 1 below is the
        // resign with type 2.
        await("resign confirmed", () -> Standin.received(CONFIRM).size() == 2);
        assertEquals("true 2", confirmed(1));

        // The third launch keeps version 2, which is now accepted, so init ends without any
        // dialog.
        GameHost.launch();
        await("init success", () -> results.contains("0 0"));
        assertNull(shown("FirstLoginAgreementDialog"));
    }

    /** The server refuses M-init: the game hears the failure and a toast with the codes stays. */
    @Test
    public void initFailsWhenTheServerRefuses() {
        GameHost.start(() -> Standin.setSetting("refuse_init", 9001));
        await("init failure", () -> results.contains("0 1"));
        String toast = GameHost.toast();
        assertTrue(toast, toast.startsWith("Initialization failed, please restart the game["));
        // The refusing code 9001 closes the bracket after a slash; the part before the slash is
        // not checked.
        assertTrue(toast, toast.endsWith("/9001]"));
        assertNull(shown("FirstLoginAgreementDialog"));
    }

    /** "accept type" of the n-th privacy confirmation the server got. */
    private static String confirmed(int n) {
        // Throws if fewer than n+1 confirmations were received, so callers await the count first.
        Map<?, ?> sent = (Map<?, ?>) Standin.received(CONFIRM).get(n);
        // A numeric type that arrives as a double prints as, for example, "1.0"; dropping ".0"
        // gives "true 1".
        return sent.get("accept_agreement") + " " + String.valueOf(sent.get("type")).replace(".0", "");
    }

    /** Turns the app's exitProcess into an exception the test can see. */
    private static final class NoExit extends SecurityManager {
        @Override
        public void checkExit(int status) {
            // The status is put in the message so the test can assert "exit 0".
            throw new SecurityException("exit " + status);
        }

        /**
         * Empty on purpose so every other permission check passes and only exit is blocked.
         */
        @Override
        public void checkPermission(Permission perm) {
        }
    }
}
