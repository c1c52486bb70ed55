/*
 * Routes a WebView's JavaScript alert, confirm, prompt and beforeunload requests, its full-screen
 * custom views and its file-chooser requests into native dialogs or handlers. Each JavaScript
 * dialog receives a JsResult, which the listener classes at the bottom settle: the positive button
 * confirms it, and the negative button, back key or dismissal cancel it. Showing and hiding a
 * custom view share state in DialogManager. The view is either attached to the popup reached
 * through dialogRef, or shown in a custom dialog kept in pendingDialog so that onHideCustomView
 * can dismiss it. The activity field must be set before onShowCustomView runs.
 */
package ui.webchrome

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cyrelia.social.navergame.R

import app.ui.click.CommonDialogBuilder
import app.ui.base.stack.PopupActivity
import dialogs.DialogHelper
import app.ui.DialogManager
import app.ui.DismissAction
import app.webview.FileUploader

import java.net.MalformedURLException
import java.net.URL

class DialogWebChromeClient : WebChromeClient() {

    /**
     * Host activity used only by onShowCustomView; the JavaScript dialogs take their activity from
     * DialogManager.currentActivity or from the WebView's context instead.
     */
    var activity: Activity? = null
    /**
     * When set, every file-chooser request is handed to it; when null, the platform default runs.
     */
    var fileChooserHandler: FileUploader.ShowFileChooserListener? = null

    companion object {
        /**
         * Shared match-parent layout params for views that should fill their FrameLayout parent.
         */
        @JvmField
        val fullSizeParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    fun getPageTitle(context: Context, url: String): String {
        var title = url
        if (URLUtil.isDataUrl(url)) {
            title = context.getString(R.string.common_js_title_default)
        } else {
            try {
                val javaUrl = URL(url)
                val host = javaUrl.protocol + "://" + javaUrl.host
                title = context.getString(R.string.common_js_title, host)
            } catch (ignored: MalformedURLException) {
            }
        }
        return title
    }

    /**
     * Reads the major Chrome version from the user agent: the digits between "Chrome/" (7
     * characters) and the next dot. For example, "Chrome/40.0" gives 40 and passes, while
     * "Chrome/39.9" fails. A missing token, a missing dot or a non-numeric major all return false.
     */
    fun isModernChrome(webView: WebView): Boolean {
        val ua = webView.settings.userAgentString
        val majorStart = ua.indexOf("Chrome/")
        if (majorStart <= 0) {
            return false
        }
        val majorEnd = ua.indexOf(".", majorStart + 7)
        if (majorEnd <= 0) {
            return false
        }
        val major = ua.substring(majorStart + 7, majorEnd).trim { it <= ' ' }
        try {
            return major.toInt() >= 40
        } catch (ignored: Exception) {
        }
        return false
    }

    /**
     * Reverses onShowCustomView along the same two branches: it detaches the view from the
     * referenced popup, or it dismisses the dialog in pendingDialog and clears it so that a later
     * hide does nothing.
     */
    override fun onHideCustomView() {
        if (DialogManager.currentActivity is PopupActivity) {
            val popup = DialogManager.dialogRef
            if (popup != null && popup.get() != null) {
                popup.get()?.detach()
            }
        } else if (!DialogManager.isActive
            && DialogManager.currentDialog != null
        ) {
            val dialog = DialogManager.pendingDialog
            if (dialog != null) {
                dialog.dismiss()
                DialogManager.pendingDialog = null
            }
        }
    }

    /**
     * Shows a one-button alert on DialogManager's current activity; OK confirms the result and the
     * back key cancels it. Without a live activity, the result is cancelled at once so that the
     * page's alert() call returns. Returning true tells the WebView the dialog is handled here.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        val activity = DialogManager.currentActivity
        if (activity != null && !activity.isFinishing) {
            val buttonText = R.string.common_dialog_ok
            val builder = CommonDialogBuilder(activity).apply {
                this.message = message
                this.positiveText = activity.resources.getString(buttonText)
                this.positiveListener = PromptConfirmListener(result, null)
            }
            val alertDialog = builder.create()
            alertDialog.setCancelable(true)
            // Touches outside the dialog do not close it; only the button or the back key end the
            // alert.
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.setOnCancelListener(CancelResultListener(result))
            alertDialog.show()
        } else {
            result.cancel()
        }
        return true
    }

    /**
     * Asks whether to leave the page, using the WebView's own context, which must be an unfinished
     * Activity. An empty page message is replaced by a default text. The positive button confirms
     * the result, while the negative button, cancel and dismiss all cancel it.
     */
    override fun onJsBeforeUnload(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        val context: Context? = view.context
        if (context == null || context !is Activity || context.isFinishing) {
            result.cancel()
        } else {
            val title = context.getString(R.string.common_js_dialog_before_unload_title)
            var msg = message
            if (message.isEmpty()) {
                msg = context.getString(R.string.common_js_dialog_before_unload)
            }

            DialogHelper.showConfirmDialog(
                context,
                title,
                msg,
                R.string.common_js_dialog_before_unload_positive_button,
                PromptConfirmListener(result, null),
                R.string.common_js_dialog_before_unload_negative_button,
                CancelResultListener(result),
                CancelResultListener(result),
                DismissResultListener(result),
                false
            )
        }
        return true
    }

    /**
     * Follows the same two-button flow as onJsBeforeUnload, but with no title, OK/Cancel labels
     * and the activity taken from DialogManager.
     */
    override fun onJsConfirm(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        val activity = DialogManager.currentActivity
        if (activity != null && !activity.isFinishing) {
            DialogHelper.showConfirmDialog(
                activity,
                null,
                message,
                R.string.common_dialog_ok,
                PromptConfirmListener(result, null),
                R.string.common_dialog_cancel,
                CancelResultListener(result),
                CancelResultListener(result),
                DismissResultListener(result),
                false
            )
        } else {
            result.cancel()
        }
        return true
    }

    override fun onJsPrompt(
        webView: WebView,
        url: String,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        // Prompts are handled natively only when isModernChrome passes; otherwise the base
        // WebChromeClient behaviour is used.
        if (!isModernChrome(webView)) {
            return super.onJsPrompt(webView, url, message, defaultValue, result)
        }
        val context: Context? = webView.context
        if (context == null || context !is Activity || context.isFinishing) {
            result.cancel()
        } else {
            val title = getPageTitle(context, url)
            val okButtonText = R.string.common_dialog_ok
            val cancelButtonText = R.string.common_dialog_cancel
            // Builds the prompt with a plain AlertDialog: the title comes from getPageTitle, and
            // the inflated layout's EditText is prefilled with defaultValue while its TextView
            // shows the message.
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setOnCancelListener(
                CancelResultListener(
                    result
                )
            )
            val messageView =
                LayoutInflater.from(context).inflate(R.layout.common_dialog_js_prompt, null)
            val input = messageView.findViewById<EditText>(R.id.value)
            input.setText(defaultValue)
            // Passing the EditText makes PromptConfirmListener return its current text through
            // JsPromptResult.confirm(String).
            builder.setPositiveButton(okButtonText, PromptConfirmListener(result, input))
            val messageText = messageView.findViewById<TextView>(R.id.message)
            messageText.text = message
            builder.setView(messageView)
            builder.setNegativeButton(cancelButtonText, CancelResultListener(result))
            // Dismiss, cancel and the negative button all lead to cancel on the same result.
            builder.setOnDismissListener(DismissResultListener(result))
            builder.show()
        }
        return true
    }

    /**
     * Only forwards to the base implementation; titles are not used here.
     */
    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
    }

