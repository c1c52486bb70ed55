/*
 * Lists the navigation and window actions a container offers its child pages; back and close
 * listeners return true to consume the click.
 */
package com.privoza.login.ui

import android.app.Fragment

interface PageController {

    fun goTo(page: Fragment)

    fun goBack()

    fun close(byAction: Boolean = false)

    fun setBackgroundColor(colorInt: Int)

    fun resetBackgroundColor()

    fun setActionBarVisibility(visibility: Int)

    fun setActionBarTitle(resId: Int?)

    fun showActionBarLogo()

    fun setOnBackClickListener(listener: () -> Boolean)

    fun setOnCloseClickListener(listener: () -> Boolean)

}
