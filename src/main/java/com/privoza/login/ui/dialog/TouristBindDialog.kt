/*
 * Shows a non-cancelable tourist bind dialog hosting TouristBindFragment, with the close button
 * hidden. The login listener can be set before or after the view exists: it is kept in
 * mTouristLoginListener and handed to the fragment on creation, or pushed into an existing
 * fragment. System back goes to the fragment first.
 */
package com.privoza.login.ui.dialog

import android.app.Fragment
import android.os.Bundle
import android.view.View
import com.privoza.login.ui.FloatDialog
import com.privoza.login.ui.fragment.TouristBindFragment

class TouristBindDialog : FloatDialog() {

    private var fragment: TouristBindFragment? = null

    /**
     * Kept so a listener set before onViewCreated still reaches the fragment created there.
     */
    private var mTouristLoginListener: TouristBindFragment.TouristLoginListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isCancelable = false

        // With close hidden, the action bar offers no way to close this dialog.
        actionBarCloseBtn.visibility = View.INVISIBLE

        updateActionBar()

        val fragment = TouristBindFragment.newInstance(true)
        fragment.pageController = this
        fragment.touristLoginListener = mTouristLoginListener
        switchFragment(fragment, false)
        this.fragment = fragment
    }

    fun setTouristLoginListener(listener: TouristBindFragment.TouristLoginListener?) {
        mTouristLoginListener = listener
        // A local copy allows the smart cast on the mutable property.
        val fragment = this.fragment
        if (fragment != null) {
            fragment.touristLoginListener = listener
        }
    }

    override fun goBack() {
        // Read before super.goBack(), so two entries keep the back button and one hides it.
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
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            actionBarBackBtn.visibility = View.VISIBLE
        } else {
            actionBarBackBtn.visibility = View.INVISIBLE
        }
    }

    override fun onBackPressed() {
        val fragment = this.fragment
        // A true result means the fragment consumed back; a null fragment, before view creation,
        // falls through to the default.
        if (fragment != null && fragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }
}
