/*
 * Base FrameLayout for stacked screens. Each attach restores saved state, asks the subclass for
 * its content and may hook a keyboard listener that resizes an anchor view, then applies any
 * pending arguments once. A private attached flag, set on attach and cleared on detach, backs
 * isAttachedToWindow and decides whether onMeasure measures. Saved state is one Bundle that wraps
 * the FrameLayout state under bundleKey and stays in savedInstanceState for the next attach.
 */
package app.ui.base.stack

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.log.TagLogger
import app.screen.KeyboardDetector

abstract class BaseStackView : FrameLayout {



    interface ViewPagerCallback {
        fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
        fun onPageSelected(position: Int)
        fun onPageScrollStateChanged(state: Int)
        fun onPageStateChanged(state: Int, page: Int)
        fun onSwipeEnabledChanged(enabled: Boolean)
    }

    protected val logger = TagLogger.create("BaseStackView")


    /**
     * Both save and restore write this, and each attach passes it to restoreState and
     * attachKeyboardListener.
     */
    var savedInstanceState: Bundle? = null
    abstract fun restoreState(savedInstanceState: Bundle?)

    /**
     * A null result skips the keyboard listener and onShown, but pending arguments are still
     * applied.
     */
    abstract fun createContentView(inflater: LayoutInflater): View?


    protected var keyboardDetector = KeyboardDetector()
    // Resizes the anchor view to the space above the keyboard while it is open
    open fun attachKeyboardListener(v: View?,  savedInstanceState: Bundle?) {
        // The default anchor is null, so no listener is attached unless a subclass overrides the
        // getter.
        val anchor = getAnchorViewUsingByKeyboardDetector() ?: return

        keyboardDetector.attach(anchor, KeyboardListener(anchor, this))
    }

    class KeyboardListener(val anchor: View, val view: BaseStackView) : KeyboardDetector.KeyboardVisibilityListener {
            override fun onKeyboardVisibilityChanged(
                    isOpen: Boolean, keyboardBorderTop: Int, statusBarHeight: Int, navigationBarHeight: Int, viewLocationTop: Int
            ) {
                view.logger.debug("KeyboardDetector isOpen=$isOpen wHeight=$keyboardBorderTop sHieght=$statusBarHeight nHeight=$navigationBarHeight aTop=$viewLocationTop")
                // Open keyboard sets the height to the space above it, e.g. keyboardBorderTop 1800 and
                // viewLocationTop 200 give 1600; closing restores MATCH_PARENT.
                anchor.layoutParams.height = if (isOpen) keyboardBorderTop - viewLocationTop else ViewGroup.LayoutParams.MATCH_PARENT
                anchor.requestLayout()
            }
    }

    open fun getAnchorViewUsingByKeyboardDetector(): View? = null

    open fun onPrepared(){}
    open fun onReady(){}
    open fun onDetached(){}

    /**
     * Called at most once per attach, after the content view is created and only with non-null
     * pendingArguments, which are cleared right after.
     */
    abstract fun applyPendingArguments(args: Any?)

    open val tagName: String get() = ""
    open fun shouldDeferAttach(): Boolean = false
    /**
     * Set first on attach and cleared first on detach, so hooks that run during attach already see
     * the view as attached.
     */
    private var attached = false

    var pendingArguments: Any? = null


    var parentView: ViewGroup? = null
    var arguments: Bundle? = null


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true

        restoreState(savedInstanceState)

        val inflater = LayoutInflater.from(context)
        val content = createContentView(inflater)
        if (content != null) {
            attachKeyboardListener(content, savedInstanceState)
            onShown()
        }

        pendingArguments?.let {
            applyPendingArguments(it)
            pendingArguments = null
        }

    }



    // Reflects the state tracked by onAttachedToWindow/onDetachedFromWindow
    override fun isAttachedToWindow(): Boolean {
        return attached
    }

    override fun onDetachedFromWindow() {
        attached = false
        onHidden()
        onDetached()
        // These are dropped after the hooks run, so onHidden and onDetached can still read
        // parentView and arguments. A later attach sees null until they are set again.
        parentView = null
        arguments = null
        super.onDetachedFromWindow()
    }


    override fun onRestoreInstanceState(state: Parcelable?) {

        if (state !is Bundle) {
            super.onRestoreInstanceState(state)
            return
        }

        savedInstanceState = state

        // The FrameLayout state sits under bundleKey. If that key is missing, the whole Bundle
        // goes to super instead.
        val superState = state.getParcelable<Parcelable>(bundleKey)
        if (superState != null) {
            super.onRestoreInstanceState(superState)
        } else {
            super.onRestoreInstanceState(state)
        }

    }

    override fun onSaveInstanceState(): Parcelable? {
        // Each save replaces savedInstanceState, so the next attach restores from the latest save.
        savedInstanceState = Bundle().apply {
            putParcelable(bundleKey, super.onSaveInstanceState())
        }

        return savedInstanceState
    }


    protected val bundleKey = "bundle_super"
    open fun onShown(){}
    open fun onHidden(){}

    var viewPagerCallback: ViewPagerCallback? = null

    // Layout mesuare
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measurement happens only while the attached flag is set; otherwise the last size stays.
        if (isAttachedToWindow) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // Before any measure pass while attached, both values are still 0, so the view reports
            // a zero size.
            setMeasuredDimension(measuredWidth, measuredHeight)
        }
    }


    /**
     * Walks down the focusedChild chain and returns the first view that holds focus itself. For
     * this view, then a group holding focus, then a focused EditText, the result is the EditText.
     * It returns null if no focused view is reached.
     */
    val deepestFocusedChild: View?
        get() {
            var current: View? = this
            while (current != null) {
                if (current.isFocused) return current
                current = if (current is ViewGroup) current.focusedChild else null
            }
            return null
        }

    override fun dispatchWindowFocusChanged(hasFocus: Boolean) {
        super.dispatchWindowFocusChanged(hasFocus)
    }

}
