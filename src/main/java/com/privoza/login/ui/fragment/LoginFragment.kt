/*
 * Shows an account-and-password login screen with a popup of previously used accounts and a row of
 * icons for third-party logins, and hands each login attempt to SqLoginManager. newInstance stores
 * the report page and dialog flag as arguments, onCreate reads them back, and onCreateView uses
 * the flag to pick the layout. onViewCreated binds the views first, then builds the history popup
 * and the icon row, since both of those steps use the bound views. The inputs, the popup and
 * selectedAccount stay in step: choosing an entry removes it from the popup, and editing the
 * account away from it or choosing another entry puts it back. A successful login, or a failure
 * with ACCOUNT_BANNED, closes the page through pageController; any other failure leaves the page
 * open.
 */
package com.privoza.login.ui.fragment

import android.app.Fragment
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.sq.sdk.tool.util.SqLogUtil
import com.sq.tool.logger.SQLog
import com.cyrelia.common.base.LoginType
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.user.UserInfo
import com.cyrelia.common.util.PreventRepeatedClick
import com.cyrelia.common.util.SqDensityUtil
import com.cyrelia.common.util.SqResUtilEx
import com.cyrelia.login.LoginContext
import com.cyrelia.login.SqLoginError
import com.cyrelia.login.ui.LoginUIResRepo
import com.privoza.login.R
import com.privoza.login.SqLoginManager
import com.privoza.login.base.ILoginListener
import com.privoza.login.data.AccountHistoryBean
import com.privoza.login.ui.ChildPage
import com.privoza.login.ui.PageController
import com.privoza.login.ui.widget.AccountListPopupWindow
import com.privoza.login.ui.widget.LoginAccountInputView
import com.privoza.login.ui.widget.LoginPwdInputView

class LoginFragment : Fragment(), ChildPage {

    /**
     * Read from the arguments in onCreate, and false if they are missing. It selects the dialog
     * layout and is passed on to the register and forgot-password pages.
     */
    private var isInDialog: Boolean = false
    /**
     * Null when the arguments do not carry it. It is sent with each button-click report.
     */
    private var reportPage: String? = null

    override var pageController: PageController? = null

    private lateinit var accountEdt: LoginAccountInputView
    private lateinit var pwdEdt: LoginPwdInputView
    private lateinit var loginBtn: View
    private lateinit var registerBtn: View
    private lateinit var forgetBtn: View
    private lateinit var moreHistoryBtn: View
    private lateinit var otherLoginLayout: LinearLayout

    /**
     * The history entry whose name and password fill the inputs. While it is set, that entry is
     * kept out of the popup list.
     */
    private var selectedAccount: AccountHistoryBean.Account? = null
    /**
     * Created in initAccountHistory. The text watcher only touches it once selectedAccount is set,
     * which can only happen after the popup exists.
     */
    private lateinit var accountListPopupWindow: AccountListPopupWindow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isInDialog = arguments?.getBoolean(BUNDLE_KEY_IS_IN_DIALOG, false) ?: false
        reportPage = arguments?.getString(BUNDLE_KEY_REPORT_PAGE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            if (isInDialog) R.layout.sy37_frag_layout_login_in_dialog else R.layout.sy37_frag_layout_login
            , container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pageController?.apply {
            setBackgroundColor(Color.WHITE)
            showActionBarLogo()
        }

        accountEdt = view.findViewById(R.id.login_account_edt)
        pwdEdt = view.findViewById(R.id.login_pwd_edt)
        loginBtn = view.findViewById(R.id.login_sign_in_btn)
        registerBtn = view.findViewById(R.id.login_register_btn)
        forgetBtn = view.findViewById(R.id.login_forget_btn)
        moreHistoryBtn = view.findViewById(R.id.login_account_history_ic)
        otherLoginLayout = view.findViewById(R.id.other_login)

        // Editing the account away from the selected history entry puts that entry back into the list
        accountEdt.doAfterTextChanged {
            // A null selection never matches the text, but also() then does nothing. For example,
            // if "abc" is selected and the user types "abcd", "abc" goes back into the list and
            // the selection clears.
            if (selectedAccount?.uname != accountEdt.text.toString()) {
                selectedAccount?.also {
                    accountListPopupWindow.bubble(it)
                    selectedAccount = null
                }
            }
        }

        loginBtn.setOnClickListener { login() }

        registerBtn.setOnClickListener { onTvRegClick() }
        forgetBtn.setOnClickListener { onForgetPwdClick() }
        moreHistoryBtn.setOnClickListener {
            accountListPopupWindow.show()
        }

        pwdEdt.setPwdDisplay(false)
        accountEdt.setEditSavedEnable(false)
        pwdEdt.setEditSavedEnable(false)


        // This must follow the findViewById calls, because it reads accountEdt and moreHistoryBtn.
        initAccountHistory()


        initLoginLayout(view.context)
    }

