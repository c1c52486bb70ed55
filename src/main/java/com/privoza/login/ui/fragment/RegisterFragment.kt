/*
 * Registration screen for account and password sign-up, hosted by a PageController as a child
 * page, either full-page or inside a dialog. The dialog flag travels through the fragment
 * arguments into onCreate, and then sets the container padding and where agreement pages open.
 * onViewCreated binds the views, wires listeners and applies the consent layout from
 * SqPrivacyConfigBean. The register button is enabled only while both fields hold text, and a tap
 * runs consent checks and input validation before SqLoginManager's standard registration.
 */
package com.privoza.login.ui.fragment

import android.app.Fragment
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyrelia.common.data.bean.SqPrivacyConfigBean
import com.cyrelia.common.net.UrlSqPlatform
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.util.PreventRepeatedClick
import com.cyrelia.common.util.SqAgreementUtil
import com.cyrelia.common.util.SqDensityUtil
import com.cyrelia.common.util.SqResUtilEx
import com.cyrelia.common.base.LoginType
import com.cyrelia.common.user.UserInfo
import com.cyrelia.login.LoginContext
import com.cyrelia.login.SqLoginError
import com.privoza.login.R
import com.privoza.login.SqLoginManager
import com.privoza.login.base.ILoginListener
import com.privoza.login.data.AccountHistoryBean
import com.privoza.login.ui.ChildPage
import com.privoza.login.ui.PageController
import com.privoza.login.ui.buildTermsAndPrivacyContent
import com.privoza.login.ui.checkAccountAndPwd
import com.privoza.login.ui.widget.AgreeView
import com.privoza.login.ui.widget.LoginAccountInputView
import com.privoza.login.ui.widget.LoginPwdInputView

class RegisterFragment : Fragment(), ChildPage {
    companion object {
        private const val BUNDLE_KEY_IS_IN_DIALOG = "ARG_KEY_IS_IN_DIALOG"

        /**
         * The flag goes into the arguments Bundle rather than a field so that onCreate can read it
         * back, including when the platform recreates the fragment.
         */
        fun newInstance(isInDialog: Boolean = false): RegisterFragment {
            return RegisterFragment().also{
                val args = Bundle()
                args.putBoolean(BUNDLE_KEY_IS_IN_DIALOG, isInDialog)
                it.arguments = args
            }
        }
    }

    private lateinit var privacyAgreeView: AgreeView
    private lateinit var collectionAgreeView: AgreeView
    private lateinit var termsAgreeView: AgreeView
    private lateinit var ageAgreeView:AgreeView

    private lateinit var accountEdt:LoginAccountInputView
    private lateinit var accountTipTxt:View
    private lateinit var pwdEdt:LoginPwdInputView
    private lateinit var pwdTipTxt:View

    private var isInDialog:Boolean = false

