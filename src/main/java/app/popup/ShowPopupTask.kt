/*
 * Runnable that builds a LoadingPopup for an activity, shows it over the topmost stacked dialog
 * and records it in PopupHelper.popupRef. It does nothing when the activity is finishing or
 * PopupHelper.showing is already false.
 */
package app.popup

import android.app.Activity
import android.view.Gravity
import android.view.View
import app.navigation.BaseDialog
import app.ui.base.stack.FileChooserFragment
import java.lang.ref.WeakReference

class ShowPopupTask(val activity: Activity, val clickListener: View.OnClickListener?) : Runnable {

    override fun run() {
        if (activity.isFinishing || !PopupHelper.showing) {
            return
        }
        try {
            val popup = LoadingPopup(activity)
            popup.dismissListener = clickListener

            val fragment = activity.fragmentManager.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")
            // Shown over the window of the topmost stacked dialog
            if (fragment is FileChooserFragment && fragment.lifecycleCallbacks.isNotEmpty()) {
                val topPopup = fragment.lifecycleCallbacks.last()
                if (topPopup is BaseDialog) {
                    val window = topPopup.window
                    if (window != null) {
                        val decorView = window.decorView
                        popup.showAtLocation(decorView.rootView, Gravity.CENTER, 0, 0)
                    }
                }
            }
            PopupHelper.popupRef = WeakReference(popup)
        } catch (e: Exception) {
            // Any failure clears the showing flag and logs the exception.
            PopupHelper.showing = false
            PopupHelper.logger.error(e)
        }

    }
}