     /**
      * One listener serves every icon. The login type comes from the view tag set in
      * initLoginLayout, and views without a LoginType tag are ignored.
      */
     private val mThirdLoginClickListener = View.OnClickListener {
        val loginType = it.tag as? LoginType ?: return@OnClickListener
        // The double-click guard is keyed by the type's name.
        if (PreventRepeatedClick.isFastDoubleClick(loginType.name)) {
            return@OnClickListener
        }
        EventReporter.getInstance().reportBtnClick("official_${loginType.lowerCase()}_login", reportPage)

        SqLoginManager.getInstance().login(loginType, object: ILoginListener {
            override fun onSuccess(ctx: LoginContext, userInfo: UserInfo, register: Boolean) {
                pageController?.close()
            }

            // Only ACCOUNT_BANNED closes the page; other errors leave it open so the user can try
            // again.
            override fun onFail(ctx: LoginContext, type: LoginType, error: SqLoginError) {
                if (error.code == SqLoginError.ACCOUNT_BANNED) {
                    pageController?.close()
                }
            }
        })
    }

    private fun initLoginLayout(context: Context) {
        // Icons are added in the order the list returns them, and only for types where
        // createIconView returns a view.
        for (loginType in SqLoginManager.getLoginTypeList()) {
            createIconView(context, loginType)?.also {
                it.tag = loginType
                it.setOnClickListener(mThirdLoginClickListener)
                otherLoginLayout.addView(it)
            }
        }
    }

    private fun createIconView(context: Context, loginType: LoginType): ImageView? {
        // Returns null unless the type has UI and is third-party. A type with no registered UI
        // resource only logs a warning.
        if (loginType.hasUI() && loginType.isThird) {
            val uiRes = LoginUIResRepo.getInstance().get(loginType)
            if (uiRes != null) {
                val iconId = uiRes.simpleLoginIcon
                val iconView = ImageView(context)

                iconView.setImageDrawable(ContextCompat.getDrawable(context, iconId))

                // Each icon is a 35dp square with 8dp on each side, so it takes 51dp of the row's
                // width.
                val size = SqDensityUtil.dip2px(context, 35F)
                val params = LinearLayout.LayoutParams(size, size)
                params.rightMargin = SqDensityUtil.dip2px(context, 8F)
                params.leftMargin = SqDensityUtil.dip2px(context, 8F)
                iconView.layoutParams = params
                return iconView
            } else {
                SQLog.w("无${loginType}对应的ui资源, 不显示登录按钮")
            }
        }
        return null
    }


