/*
 * Marks a fragment hosted by a PageController; returning true from onBackPressed consumes the back
 * key.
 */
package com.privoza.login.ui

interface ChildPage {

    var pageController: PageController?

    fun onBackPressed() = false

}