    override var pageController: PageController? = null

    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    private lateinit var registerBtn:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no arguments were set, the fragment behaves as full-page.
        isInDialog = arguments?.getBoolean(BUNDLE_KEY_IS_IN_DIALOG, false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sy37_frag_layout_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pageController?.setBackgroundColor(Color.WHITE)
        pageController?.showActionBarLogo()

        val registerContainer = view.findViewById<View>(R.id.register_container)
        // In a dialog the container gets 4dp top and 10dp bottom padding; full-page keeps the
        // layout's padding.
        if (isInDialog) {
            registerContainer.setPadding(0, SqDensityUtil.dip2px(view.context, 4f), 0, SqDensityUtil.dip2px(view.context, 10f))
        }

        // Every lateinit view must be bound here before any listener or updateBtnUI touches it, or
        // access throws UninitializedPropertyAccessException.
        privacyAgreeView = view.findViewById(R.id.register_privacy_agree_view)
        termsAgreeView = view.findViewById(R.id.register_terms_agree_view)
        termsAgreeView.setArrowVisibility(View.VISIBLE)
        collectionAgreeView = view.findViewById(R.id.register_collection_agree_view)
        collectionAgreeView.setArrowVisibility(View.VISIBLE)
        ageAgreeView = view.findViewById(R.id.register_age_agree_view)

        accountEdt = view.findViewById(R.id.register_account_edt)
        accountTipTxt = view.findViewById(R.id.register_account_tip)
        pwdEdt = view.findViewById(R.id.register_account_pwd_edt)
        pwdTipTxt = view.findViewById(R.id.register_pwd_tip)

        registerBtn = view.findViewById(R.id.register_confirm_txt)

        // Agreement listeners report only a change to checked; unchecking sends no event.
        privacyAgreeView.setOnAgreeListener { _, isChecked ->
            if (isChecked) {
                EventReporter.getInstance().reportBtnClick("official_loginpage_01")
            }
        }
        termsAgreeView.setOnAgreeListener { _, isChecked ->
            if (isChecked) {
                EventReporter.getInstance().reportBtnClick("official_loginpage_02")
            }
        }
        termsAgreeView.setOnContentClickListener{
            showTermsAgreement()
        }
        collectionAgreeView.setOnAgreeListener { _, isChecked ->
            if (isChecked) {
                EventReporter.getInstance().reportBtnClick("official_loginpage_03")
            }
        }
        collectionAgreeView.setOnContentClickListener{
            showCollectionAgreement()
        }
        ageAgreeView.setOnAgreeListener { _, isChecked ->
            if (isChecked) {
                EventReporter.getInstance().reportBtnClick("official_loginpage_04")
            }
        }

        accountEdt.doAfterTextChanged { updateBtnUI() }
        // The tip is INVISIBLE rather than GONE when focus leaves, so the layout does not shift as
        // focus moves.
        accountEdt.setOnFocusChangeListener { _, hasFocus ->
            accountTipTxt.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
        }

        pwdEdt.doAfterTextChanged { updateBtnUI() }
        pwdEdt.setOnFocusChangeListener { _, hasFocus ->
            pwdTipTxt.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
        }
        registerBtn.setOnClickListener {
            this.register(it)
        }
        // Sets the button state for the initial field contents, since the text watchers fire only
        // on later edits.
        updateBtnUI()
        pwdEdt.setPwdDisplay(true)
        initPrivacyAgreeContent()
        initPopupStyle()
    }

    private fun updateBtnUI() {
        val accountText = accountEdt.text
        val pwdText = pwdEdt.text

        // Despite its name, enable is true when either field is empty, so the button is enabled
        // only when both have text; for example account "abc" with an empty password gives enable
        // true and isEnabled false.
        val enable = accountText.isNullOrEmpty() || pwdText.isNullOrEmpty()
        registerBtn.isEnabled = !enable
    }

    //弹窗形式
    private fun initPopupStyle() {
        // Styles 1 and 3 show one combined privacy view; any other value shows the separate terms,
        // collection and age views.
        val popupStyle = SqPrivacyConfigBean.getInstance().getPopupStyle()
        if (popupStyle == 1 || popupStyle == 3) {
            privacyAgreeView.visibility = View.VISIBLE
            termsAgreeView.visibility = View.GONE
            collectionAgreeView.visibility = View.GONE
            ageAgreeView.visibility = View.GONE
        } else {
            privacyAgreeView.visibility = View.GONE
            termsAgreeView.visibility = View.VISIBLE
            collectionAgreeView.visibility = View.VISIBLE
            ageAgreeView.visibility = View.VISIBLE
        }
    }

