/*
 * Builds a SimpleDialog from text and listener fields that a caller assigns before calling
 * create(). create() inflates the shared simple layout, binds its views, then shows or hides each
 * part. The title, message and each of the three buttons appear only when their text is non-null
 * and non-empty. Each shown button gets a click listener that wraps the dialog and the caller's
 * listener.
 */
package app.ui.click

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.cyrelia.social.navergame.R

open class CommonDialogBuilder {
    var activity: Activity
    @JvmField var title: String? = null
    @JvmField var message: String? = null
    @JvmField var negativeText: String? = null
    @JvmField var negativeListener: DialogInterface.OnClickListener? = null
    @JvmField var positiveText: String? = null
    @JvmField var positiveListener: DialogInterface.OnClickListener? = null
    @JvmField var dismissListener: DialogInterface.OnDismissListener? = null

    constructor(activity: Activity) {
        this.activity = activity
    }

    open fun create(): SimpleDialog {
        val customDialog = SimpleDialog(activity)

        // The decor view serves only as the parent for layout params; attachToRoot is false, so
        // the view is not added to the activity.
        val contentView = LayoutInflater.from(activity).inflate(
            R.layout.common_dialog_simple_layout,
            activity.window.decorView.rootView as ViewGroup,
            false
        )

        customDialog.setContentView(contentView)
        // Must follow setContentView, since bindViews looks the views up with findViewById on the
        // dialog's content.
        customDialog.bindViews()
        // Throws if the dialog has no window; 0.8 dims the activity behind to 80 percent.
        customDialog.window!!.setDimAmount(0.8f)

        // Set only when non-null; otherwise the dialog keeps the listener it registered on itself.
        dismissListener?.let { customDialog.setOnDismissListener(it) }

        customDialog.titleView?.let {
            if (title != null && title!!.isNotEmpty()) {
                customDialog.titleView.text = title
            } else {
                customDialog.titleView.visibility = View.GONE
            }
        }

        if (message != null && message!!.isNotEmpty()) {
            customDialog.contentView.text = message
            // With a message, the buttons sit side by side; without one, the container keeps the
            // orientation from the layout file.
            customDialog.buttonContainer.orientation = LinearLayout.HORIZONTAL
        } else {
            customDialog.contentView.visibility = View.GONE
        }

        // Copied into locals so the lambdas below use the values as they stood when create() was
        // called.
        val negativeText = this.negativeText
        val negativeListener = this.negativeListener
        val positiveText = this.positiveText
        val positiveListener = this.positiveListener
        // The neutral button is never configured, so it always ends up hidden
        val neutralText: String? = null
        val neutralListener: DialogInterface.OnClickListener? = null

        // For example, negativeText "Cancel" shows the button, while "" or null sets it to GONE so
        // it takes no space in the row.
        customDialog.negativeButton?.let { button ->
            if (!customDialog.isEmptyText(negativeText)) {
                button.text = negativeText
                button.setOnClickListener(DialogDismissClickListener(customDialog, negativeListener))
            } else {
                button.visibility = View.GONE
            }
        }

        customDialog.neutralButton?.let { button ->
            if (!customDialog.isEmptyText(neutralText)) {
                button.text = neutralText
                button.setOnClickListener(DialogDismissClickListener2(customDialog, neutralListener))
            } else {
                button.visibility = View.GONE
            }
        }

        customDialog.positiveButton?.let { button ->
            if (!customDialog.isEmptyText(positiveText)) {
                button.text = positiveText
                button.setOnClickListener(DialogDismissClickListener3(customDialog, positiveListener))
            } else {
                button.visibility = View.GONE
            }
        }

        return customDialog
    }
}
