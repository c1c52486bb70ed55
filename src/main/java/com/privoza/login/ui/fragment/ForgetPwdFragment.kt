/*
 * Runs a password-recovery flow inside one fragment, where four presenters each wrap one sub-view
 * of the inflated layout and only one is visible at a time. The account step's next callback
 * passes account, phone and email to the later presenters and then shows the choose step. Choosing
 * SMS or email shows the matching reset step, and a successful reset asks the page controller to
 * go back. Back presses walk these steps in reverse. The lateinit presenters exist only after
 * onViewCreated, so showing or back handling must not run before it.
 */
package com.privoza.login.ui.fragment

import android.app.Fragment
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyrelia.common.util.StatusBarUtil
import com.privoza.login.R
import com.privoza.login.ui.ChildPage
import com.privoza.login.ui.PageController
import com.privoza.login.ui.page.forgetpwd.ForgetChoosePresenter
import com.privoza.login.ui.page.forgetpwd.ForgetInputAccountPresenter
import com.privoza.login.ui.page.forgetpwd.ForgetResetByEmailPresenter
import com.privoza.login.ui.page.forgetpwd.ForgetResetByPhonePresenter

class ForgetPwdFragment : Fragment(),
    ChildPage {

    /**
     * Set in onCreate, before onCreateView uses it to pick a layout; it is also passed to every
     * presenter.
     */
    private var isInDialog = false
    /**
     * Every use is a safe call, so with no controller the background, logo, back button and
     * go-back after a reset do nothing.
     */
    override var pageController: PageController? = null

    private lateinit var inputAccountPresenter: ForgetInputAccountPresenter
    private lateinit var choosePresenter: ForgetChoosePresenter
    private lateinit var resetByPhonePresenter: ForgetResetByPhonePresenter
    private lateinit var resetByEmailPresenter: ForgetResetByEmailPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle and a missing key both give false.
        isInDialog = arguments?.getBoolean(BUNDLE_KEY_IS_IN_DIALOG, false) ?:false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = if (isInDialog) {
            R.layout.sy37_frag_layout_forget_pwd_in_dialog
        } else {
            R.layout.sy37_frag_layout_forget_pwd
        }
        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // May be null, for example when newInstance was called without an account; it is passed to
        // the account presenter as is.
        val accountTemp = arguments?.getString(BUNDLE_KEY_ACCOUNT)

        pageController?.setBackgroundColor(Color.WHITE)
        pageController?.showActionBarLogo()
        // The Boolean from handleBack is ignored here, so a back tap on the account step has no
        // effect through this path.
        pageController?.setOnBackClickListener {
            handleBack()
        }

        inputAccountPresenter = ForgetInputAccountPresenter(
            this,
            view.findViewById(R.id.forget_input_account),
            isInDialog,
            accountTemp
        )

        choosePresenter = ForgetChoosePresenter(
            this,
            view.findViewById(R.id.forget_choose),
            isInDialog
        )

        resetByPhonePresenter = ForgetResetByPhonePresenter(
            this,
            view.findViewById(R.id.forget_reset_by_phone),
            isInDialog
        )

        resetByEmailPresenter = ForgetResetByEmailPresenter(
            this,
            view.findViewById(R.id.forget_reset_by_email),
            isInDialog
        )

        // A successful reset leaves the whole flow through the controller instead of returning to
        // an earlier step.
        resetByEmailPresenter.resetSuccessListener = { pageController?.goBack() }
        resetByPhonePresenter.resetSuccessListener = { pageController?.goBack() }

        // The values are stored before showChoose runs, so each later step already has its data
        // when it becomes visible.
        inputAccountPresenter.onNextClickListener = { account, phone, email ->
            choosePresenter.phone = phone
            choosePresenter.email = email

            resetByPhonePresenter.account = account
            resetByPhonePresenter.phone = phone

            resetByEmailPresenter.account = account
            resetByEmailPresenter.email = email

            showChoose()
        }

        choosePresenter.onSmsClickListener = {
            showResetByPhone()
        }

        choosePresenter.onEmailClickListener = {
            showResetByEmail()
        }

        // The flow always starts on the account step, even after a view is recreated.
        showInputAccount()
    }

    private fun showInputAccount() {
        inputAccountPresenter.visibility = View.VISIBLE
        choosePresenter.visibility = View.GONE
        resetByPhonePresenter.visibility = View.GONE
        resetByEmailPresenter.visibility = View.GONE
    }

    private fun showChoose() {
        // Hides the keyboard left open by the account input before switching steps.
        StatusBarUtil.hideSystemKeyBoard(activity, choosePresenter.root)

        inputAccountPresenter.visibility = View.GONE
        choosePresenter.visibility = View.VISIBLE
        resetByPhonePresenter.visibility = View.GONE
        resetByEmailPresenter.visibility = View.GONE
    }

    private fun showResetByPhone() {
        inputAccountPresenter.visibility = View.GONE
        choosePresenter.visibility = View.GONE
        resetByPhonePresenter.visibility = View.VISIBLE
        resetByEmailPresenter.visibility = View.GONE
    }

    private fun showResetByEmail() {
        inputAccountPresenter.visibility = View.GONE
        choosePresenter.visibility = View.GONE
        resetByPhonePresenter.visibility = View.GONE
        resetByEmailPresenter.visibility = View.VISIBLE
    }

    override fun onBackPressed(): Boolean = handleBack()

    /**
     * Returns true when it moved to an earlier step and false otherwise. For example, from email
     * reset the first back shows choose, the second shows the account step, and the third returns
     * false, so the caller handles it.
     */
    private fun handleBack(): Boolean {
        when {
            resetByEmailPresenter.visibility == View.VISIBLE -> {
                // 当前在邮箱重置密码页面
                showChoose()
                return true
            }

            resetByPhonePresenter.visibility == View.VISIBLE -> {
                // 当前在短信重置密码页面
                showChoose()
                return true
            }

            // Only reached when neither reset step is visible. The account step is not checked and
            // falls to false.
            choosePresenter.visibility == View.VISIBLE -> {
                showInputAccount()
                return true
            }

            else -> return false
        }
    }

    companion object {
        private const val BUNDLE_KEY_IS_IN_DIALOG = "ARG_KEY_IS_IN_DIALOG"
        private const val BUNDLE_KEY_ACCOUNT = "ARG_KEY_ACCOUNT"

        /**
         * @param account 自动填入的用户名
         * @param isInDialog 外层容器是 dialog
         */
        fun newInstance(account: String? = null, isInDialog: Boolean = false): ForgetPwdFragment {
            // Both keys are always written. A null account is stored as null and read back as null
            // in onViewCreated.
            return ForgetPwdFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(BUNDLE_KEY_IS_IN_DIALOG, isInDialog)
                    putString(BUNDLE_KEY_ACCOUNT, account)
                }
            }
        }
    }
}