    /**
     * Runs the steps in order: ignore fast repeat taps, report the click, require consent,
     * validate input, then register.
     */
    private fun register(view: View){
        if (PreventRepeatedClick.isFastDoubleClick(view.id)) {
            return
        }
        EventReporter.getInstance().reportBtnClick("official_reg_button", "account_change")
        if (!this.isAllAgree()) {
            // The toast asks the user to read the privacy terms first, and registration stops
            // here.
            ToastView.show(activity, SqResUtilEx.getStringById(R.string.str_sy37_read_privacy_first))
            return
        }

        val account = accountEdt.text.toString()
        val pwd = pwdEdt.text.toString()
        // checkAccountAndPwd is given the activity and returns false to stop registration when the
        // input fails its checks.
        if (!checkAccountAndPwd(activity, account, pwd)) {
            return
        }
        SqLoginManager.getInstance().registerStandard(account, pwd, object : ILoginListener {
            override fun onSuccess(ctx: LoginContext, userInfo: UserInfo, isReturn: Boolean) {
                // The account and password are saved to history only after the server accepts the
                // registration, and then the page closes.
                AccountHistoryBean.insert(account, pwd)

                pageController?.close()
            }

            override fun onFail(ctx: LoginContext, type: LoginType, error: SqLoginError) {
                // Only a banned account closes the page; on any other failure the page stays open
                // so the user can retry.
                if (error.code == SqLoginError.ACCOUNT_BANNED) {
                    // 账号被封禁 直接关闭窗口
                    pageController?.close()
                }
            }
        })
    }

    /**
     * Only views the user can see must be checked, so the set required depends on the popup style;
     * for example, with style 1 the terms and collection views are GONE and only the privacy view
     * needs to be ticked.
     */
    private fun isAllAgree(): Boolean {
        return (isHideOrChecked(privacyAgreeView)
                && isHideOrChecked(termsAgreeView)
                && isHideOrChecked(collectionAgreeView)
                )
    }

    private fun isHideOrChecked(agreeView: AgreeView):Boolean {
        // isShown is false when the view or any ancestor is not VISIBLE or the view is not
        // attached, so such a view counts as agreed.
        return !agreeView.isShown || agreeView.isChecked
    }

    private fun showTermsAgreement() {
        EventReporter.getInstance().reportBtnClick("official_loginpage_05")
        // The agreement opens centered when hosted in a dialog and from the bottom when full-page.
        SqAgreementUtil.onAgreementClick(
            UrlSqPlatform.SEA_TERMSOFSERVICE,
            if (isInDialog) SqAgreementUtil.SHOW_IN_CENTER else SqAgreementUtil.SHOW_IN_BOTTOM,
            activity
        )
    }

    private fun showCollectionAgreement() {
        EventReporter.getInstance().reportBtnClick("official_loginpage_06")
        SqAgreementUtil.onAgreementClick(
            UrlSqPlatform.SEA_COLLECTION,
            if (isInDialog) SqAgreementUtil.SHOW_IN_CENTER else SqAgreementUtil.SHOW_IN_BOTTOM,
            activity
        )
    }

    private fun initPrivacyAgreeContent() {
        // The two callbacks handle the terms-of-service and privacy-policy links inside the
        // combined text, each reporting its own event and then opening its page in the same
        // dialog-dependent position.
        val styleContent = buildTermsAndPrivacyContent( {
            EventReporter.getInstance().reportBtnClick("loginpage_01")
            SqAgreementUtil.onAgreementClick(
                UrlSqPlatform.SEA_TERMSOFSERVICE,
                if (isInDialog) SqAgreementUtil.SHOW_IN_CENTER else SqAgreementUtil.SHOW_IN_BOTTOM,
                activity
            )
        }, {
            EventReporter.getInstance().reportBtnClick("loginpage_02")
            SqAgreementUtil.onAgreementClick(
                UrlSqPlatform.SEA_PRIVACYPOLICY,
                if (isInDialog) SqAgreementUtil.SHOW_IN_CENTER else SqAgreementUtil.SHOW_IN_BOTTOM,
                activity
            )
        }
        )

        // Only the combined privacy view gets this text; the separate agreement views show their
        // layout content and use content-click listeners instead.
        privacyAgreeView.setText(styleContent)
        // 设置内容链接可点击
        privacyAgreeView.contentTxt.setMovementMethod(LinkMovementMethod.getInstance())

    }

}
