/*
 * Shows a non-cancelable panel that always opens BallPanelFragment first. If its arguments name a
 * known sub-page, it opens that page on top at creation. goSubPage opens the same pages later.
 * Only SUB_PAGE_CONNECT_ACCOUNT maps to a page, and any other name is ignored.
 */
package com.privoza.login.ui.dialog

import android.app.Fragment
import android.os.Bundle
import android.view.View
import com.privoza.login.ui.PanelDialog
import com.privoza.login.ui.fragment.AccountConnectFragment
import com.privoza.login.ui.fragment.BallPanelFragment

class BallPanelDialog : PanelDialog() {

    private var fragment: BallPanelFragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isCancelable = false

        val fragment = BallPanelFragment()
        switchFragment(fragment, false)
        this.fragment = fragment

        // Opened after the root page and with switchFragment's default second argument, unlike the
        // root call above.
        val subPageFragment = getSubPageFromArg()
        if (subPageFragment != null) {
            switchFragment(subPageFragment)
        }
    }

    private fun getSubPageFromArg(): Fragment? {
        // Missing arguments or a missing key give null, which means no sub-page.
        return getSubPage(getArguments()?.getString(BUNDLE_KEY_SUB_PAGE))
    }

    private fun getSubPage(subPage: String?): Fragment? {
        // Null or any unrecognised name returns null rather than throwing.
        if (SUB_PAGE_CONNECT_ACCOUNT == subPage) {
            return AccountConnectFragment()
        }
        return null
    }

    fun goSubPage(subPage: String?) {
        val fragment = getSubPage(subPage)
        if (fragment != null) {
            switchFragment(fragment)
        }
    }

    companion object {
        private const val BUNDLE_KEY_SUB_PAGE: String = "BUNDLE_KEY_SUB_PAGE"

        const val SUB_PAGE_CONNECT_ACCOUNT: String = "SUB_PAGE_CONNECT_ACCOUNT"

        @JvmStatic
        fun newInstance(subPage: String?): BallPanelDialog {
            val dialog = BallPanelDialog()
            val args = Bundle()
            // A null subPage is stored as null and read back as no sub-page.
            args.putString(BUNDLE_KEY_SUB_PAGE, subPage)
            dialog.setArguments(args)
            return dialog
        }
    }
}
