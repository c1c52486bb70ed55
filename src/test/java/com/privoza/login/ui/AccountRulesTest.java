/*
 * Checks checkAccountAndPwd against the register and bind rules, reading each refusal message from
 * the toast it shows. setUp builds a real activity and initialises SQContextWrapper with it. Each
 * refused case drains the main looper, and lastToast then reads the newest attached window that
 * holds a tv_msg view, reaching it through reflection.
 */
package com.privoza.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrelia.common.util.SQContextWrapper;
import com.privoza.login.self.RegRuleChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

/** The account and password rules of register and bind (6 to 18, [A-Za-z0-9_]; letters and digits, specials !@#$%^&*_). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountRulesTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQContextWrapper.init(activity);
    }

    @Test
    public void accountsAreSixToEighteenLettersDigitsOrUnderscores() {
        // The bounds: "abc_12" has 6 characters and "a23456789012345678" has 18. The 5-character
        // "abc12" and the 19-character "a234567890123456789" get the length tip.
        assertTrue(checkAccountAndPwd(activity, "abc_12", "pass12"));
        assertTrue(checkAccountAndPwd(activity, "a23456789012345678", "pass12"));
        assertRejected("abc12", "pass12", "Account: 6 to 18 characters");
        assertRejected("a234567890123456789", "pass12", "Account: 6 to 18 characters");
        // A space has its own tip, while another unlisted character such as '-' gets the
        // character-set tip.
        assertRejected("abc 123", "pass12", "The account must not contain spaces");
        assertRejected("abc-123", "pass12", "The account may only contain letters, digits and _");
        assertRejected("", "", "Please enter an account and a password");
    }

    @Test
    public void passwordsNeedLettersAndDigitsAndOnlyTheListedSpecials() {
        // Every listed special character is accepted together with a letter and a digit. Digits
        // only, letters only and the 3-character "ab1" all get the same password tip.
        assertTrue(checkAccountAndPwd(activity, "player1", "Ab1!@#$%^&*_"));
        assertRejected("player1", "123456", "Password: 6 to 18 characters with letters and digits");
        assertRejected("player1", "abcdef", "Password: 6 to 18 characters with letters and digits");
        assertRejected("player1", "ab1", "Password: 6 to 18 characters with letters and digits");
        assertRejected("player1", "ab1 cd2", "The password must not contain spaces");
        assertRejected("player1", "ab1-cd2", "The password may only contain letters, digits and !@#$%^&*_");
        // the password may not repeat the account, in any case
        assertRejected("Player1", "player1", "The account and the password must differ");
        // isPwdValid on its own refuses this 20-character password, past the limit of 18.
        assertFalse(RegRuleChecker.isPwdValid("abc12345678901234567"));
    }

    private void assertRejected(String account, String pwd, String tip) {
        assertFalse(checkAccountAndPwd(activity, account, pwd));
        // Drains the main looper so the toast is shown before lastToast reads it.
        ShadowLooper.idleMainLooper();
        assertEquals(tip, lastToast());
    }

    private static boolean checkAccountAndPwd(Activity activity, String account, String pwd) {
        // checkAccountAndPwd is a Kotlin top-level function, reached from Java through the
        // Login_ui_utilsKt class.
        return Login_ui_utilsKt.checkAccountAndPwd(activity, account, pwd);
    }

    /** The text of the newest window that shows a message (ToastView adds one window per toast). */
    static String lastToast() {
        try {
            // WindowManagerGlobal is a hidden framework class. Reflection takes its getInstance()
            // singleton and the private mViews list of attached root views.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            @SuppressWarnings("unchecked") List<View> views = (List<View>) field.get(instance);
            // Walks from the end of the list and returns the first window containing a tv_msg
            // TextView, or null if none has one. Reflection failures fail the test as an
            // AssertionError.
            for (int i = views.size() - 1; i >= 0; i--) {
                View msg = views.get(i).findViewById(com.cyrelia.common.R.id.tv_msg);
                if (msg instanceof TextView) {
                    return ((TextView) msg).getText().toString();
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
