/*
 * Infers whether the soft keyboard is showing from window layout passes. attach stores the anchor
 * view and the listener, then registers globalLayoutListener on the anchor's view tree.
 * ScreenHelper.instance must be set first, or attach and every layout pass throw. Each pass
 * measures the gap between the real screen bottom and the visible frame bottom. Gaps over 300 are
 * saved per orientation in DevicePreferences, and the listener is called only when the open state
 * flips.
 */
package app.screen

import accounts.DevicePreferences
import app.log.TagLogger
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyboardDetector {

    val logger = TagLogger.FACTORY.create("KeyboardDetector")

    var layoutChangeCount : Int = 0

    var screenSize: Point? = null

    /**
     * Starts closed, so a first layout pass that finds the keyboard already showing still fires an
     * open callback.
     */
    var keyboardOpen: Boolean = false

    lateinit var onKeyBoardVisibilityChangeListener: KeyboardVisibilityListener

    lateinit var anchorView: View

    val viewLocation = IntArray(2)

    val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {

        layoutChangeCount++

        val screenHelper = ScreenHelper.instance
                ?: throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")

        this.screenSize = screenHelper.getRealScreenSize()

        val visibleDisplayFrame = Rect()

        anchorView.getWindowVisibleDisplayFrame(visibleDisplayFrame)

        // E.g. a real height of 2340 and a visible bottom of 1400 give 940, which counts as open.
        // A small gap, such as a system bar, stays at or below 300 and reads as closed.
        val keyboardHeight = this.screenSize!!.y - visibleDisplayFrame.bottom

        val isOpen: Boolean
        if (keyboardHeight > 300) {
            // Dynamic adaptation of keyboard height

            val pref = DevicePreferences()

            if (isLandscape()) {
                pref.put(pref.landscapeHeightKey,keyboardHeight)
            } else {
                pref.put(pref.portraitHeightKey,keyboardHeight)
            }

            isOpen = true
        } else {
            isOpen = false
        }

        logger.debug("KeyBoardDetector KeyboardHeight=%s,landscape=%s, open=%s",
                getStoredKeyboardHeight(this),
                isLandscape(),
                isOpen)


        // keyboardOpen is updated before the callback, and repeated passes in the same state
        // notify nobody.
        if (keyboardOpen != isOpen) {
            // state change - keyboard open or closed

            keyboardOpen = isOpen

            anchorView.getLocationInWindow(viewLocation)
            val currentScreen = ScreenHelper.instance
                    ?: throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")
            val listener = onKeyBoardVisibilityChangeListener
            // Uses the stored height for the current orientation, not this pass's measurement.
            // E.g. 2340 - 940 = 1400.
            val keyboardBorderTop = currentScreen.getRealScreenSize().y - getStoredKeyboardHeight(this)
            val resources = currentScreen.theContext.resources
            // Both bar heights come from platform dimen resources by name. An id of 0 means the
            // name was not found, and 0 is passed instead.
            val statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight = if (statusBarId > 0) currentScreen.theContext.resources.getDimensionPixelSize(statusBarId) else 0
            val navigationBarId = currentScreen.theContext.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            val navigationBarHeight = if (navigationBarId > 0) currentScreen.theContext.resources.getDimensionPixelSize(navigationBarId) else 0
            listener.onKeyboardVisibilityChanged(isOpen,keyboardBorderTop,statusBarHeight,navigationBarHeight,viewLocation[1])
        }
        keyboardOpen = isOpen
    }

    /**
     * Returns the last measured height for the current orientation. A stored value of 0 or below,
     * including the default 0 when nothing was saved, falls back to getDefaultKeyboardHeight.
     */
    private fun getStoredKeyboardHeight(detector: KeyboardDetector): Int {
        // Dynamic adaptation of keyboard height
        val landscape = detector.isLandscape()

        val pref = DevicePreferences()

        var stored: Int

        if (landscape)
        {
            stored = pref.get(pref.landscapeHeightKey,0) as Int

            if (stored <= 0) {
                stored = detector.getDefaultKeyboardHeight()
            }
        } else {
            stored = pref.get(pref.portraitHeightKey,0) as Int

            if (stored <= 0)
                stored = detector.getDefaultKeyboardHeight()
        }

        return stored
    }

    /**
     * Returns half of the vertical extent of the last captured screenSize: the smaller side in
     * landscape, the larger in portrait. E.g. 1080x2340 in portrait gives 1170. With no size
     * captured, it returns a fixed 480 or 640.
     */
    fun getDefaultKeyboardHeight():Int {
         val screenSize = this.screenSize

        if (screenSize != null) {

            val bigSize:Int
            if (isLandscape())
            {
                bigSize = if (screenSize.x >= screenSize.y) screenSize.y else screenSize.x // landscape
            } else {
                bigSize = if (screenSize.x <= screenSize.y) screenSize.y else screenSize.x // portrait
            }

            val defaultKeyboardHeight = bigSize / 2

            return defaultKeyboardHeight
        } else if (isLandscape())return 480 else return 640
    }

    fun attach(anchorView: View,onKeyBoardVisibilityChangeListener: KeyboardVisibilityListener)
    {
        this.anchorView = anchorView
        // This initial screenSize is the app-usable size from getScreenSize. Each layout pass
        // later replaces it with the full size from getRealScreenSize.
        this.anchorView.getLocationInWindow(viewLocation)
        this.onKeyBoardVisibilityChangeListener = onKeyBoardVisibilityChangeListener
        val screenHelper = ScreenHelper.instance
                ?: throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")
        this.screenSize = screenHelper.getScreenSize()
        this.anchorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener)
    }

    interface KeyboardVisibilityListener
    {
        // keyboardBorderTop is measured from the top of the real screen. viewLocationTop is the
        // anchor's y in its window, refreshed at each state change.
        fun onKeyboardVisibilityChanged(opened:Boolean,keyboardBorderTop:Int,statusBarHeight:Int,navigationBarHeight:Int,viewLocationTop: Int);
    }

    fun isLandscape() : Boolean
    {
        return anchorView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
}
