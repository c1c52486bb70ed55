/*
 * Shows a non-cancelable login dialog with a LoginFragment as its root page. The back button is
 * visible only while the child back stack has entries. A close by user action opens
 * FirstLoginDialog.
 */
package com.privoza.login.ui.dialog

import android.app.Fragment
import android.os.Bundle
import android.view.View
import com.privoza.login.ui.FloatDialog
import com.privoza.login.ui.fragment.LoginFragment

class AccountLoginDialog : FloatDialog() {

    private var fragment: LoginFragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateActionBar()
        isCancelable = false

        val fragment = LoginFragment.newInstance("first_login", true)
        fragment.pageController = this
        switchFragment(fragment, false)
        this.fragment = fragment
    }

    override fun goBack() {
        // The count is read before super.goBack(), so the threshold is 1 rather than 0: with two
        // entries the button stays visible, with one it hides.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            actionBarBackBtn.visibility = View.VISIBLE
        } else {
            actionBarBackBtn.visibility = View.INVISIBLE
        }
        super.goBack()
    }

    override fun goTo(page: Fragment) {
        super.goTo(page)
        updateActionBar()
    }

    private fun updateActionBar() {
        // Called after super.goTo(), so any stacked page shows the back button.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            actionBarBackBtn.visibility = View.VISIBLE
        } else {
            actionBarBackBtn.visibility = View.INVISIBLE
        }
    }

    override fun close(byAction: Boolean) {
        super.close(byAction)
        // Only closes with byAction true open FirstLoginDialog.
        if (byAction) {
            showOtherDialogFragment(FirstLoginDialog())
        }
    }
}
