/*
 * Robolectric tests of the engine's UI requests: toasts, message boxes, the text input dialog, the
 * debug and version dialogs, and how the back key leads to the exit dialog or to the engine. Each
 * test starts its own MainActivityFullScreen through EngineHost.start(), drives EvtHelper, and
 * runs posted UI work with EngineHost.idle(). It then inspects the shown dialogs and the calls
 * ShadowEvtHelper recorded, and EngineHost.end() cleans up after every test.
 */
package org.bradalix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralravel.xgame.MainActivityFullScreen;
import com.tg.xscs2.gb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The engine's tips, dialogs and text input, and the back key's way to the exit. */
@RunWith(RobolectricTestRunner.class)
public class EngineDialogTest {

    @After
    public void tearDown() {
        EngineHost.end();
    }

    /**
     * Depth-first search that checks the view itself and then each child in order. It returns the
     * first view of the given type, or null if the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A full press needs both down and up. idle() then runs whatever the key handling posted.
     */
    private static void pressBack(MainActivityFullScreen activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        EngineHost.idle();
    }

    @Test
    public void toastAndMessageBoxShowTheEnginesText() {
        EngineHost.start();
        EvtHelper.showToast("Saved", false);
        EvtHelper.showMessageBox("Server is busy", "Notice", false);
        EngineHost.idle();

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(box).getTitle().toString());
        assertEquals("Server is busy", shadowOf(box).getMessage().toString());
    }

    @Test
    public void textInputGivesTheTypedTextToTheEngine() {
        EngineHost.start();
        // The first argument, 7, identifies the request and comes back as the result's first
        // value; "Bob" is the starting text.
        EvtHelper.showEditTextDialog(7, "Name", "Bob", "your name", 0, 0, 0, 0, 0, -1);
        EngineHost.idle();
        ImeInputDialog input = ImeInputDialog.activeInstance;
        assertTrue(input.isShowing());
        EditText field = find(input.getWindow().getDecorView(), EditText.class);
        assertEquals("Bob", field.getText().toString());

        field.setText("Alice");
        // Clicking the first Button in the dialog's tree confirms it. The engine then gets (7,
        // "Alice", 1), activeInstance is cleared, and an IME height of 0 is reported.
        find(input.getWindow().getDecorView(), Button.class).performClick();
        EngineHost.idle();
        assertNull(ImeInputDialog.activeInstance);
        assertFalse(input.isShowing());
        ShadowEvtHelper.Call result = ShadowEvtHelper.named("nativeSetEditTextDialogResult").get(0);
        assertEquals(7, result.arg(0));
        assertEquals("Alice", result.arg(1));
        assertEquals(1, result.arg(2));
        assertEquals(0, ShadowEvtHelper.named("nativeNotifyImeHeight").get(0).arg(0));
    }

    @Test
    public void debugConfirmTellsTheEngine() {
        EngineHost.start();
        EvtHelper.capiShowDebugConfirm();
        EngineHost.idle();
        // Even the negative choice must produce exactly one result call to the engine.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        EngineHost.idle();
        assertEquals(1, ShadowEvtHelper.named("nativeNotifyDebugConfirmResult").size());
    }

    @Test
    public void versionTipsEndTheGameOnOk() {
        MainActivityFullScreen activity = EngineHost.start();
        EvtHelper.capiOnMainVersionTooLow();
        EngineHost.idle();
        AlertDialog mismatch = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.TipsText), shadowOf(mismatch).getTitle().toString());

        EvtHelper.capiOnApkVersionError();
        EngineHost.idle();
        AlertDialog lowVersion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.LowVersionTips), shadowOf(lowVersion).getMessage().toString());
        // Confirming the low-version tip both finishes the activity and kills the process.
        lowVersion.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EngineHost.idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void backAsksBeforeExitingAndExitEndsTheActivity() {
        MainActivityFullScreen activity = EngineHost.start();
        pressBack(activity);
        assertNull("the first back just after a resume is dropped", ShadowAlertDialog.getLatestAlertDialog());

        // Moving the clock on by 3 seconds takes the next press past the window in which a back
        // press after resume is dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        pressBack(activity);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ExitTips), shadowOf(exit).getMessage().toString());
        // In the exit dialog, the negative button is the one that ends the activity.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        EngineHost.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesToTheEngineWhenItTakesTheKeyAndToTheExitWhenItLeavesIt() {
        MainActivityFullScreen activity = EngineHost.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        EvtHelper.capiEnableSystemReturnKeyCallback(true);
        // With the callback enabled, back goes to the engine as message 8. The second press is
        // ignored while the first is still unanswered.
        pressBack(activity);
        pressBack(activity);
        assertEquals("one key message until the engine answers", 1, ShadowEvtHelper.messages(8).size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A false answer means the engine leaves the key alone, so the exit dialog is shown and
        // the pending flag is cleared.
        EvtHelper.capiSystemReturnKeyCallbackResult(false);
        EngineHost.idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.ExitTips), shadowOf(exit).getMessage().toString());
        assertFalse(EvtHelper.returnKeyPending);
    }
}