    private fun initAccountHistory() {
        // A failed or empty load falls back to an empty bean, so the popup is always created.
        var accountList = AccountHistoryBean.load()?.also {
            SqLogUtil.d("[AccountHistory]账号历史记录 $it")
        } ?: AccountHistoryBean().apply {
            SqLogUtil.d("[AccountHistory]无历史记录")
        }
        selectedAccount = null

        accountListPopupWindow = run {
            val list = ArrayList<AccountHistoryBean.Account>()
            // Null entries are skipped while copying the history into a plain list.
            for (i in 0 until accountList.size()) {
                accountList[i]?.also { list += it }
            }

            AccountListPopupWindow(accountEdt.context, list).apply {
                setAnchorView(accountEdt)
                // Keeps the history button hidden whenever the popup has no entries.
                onDataChanged = {
                    moreHistoryBtn.visibility = if (this@apply.isEmpty()) View.GONE else View.VISIBLE
                }
                onItemDeleteClickListener = { it, _ ->
                    it?.run {
                        onDeleteAccount(this)
                    }
                }
                onItemSelectedListener = { it, _ ->
                    it?.run {
                        onAccountSelect(this)
                    }
                }
            }
        }
        // Sets the starting visibility from the list the popup was built with.
        moreHistoryBtn.visibility = if (accountListPopupWindow.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun login() {
        // The double-click guard is keyed by the login button's id.
        if (PreventRepeatedClick.isFastDoubleClick(loginBtn.id)) return
        val account = accountEdt.text.toString()
        val pwd = pwdEdt.text.toString()
        // Each case has its own message: both fields empty, the account empty, or the password
        // empty. Each case returns without logging in.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            if (TextUtils.isEmpty(account) && TextUtils.isEmpty(pwd)) {
                ToastView.show(activity, SqResUtilEx.getStringById(R.string.str_sy37_page_switch_account_empty))
                return
            } else if (TextUtils.isEmpty(account)) {
                ToastView.show(activity, SqResUtilEx.getStringById(R.string.str_sy37_page_switch_et_account))
                return
            } else if (TextUtils.isEmpty(pwd)) {
                ToastView.show(activity, SqResUtilEx.getStringById(R.string.str_sy37_page_switch_et_pwd))
                return
            }
        }

        EventReporter.getInstance().reportBtnClick("official_login", reportPage)

        SqLoginManager.getInstance().loginStandard(account, pwd, object: ILoginListener {
            override fun onSuccess(ctx: LoginContext, userInfo: UserInfo, register: Boolean) {
                // Credentials are saved to history only after a successful login, using the values
                // read when the button was clicked.
                AccountHistoryBean.insert(account, pwd)
                pageController?.close()
            }

            override fun onFail(ctx: LoginContext, type: LoginType, error: SqLoginError) {
                if (error.code == SqLoginError.ACCOUNT_BANNED) {
                    pageController?.close()
                }
            }
        })


    }

    private fun onTvRegClick() {
        EventReporter.getInstance().reportBtnClick("official_reg", reportPage)
        // The dialog flag is carried to the register page.
        pageController?.goTo(RegisterFragment.newInstance(isInDialog))
    }

    private fun onForgetPwdClick() {
        SqLogUtil.e("点击忘记密码。isDialog=$isInDialog")
        EventReporter.getInstance().reportBtnClick("forget_pwd")
        // The typed account, which may be empty, is passed to the forgot-password page.
        val account: String = accountEdt.text.toString()
        pageController?.goTo(ForgetPwdFragment.newInstance(account, isInDialog))
    }


    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }


    private fun onDeleteAccount(account: AccountHistoryBean.Account) {
        SQLog.w("删除: ${account.uname}")
        // If the deleted entry is the current selection, the selection clears so the text watcher
        // will not bubble it back later.
        if (selectedAccount == account) {
            selectedAccount = null
        }

        // Removes the entry from the popup and from stored history.
        accountListPopupWindow.remove(account)
        AccountHistoryBean.delete(account.uname)
    }

    private fun onAccountSelect(account: AccountHistoryBean.Account) {
        SQLog.d("选中: ${account.uname}")
        // Returns the previous selection to the list before replacing it.
        selectedAccount?.also { accountListPopupWindow.bubble(it, false) }
        // This must be set before setText below: the watcher then sees a matching name and does
        // not bubble the entry just chosen.
        selectedAccount = account

        // The chosen entry leaves the popup while it fills the inputs.
        accountListPopupWindow.remove(account)
        accountEdt.setText(account.uname)
        pwdEdt.setText(account.pwd)

        // Stores the chosen account and password in history again.
        AccountHistoryBean.insert(account.uname, account.pwd)
    }


    companion object {
        private const val BUNDLE_KEY_IS_IN_DIALOG = "ARG_KEY_IS_IN_DIALOG"
        private const val BUNDLE_KEY_REPORT_PAGE = "ARG_KEY_REPORT_PAGE"

        /**
         * The report page is required; the dialog flag defaults to false.
         */
        fun newInstance(reportPage: String, isInDialog: Boolean = false): LoginFragment {
            return LoginFragment().apply {
                arguments = Bundle().apply {
                    putString(BUNDLE_KEY_REPORT_PAGE, reportPage)
                    putBoolean(BUNDLE_KEY_IS_IN_DIALOG, isInDialog)
                }
            }
        }
    }
}
