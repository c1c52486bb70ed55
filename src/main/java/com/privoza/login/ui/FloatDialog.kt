/*
 * Shows ContainerDialog pages in a centred, content-sized floating window with back and close
 * buttons. Each button first offers the click to the listener the current page registered. If no
 * listener is set, or it returns false, the button falls back to goBack or close(true). Action bar
 * calls from PageController do nothing here.
 */
package com.privoza.login.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.privoza.login.R

open class FloatDialog : ContainerDialog(R.layout.sy37_dialog_float, R.id.float_fragment_container ) {

  protected lateinit var actionBarBackBtn: View
  protected lateinit var actionBarCloseBtn: View

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Action bar
    actionBarBackBtn = view.findViewById<View>(R.id.action_bar_back_img).apply {
      setOnClickListener {
        // A missing listener gives null, which is not true, so the default goBack runs.
        if (childOnBackClickListener?.invoke() == true) {
          return@setOnClickListener
        }
        goBack()
      }
    }

    actionBarCloseBtn = view.findViewById<View>(R.id.action_bar_close_img).apply {
      setOnClickListener {
        if (childOnCloseClickListener?.invoke() == true) {
          return@setOnClickListener
        }
        close(true)
      }
    }
  }


  override fun onStart() {
    super.onStart()
    dialog?.window?.let { window ->
      window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      window.setGravity(Gravity.CENTER)
      window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
  }


  override fun setActionBarVisibility(visibility: Int) {
    // do nothing
  }

  override fun setActionBarTitle(resId: Int?) {
    // do nothing
  }

  override fun showActionBarLogo() {
    // do nothing
  }
}
