/*
 * Hosts child page fragments inside a dialog and acts as their PageController. onCreateView
 * inflates layoutId into a wrapper FrameLayout, and switchFragment swaps pages into containerId.
 * Each page is tagged, and optionally pushed on the back stack, under its class simple name. onKey
 * uses that same name to find the top page, so the page can consume back; otherwise it pops the
 * stack, or closes the dialog when the stack is empty. Per-page back and close listeners are
 * cleared on every switch and pop, so a listener never outlives the page that set it.
 */
package com.privoza.login.ui

import android.app.Fragment
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import com.cyrelia.common.ui.dialog.BaseDialogFragment
import com.cyrelia.common.util.StatusBarUtil

abstract class ContainerDialog(private val layoutId: Int, private val containerId: Int) : BaseDialogFragment(),
  PageController {

  /**
   * Notified by close(true) and closeByAction, never by close(false).
   */
  private var onCloseListener: OnCloseListener? = null

  /**
   * Set by the current page through setOnBackClickListener and setOnCloseClickListener; subclasses
   * read them when their own buttons are clicked.
   */
  protected var childOnBackClickListener: (() -> Boolean)? = null
  protected var childOnCloseClickListener: (() -> Boolean)? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Applies to the host activity's window, not to the dialog's own window.
    activity?.window?.apply {
      setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
      setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
  }

  /**
   * Assigned in onCreateView; setBackgroundColor or resetBackgroundColor before that throws
   * UninitializedPropertyAccessException.
   */
  protected lateinit var containerRootView: View

  open override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // attachToRoot is false, so the inflated root gets FrameLayout layout params; the wrapper, not
    // the inflated root, is the returned view.
    val rootView = FrameLayout(inflater.context).apply {
      addView(
        inflater.inflate(layoutId, this, false)
          .apply {
            containerRootView = this
          }
      )
    }
    return rootView
  }


  override fun onStart() {
    super.onStart()
    // Runs on every start, so it applies again when the dialog returns to the foreground.
    StatusBarUtil.hideSystemUI(dialog)
  }

  protected fun switchFragment(fragment: Fragment, addToBackStack: Boolean = true) {
    if (fragment is ChildPage) {
      fragment.pageController = this
    }
    childOnCloseClickListener = null
    childOnBackClickListener = null
    val transaction = childFragmentManager.beginTransaction()
    // The same key serves as back-stack name and fragment tag; onKey depends on this match to find
    // the current page.
    val key = fragment.javaClass.simpleName
    if (addToBackStack) {
      transaction.addToBackStack(key)
    }
    transaction.replace(containerId, fragment, key).show(fragment)
    transaction.commitAllowingStateLoss()
    // Runs the transaction at once, so the new page is attached when this returns.
    childFragmentManager.executePendingTransactions()
  }

  fun setOnCloseListener(listener: OnCloseListener?) {
    onCloseListener = listener
  }

  override fun goBack() {
    childOnCloseClickListener = null
    childOnBackClickListener = null
    // The page shown after the pop has no back or close listener unless it registers one again.
    childFragmentManager.popBackStack()
  }


  protected open fun closeByAction() {
    // Notifies here and passes false, so the listener fires exactly once.
    onCloseListener?.onClose()
    close(false)
  }

  override fun close(byAction: Boolean) {
    if (byAction) {
      onCloseListener?.onClose()
    }
    dismissAllowingStateLoss()
  }

  override fun goTo(page: Fragment) {
    switchFragment(page)
  }

  override fun setBackgroundColor(colorInt: Int) {
    // Tints the existing background drawable instead of replacing it; a null tint restores its own
    // colours.
    containerRootView.backgroundTintList = ColorStateList.valueOf(colorInt)
  }

  override fun resetBackgroundColor() {
    containerRootView.backgroundTintList = null
  }

  override fun setOnBackClickListener(listener: () -> Boolean) {
    childOnBackClickListener = listener
  }

  override fun setOnCloseClickListener(listener: () -> Boolean) {
    childOnCloseClickListener = listener
  }

  /**
   * With pages on the stack, non-UP events are consumed without action, so one press acts once on
   * ACTION_UP. For a stack of A then B, releasing back asks B first; if B returns false, B is
   * popped and A shows.
   */
  override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent): Boolean {
    when (keyCode) {
      KeyEvent.KEYCODE_BACK -> {
        if (childFragmentManager.backStackEntryCount > 0) {
          return if (keyEvent.action != KeyEvent.ACTION_UP) {
            true
          } else {
            val currFragmentKey = childFragmentManager.getBackStackEntryAt(
              childFragmentManager.backStackEntryCount - 1
            ).name
            val currFragment = childFragmentManager.findFragmentByTag(currFragmentKey)
            if (currFragment is ChildPage && currFragment.onBackPressed()) {
              true
            } else {
              goBack()
              true
            }
          }
        } else {
          onBackPressed()
          return true
        }
      }
      else -> {
        return super.onKey(dialogInterface, keyCode, keyEvent)
      }
    }
  }

  /**
   * The default closes with notification; subclasses may override it.
   */
  protected open fun onBackPressed() {
    close(true)
  }

  interface OnCloseListener {
    fun onClose()
  }

}
