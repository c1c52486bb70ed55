/*
 * A dialog that runs its own lifecycle registry and a FragmentStack driven by that registry. The
 * registry moves to created in onCreate, resumed on attach to the window, paused on detach and
 * destroyed on dismiss. The host lifecycle passed in decides which stack callbacks run. Several
 * paths reapply the activity's immersive system UI flags to the dialog window so the navigation
 * bar stays hidden. Loading is reported on create and unloading on dismiss to DialogManager's
 * callback listener, if one is set.
 */
package app.navigation

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.log.TagLogger
import app.screen.DeviceSupport
import app.screen.KeyboardDetector
import app.ui.Function0Runnable
import app.ui.DialogManager
import com.cyrelia.social.navergame.R

abstract class BaseDialog(
    context: Context,
    lifecycle: Lifecycle,
    theme: Int
) : Dialog(context, theme), LifecycleOwner, LifecycleCallbacks, FragmentStack.StackObserver,
    KeyboardDetector.KeyboardVisibilityListener {

    val registry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle = registry
    val keyboardDetector = KeyboardDetector()

    init {
        TagLogger.FACTORY.create("BaseDialog")
    }

    val ownerLifecycle: Lifecycle = lifecycle

    /**
     * Inside apply, this is the stack, so the dialog is named as this@BaseDialog to receive its
     * push and pop callbacks.
     */
    var stackManager = FragmentStack(registry).apply { addObserver(this@BaseDialog) }

    override fun onCreate2(owner: LifecycleOwner) {
        if (ownerLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            stackManager.onCreate2(this)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
        // Nothing runs unless the host is at least STARTED; with no window or no activity found it
        // returns after stopping the stack and leaves the window flags as they were.
        if (ownerLifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            stackManager.onStop(this)
            val window = window ?: return
            val activity = findActivity() ?: return
            // Takes the activity's current decor flags and adds hide-navigation, layout-stable and
            // immersive-sticky, so the dialog hides the navigation bar the same way.
            window.decorView.systemUiVisibility =
                activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    /**
     * Looks through one layer of wrapping only; a base context that is itself wrapped again, or
     * any other non-activity context, gives null.
     */
    fun findActivity(): Activity? {
        val current = context
        // try unwrap context
        if (current is ContextThemeWrapper && current.baseContext is Activity) {
            return current.baseContext as Activity
        }
        if (current is ContextWrapper && current.baseContext is Activity) {
            return current.baseContext as Activity
        }

        if (current is Activity) {
            return current
        } else {
            return null
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The registry moves to destroyed only after Dialog.dismiss has run.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // The unloaded callback runs through DialogManager's UI thread runner.
        DialogManager.launcher.runOnMainThread(SdkUnloadedCallback.UNLOADED)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        stackManager.onResume(this)

        if (ownerLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            stackManager.onStop(this)
        }
    }

    override fun onBackPressed() {
        // navigateBack returns true when the stack handled the press; only otherwise does the
        // Dialog default back handling run.
        if (stackManager.navigateBack()) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // notify the listener on the UI thread
        val body = SdkLoadedCallback.LOADED
        // The loaded callback fires only if DialogManager is initialized. Off the main thread it is
        // posted to uiHandler instead of run inline.
        if (DialogManager.isInitialized) {
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                DialogManager.uiHandler.post(Function0Runnable(body))
            } else {
                body.invoke()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (ownerLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            stackManager.onCreate2(this)
        }
        // The stack is paused before the registry moves to paused, the reverse of the order used
        // on attach.
        stackManager.onPause(this)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // This calls this class's onStop(owner), not Dialog's, so regaining focus reapplies
            // the immersive flags and stops the stack whenever the host is at least STARTED.
            onStop(this)
        }
    }

    override fun show() {
        val window = window
        // Without a window or a resolvable activity the styling is skipped and the dialog shows
        // with its default attributes.
        if (window != null && findActivity() != null) {
            val activity = findActivity()!!
            val activityWindow = activity.window
            window.attributes = window.attributes.also { attrs ->
                with(attrs) {
                    // Starts from the activity window's flags so they carry over, then lets
                    // touches outside pass to the windows behind and dims those windows to 70%.
                    flags = (activityWindow.attributes.flags or FLAG_NOT_TOUCH_MODAL
                            or FLAG_WATCH_OUTSIDE_TOUCH
                            or FLAG_DIM_BEHIND)
                    dimAmount = 0.7f
                    windowAnimations = R.style.CustomDialog_Animation
                }
            }
            if (DeviceSupport.isEnabled()) {
                window.navigationBarColor = Color.TRANSPARENT
            }
            window.setSoftInputMode(SOFT_INPUT_ADJUST_PAN)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val flags =
                activityWindow.decorView.systemUiVisibility or SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            // not focusable while showing; cleared again after super.show()
            window.setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE)
            // The decor gets the activity's flags plus the three immersive ones before
            // super.show() adds the window.
            window.decorView.systemUiVisibility = flags
        }
        super.show()

        window?.clearFlags(FLAG_NOT_FOCUSABLE)
    }

    /**
     * One stateless instance serves every dialog; when callbackListener is null, invoking it does
     * nothing.
     */
    private class SdkLoadedCallback private constructor() : () -> Unit {
        override fun invoke() {
            DialogManager.callbackListener?.onSdkDidLoaded()
        }

        companion object {
            val LOADED = SdkLoadedCallback()
        }
    }

    /**
     * Works like SdkLoadedCallback but calls onSdkDidUnloaded, and is queued from dismiss.
     */
    private class SdkUnloadedCallback private constructor() : () -> Unit {
        override fun invoke() {
            DialogManager.callbackListener?.onSdkDidUnloaded()
        }

        companion object {
            val UNLOADED = SdkUnloadedCallback()
        }
    }

}