    /**
     * Under a PopupActivity, the custom view is attached to the popup reached through
     * DialogManager.dialogRef. Otherwise, when DialogManager is not active but has a current
     * dialog, a custom dialog is opened and stored as pendingDialog for onHideCustomView. In any
     * other state, nothing is shown.
     */
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // Wrapped in DismissAction so that dismissing the custom dialog tells the WebView the view
        // is hidden; if callback is null, nothing is sent.
        val hider = { callback?.onCustomViewHidden() }
        // Throws if activity has not been set, even on the PopupActivity branch.
        var activity: Activity = this.activity!!
        if (DialogManager.currentActivity is PopupActivity) {
            val popup = DialogManager.dialogRef
            if (popup != null && popup.get() != null) {
                popup.get()
                    ?.attach(activity, view)
            }
        } else if (!DialogManager.isActive
            && DialogManager.currentDialog != null
        ) {
            val dialog = DialogHelper.showCustomDialog(
                activity,
                view,
                DismissAction(hider)
            )
            DialogManager.pendingDialog = dialog
        }
    }

    /**
     * Returning true means the handler is now responsible for answering filePathCallback; the base
     * call is used when no handler is set.
     */
    override fun onShowFileChooser(
        webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams
    ): Boolean {
        if (fileChooserHandler != null) {
            fileChooserHandler!!.onShowFileChooser(
                webView,
                filePathCallback,
                fileChooserParams
            )
            return true
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

    /**
     * Positive-button listener. With no EditText, it confirms a plain JsResult. With one, it casts
     * the result to JsPromptResult and confirms with the typed text, so an EditText must only be
     * passed together with a JsPromptResult.
     */
    class PromptConfirmListener(
        val jsResult: JsResult,
        val editText: EditText?
    ) :
        DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            if (editText == null) {
                jsResult.confirm()
            } else {
                (jsResult as JsPromptResult).confirm(editText.text.toString())
            }
        }
    }

    /**
     * Frame painted with the R.color.NNG_BK colour.
     */
    class BackgroundFrame(ctx: Context) : FrameLayout(ctx) {
        init {
            setBackgroundColor(ContextCompat.getColor(ctx, R.color.NNG_BK))
        }

        /**
         * Returning true consumes every touch that reaches the frame, so it is not passed on to
         * parent views.
         */
        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * Cancels the result on every dismissal, however the dialog was closed.
     */
    class DismissResultListener(val jsResult: JsResult) :
        DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            jsResult.cancel()
        }
    }

    /**
     * Serves as both the cancel listener (back key) and the negative-button listener; either way,
     * the result is cancelled.
     */
    class CancelResultListener(var jsResult: JsResult) :
        DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
        override fun onCancel(dialog: DialogInterface) {
            jsResult.cancel()
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            jsResult.cancel()
        }
    }
}
