/*
 * Shows a dialog that takes on its hosting activity's fullscreen state. show() first looks for the
 * Activity behind the dialog's context. If it finds one, it copies that activity's window flags
 * and system UI visibility onto the dialog window, and adds outside-touch handling, dimming, a
 * custom animation, a transparent background and pan-on-keyboard. If no Activity is found, the
 * dialog is shown with its default window settings. FLAG_NOT_FOCUSABLE is held only while
 * super.show() adds the window.
 */
package app.ui.click

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowManager
import com.cyrelia.social.navergame.R
import app.screen.DeviceSupport

open class FullscreenDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun show() {
        // Full screen logic
        window?.let { dialogWindow ->
            var context: Context? = getContext()

            // Unwrapping context
            while (context != null) {
                // Only the context itself or its immediate base can count as the Activity. Any
                // deeper wrapper chain ends with null, and the styling below is skipped.
                if (context is Activity) {
                    break
                }
                if (context is ContextThemeWrapper && ((context as ContextThemeWrapper).baseContext is Activity)) {
                    context = (context as ContextThemeWrapper).baseContext
                } else if (context is ContextWrapper && ((context as ContextWrapper).baseContext is Activity)) {
                    context = (context as ContextWrapper).baseContext
                } else {
                    context = null
                }
            }

            (context as? Activity)?.let { activity ->
                val activityWindow = activity.window

                // Copy flags and set layout params
                val layoutParams = dialogWindow.attributes
                // Starting from the activity's flags keeps its window flags on the dialog. The
                // added flags pass touches outside the dialog to the windows behind and report
                // those outside taps to the dialog.
                layoutParams.flags = activityWindow.attributes.flags or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND

                layoutParams.windowAnimations = R.style.CustomDialog_Animation
                // Reassigned so the window applies the modified attributes.
                dialogWindow.attributes = layoutParams

                if (DeviceSupport.isEnabled()) {
                    dialogWindow.navigationBarColor = Color.TRANSPARENT
                }

                // Pan rather than resize, so an open keyboard shifts the dialog instead of
                // shrinking it.
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                // System UI visibility flags
                var systemUiVisibility = activityWindow.decorView.systemUiVisibility
                // Keeps the activity's existing UI flags and adds a hidden navigation bar in
                // sticky immersive mode, so showing the dialog does not bring the bars back.
                systemUiVisibility = systemUiVisibility or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

                // FLAG_NOT_FOCUSABLE is set only around super.show() and cleared right after it. Keep
                // this order so the flag is in effect only while the window is being added.
                dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                dialogWindow.decorView.systemUiVisibility = systemUiVisibility
            }
        }

        super.show()
        // Runs even when no Activity was found, in which case it clears a flag that was never set.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
