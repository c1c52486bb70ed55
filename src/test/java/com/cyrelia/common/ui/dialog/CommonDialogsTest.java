/*
 * Opens each of the SDK's dialogs over a plain Robolectric activity and checks their text, buttons
 * and dismissal. Fragment dialogs are found through shown(), which first runs queued main-thread
 * work and pending fragment transactions, so a null result means the dialog is gone. Web-backed
 * dialogs are driven through the "Tools" object registered on their web view. The loading dialog
 * and the toast are checked through Robolectric's dialog and window-manager shadows.
 */
package com.cyrelia.common.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.webview.SQBaseJSInterface;
import com.sq.webview.view.SQWebView;
import com.cyrelia.common.R;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.ui.widget.ToastView;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAgreementUtil;
import com.cyrelia.common.util.SqAtyRef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The SDK's own dialogs open over the game's activity, show their text and close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDialogsTest {

    private Activity mActivity;

    @Before
    public void setUp() {
        SpUtils.getInstance().setContext(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // SDK code shows its dialogs over the context given here, so it must be the test's
        // activity.
        SQContextWrapper.init(mActivity);
    }

    /**
     * Both steps are needed. Idling runs posted show and dismiss calls, and
     * executePendingTransactions commits fragment adds and removes; without them the lookup could
     * see stale state. The caller picks T unchecked, so a wrong type only fails where the result
     * is used.
     */
    private <T extends DialogFragment> T shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        mActivity.getFragmentManager().executePendingTransactions();
        @SuppressWarnings("unchecked")
        T dialog = (T) mActivity.getFragmentManager().findFragmentByTag(tag);
        return dialog;
    }

    /**
     * Depth-first search that returns the first SQWebView in child order, or null when the tree
     * holds none.
     */
    private static SQWebView findWebView(View view) {
        if (view instanceof SQWebView) {
            return (SQWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SQWebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void termsDialogLoadsThePageAndClosesFromTheButtonOrThePage() {
        SqAgreementUtil.onAgreementClick("https://sdk-api.xscs2.test/page/terms", "center", mActivity);
        AgreementDialog dialog = shown("AgreementDialog");
        ShadowWebView web = shadowOf(findWebView(dialog.getView()).getRealWebView());
        // The dialog appends a lang query to the URL, so only the prefix is compared.
        assertTrue(web.getLastLoadedUrl().startsWith("https://sdk-api.xscs2.test/page/terms?lang="));

        ((SQBaseJSInterface) web.getJavascriptInterface("Tools")).close();
        // Closing from the page must remove the fragment.
        assertNull(shown("AgreementDialog"));

        // The dialog is reopened to check the second way out, the close icon.
        SqAgreementUtil.onAgreementClick("https://sdk-api.xscs2.test/page/terms", "center", mActivity);
        shown("AgreementDialog").getView().findViewById(R.id.page_agreement_iv_close).performClick();
        assertNull(shown("AgreementDialog"));
    }

    @Test
    public void banDialogOpensTheBanPageAndCancelCloses() {
        ExitGameDialog dialog = ExitGameDialog.newInstance("You are banned", true, "Contact us");
        SqAtyRef.showDialogFragment(mActivity, dialog, "exit");
        // The explicit type argument is needed because shown's result has no target type to infer
        // T from.
        View view = this.<ExitGameDialog>shown("exit").getView();
        assertEquals("You are banned", ((TextView) view.findViewById(R.id.page_exit_game_title)).getText().toString());
        TextView sure = view.findViewById(R.id.page_exit_tv_sure);
        // The confirm button shows the third argument as its label.
        assertEquals("Contact us", sure.getText().toString());

        // The confirm button opens the ban customer-service address with ACTION_VIEW. Only its
        // prefix is compared.
        sure.performClick();
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith(UrlSqPlatform.CUSTOMER_SERVICE_BAN));

        view.findViewById(R.id.page_exit_tv_cancel).performClick();
        assertNull(shown("exit"));
    }

    @Test
    public void infoDialogShowsItsTextAndOkCloses() {
        SqCommonInfoDialog dialog = SqCommonInfoDialog.newInstance("Notice", "Server maintenance");
        // A one-element array gives the lambda a flag it can set.
        boolean[] ok = new boolean[1];
        dialog.setOnOkListener(v -> ok[0] = true);
        SqAtyRef.showDialogFragment(mActivity, dialog, "info");
        View view = this.<SqCommonInfoDialog>shown("info").getView();
        assertEquals("Server maintenance", ((TextView) view.findViewById(R.id.info_dialog_txt_content)).getText().toString());

        // OK must both run the listener and dismiss the dialog.
        view.findViewById(R.id.info_dialog_btn_ok).performClick();
        assertTrue(ok[0]);
        assertNull(shown("info"));
    }

    @Test
    public void webDialogLoadsThePageWithCommonParamsAndThePageCanConfirmIt() throws Exception {
        // FullWebViewDialog is a plain Dialog rather than a fragment, so it is shown and checked
        // directly instead of through shown().
        FullWebViewDialog dialog = new FullWebViewDialog(mActivity);
        dialog.setUrl("https://sdk-api.xscs2.test/page/notice");
        dialog.show();
        ShadowWebView web = shadowOf(dialog.mWebView.getRealWebView());
        android.net.Uri loaded = android.net.Uri.parse(web.getLastLoadedUrl());
        assertEquals("/page/notice", loaded.getPath());
        // The dialog adds the common gid and pid parameters to the query while keeping the path
        // unchanged.
        assertEquals("1001", loaded.getQueryParameter("gid"));
        assertEquals("1", loaded.getQueryParameter("pid"));

        ((com.cyrelia.common.other.BaseJsObj) web.getJavascriptInterface("Tools")).confirm();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingShowsAndHides() {
        // LoadingDialogManager is a singleton, so the test reads back the dialog it created from
        // the shadow's latest dialog.
        LoadingDialogManager.getInstance().showLoading(mActivity, "Paying");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
        assertEquals("Paying", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());

        LoadingDialogManager.getInstance().hideLoading();
        assertFalse(dialog.isShowing());
        // The manager's own state must also report that nothing is showing.
        assertFalse(LoadingDialogManager.getInstance().isShowing());
    }

    @Test
    public void loadingAfterOneThatNeverShowedTakesTheNewActivityAndMessage() {
        // The first two calls use a finishing activity and a non-activity context. A later call
        // with a live activity must then show its own message, "Loading", rather than the earlier
        // "Paying".
        Activity closing = Robolectric.buildActivity(Activity.class).setup().get();
        closing.finish();
        LoadingDialogManager.getInstance().showLoading(closing, "Paying");
        LoadingDialogManager.getInstance().showLoading(closing.getApplicationContext(), "Paying");

        LoadingDialogManager.getInstance().showLoading(mActivity, "Loading");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Loading", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // Hiding stops this dialog from staying in the manager singleton for later tests.
        LoadingDialogManager.getInstance().hideLoading();
    }

    /**
     * ToastView adds its view straight to the window manager, so the shadow's view list is the
     * only place to find it.
     */
    private java.util.List<View> windowViews() {
        org.robolectric.shadows.ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(mActivity.getWindowManager());
        return wm.getViews();
    }

    @Test
    public void toastIsAddedToTheWindowAndGoesAway() {
        // The toast lasts 3000 ms, and idling 4 seconds later moves past that.
        ToastView.show(mActivity, "Saved", 3000, true);
        View toast = windowViews().stream()
                .filter(v -> v.findViewById(R.id.tv_msg) != null).findFirst().orElse(null);
        assertNotNull(toast);
        assertEquals("Saved", ((TextView) toast.findViewById(R.id.tv_msg)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertFalse(windowViews().contains(toast));
    }
}
