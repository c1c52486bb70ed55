/*
 * Runs a form that links a guest or third-party user to an official account and password, gated by
 * agreement checkboxes. The host creates it through newInstance, and the isInDialog flag decides
 * padding, where agreement pages appear and how the page exits after success. onViewCreated binds
 * the views and wires their listeners, then fixes the first state: empty focus, the combined
 * privacy text, and which checkboxes the popup style shows. Typing toggles the confirm button, and
 * a confirm tap runs bindAccount, which hands the data to SelfAccountManager.completeInfo and
 * reacts through its callback.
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
import com.sq.sdk.tool.util.SqLogUtil
import com.cyrelia.common.data.bean.SqPrivacyConfigBean
import com.cyrelia.common.net.UrlSqPlatform
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.user.UserInfoManager
import com.cyrelia.common.util.PreventRepeatedClick
import com.cyrelia.common.util.SqAgreementUtil
import com.cyrelia.common.util.SqDensityUtil
import com.cyrelia.common.util.SqResUtilEx
import com.privoza.login.R
import com.privoza.login.self.SelfAccountManager
import com.privoza.login.ui.ChildPage
import com.privoza.login.ui.PageController
import com.privoza.login.ui.buildTermsAndPrivacyContent
import com.privoza.login.ui.checkAccountAndPwd
import com.privoza.login.ui.widget.AgreeView
import com.privoza.login.ui.widget.LoginAccountInputView
import com.privoza.login.ui.widget.LoginPwdInputView

class BindOfficialAccountFragment: Fragment(),
    ChildPage {

    /**
     * Assigned from outside; each use goes through ?., so with no controller the background, logo,
     * close and back calls do nothing.
     */
    override var pageController: PageController?=null

    companion object {
        private const val BUNDLE_KEY_IS_IN_DIALOG = "ARG_KEY_IS_IN_DIALOG"

        /**
         * The flag goes into the arguments Bundle, which the framework keeps when it recreates the
         * fragment; onCreate reads it back from there.
         */
        fun newInstance(isInDialog: Boolean = false) = BindOfficialAccountFragment().apply {
            val bundle = Bundle()
            bundle.putBoolean(BUNDLE_KEY_IS_IN_DIALOG, isInDialog)
            arguments = bundle
        }
    }

    private lateinit var privacyAgreeView: AgreeView
    private lateinit var termsAgreeView: AgreeView
    private lateinit var collectionAgreeView: AgreeView
    private lateinit var ageAgreeView: AgreeView
    private lateinit var accountTipTxt: View
    private lateinit var accountEdt: LoginAccountInputView
    private lateinit var pwdTipTxt: View
    private lateinit var pwdEdt: LoginPwdInputView
    private lateinit var confirmBtn: TextView

    /**
     * True puts the agreements in SHOW_IN_CENTER mode and makes a successful bind close the page;
     * false uses SHOW_IN_BOTTOM and goes back.
     */
    private var isInDialog = false

    private val selfAccountManager = SelfAccountManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, such as a fragment built without newInstance, this falls back to
        // false.
        isInDialog = arguments?.getBoolean(BUNDLE_KEY_IS_IN_DIALOG, false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sy37_frag_layout_bind_official_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pageController?.setBackgroundColor(Color.WHITE)
        pageController?.showActionBarLogo()

        val containerView: View = view.findViewById(R.id.bind_account_container)
        // Only the dialog layout gets the extra padding: 4dp on top and 10dp below, with no side
        // padding.
        if (isInDialog) {
            containerView.setPadding(0, SqDensityUtil.dip2px(view.context, 4f), 0, SqDensityUtil.dip2px(view.context, 10f))
        }
        privacyAgreeView = view.findViewById(R.id.bind_account_privacy_agree_view)
        termsAgreeView = view.findViewById<AgreeView>(R.id.bind_account_terms_agree_view).apply {
            setArrowVisibility(View.VISIBLE)
        }
        collectionAgreeView = view.findViewById<AgreeView>(R.id.bind_account_collection_agree_view).apply {
            setArrowVisibility(View.VISIBLE)
        }
        ageAgreeView = view.findViewById(R.id.bind_account_age_agree_view)
        accountEdt = view.findViewById(R.id.bind_account_account_edt)
        accountTipTxt = view.findViewById(R.id.bind_account_account_tip)
        pwdEdt = view.findViewById(R.id.bind_account_account_pwd_edt)
        pwdTipTxt = view.findViewById(R.id.bind_account_pwd_tip)
        confirmBtn = view.findViewById(R.id.bind_account_confirm_txt)

        // Each checkbox listener reports only when the box is checked. Unchecking sends nothing.
        privacyAgreeView.setOnAgreeListener { _, isChecked ->
            if (isChecked) {
                EventReporter.getInstance().reportBtnClick("tourist_loginpage_01")
            }
        }
        termsAgreeView.setOnAgreeListener { _, isChecked ->
            if (isChecked) {
                EventReporter.getInstance().reportBtnClick("tourist_loginpage_02")
            }
        }
        termsAgreeView.setOnContentClickListener {
            showTermsAgreement()
        }
        collectionAgreeView.setOnAgreeListener { _, isChecked ->
            if (isChecked) {
                EventReporter.getInstance().reportBtnClick("tourist_loginpage_03")
            }
        }
        collectionAgreeView.setOnContentClickListener {
            showCollectionAgreement()
        }
        ageAgreeView.setOnAgreeListener { _, isChecked ->
            if (isChecked) {
                EventReporter.getInstance().reportBtnClick("tourist_loginpage_04")
            }
        }
        // Both inputs call updateBtnUI after every edit, so the confirm button tracks what is in
        // the fields.
        accountEdt.doAfterTextChanged {
            updateBtnUI()
        }
        // INVISIBLE rather than GONE, so the hint keeps its space and the layout does not shift
        // when focus moves.
        accountEdt.setOnFocusChangeListener { _, hasFocus ->
            accountTipTxt.visibility = if(hasFocus) View.VISIBLE else View.INVISIBLE
        }
        pwdEdt.doAfterTextChanged {
            updateBtnUI()
        }
        pwdEdt.setOnFocusChangeListener { _, hasFocus ->
            pwdTipTxt.visibility = if(hasFocus) View.VISIBLE else View.INVISIBLE
        }
        confirmBtn.setOnClickListener {
            bindAccount(it)
        }

        // Starts with no input focused, so neither hint shows until the user taps a field.
        accountEdt.clearFocus()
        pwdEdt.clearFocus()
        privacyAgreeView.isSelected = false
        initPrivacyAgreeContent()
        pwdEdt.setPwdDisplay(true)
        // Runs after the privacy text is set, and decides which agreement views take part in
        // isAllAgree.
        initPopupStyle()
    }

    /**
     * Enabled only when both fields hold at least one character. For example, account "abc" with
     * an empty password leaves the button disabled. No format check happens here; that waits for
     * checkAccountAndPwd.
     */
    private fun updateBtnUI() {
        var isEnabled = false
        if (!accountEdt.text.isNullOrEmpty() && !pwdEdt.text.isNullOrEmpty()) {
            isEnabled = true
        }
        confirmBtn.isEnabled = isEnabled
    }

    /**
     * Styles 1 and 3 keep only the combined privacy view. Any other value, such as 2, hides that
     * view and shows the separate terms, collection and age views instead.
     */
    private fun initPopupStyle() {
        val popupStyle = SqPrivacyConfigBean.getInstance().popupStyle
        if (popupStyle == 1 || popupStyle == 3) {
            termsAgreeView.visibility = View.GONE
            collectionAgreeView.visibility = View.GONE
            ageAgreeView.visibility = View.GONE
        } else {
            privacyAgreeView.visibility = View.GONE
        }
    }

    /**
     * Reports the click, then opens the terms page, centred in dialog mode and at the bottom
     * otherwise.
     */
    private fun showTermsAgreement() {
        EventReporter.getInstance().reportBtnClick("tourist_loginpage_05")
        SqAgreementUtil.onAgreementClick(
            UrlSqPlatform.SEA_TERMSOFSERVICE,
            if (isInDialog) SqAgreementUtil.SHOW_IN_CENTER else SqAgreementUtil.SHOW_IN_BOTTOM,
            activity
        )
    }

    /**
     * Same as showTermsAgreement, but with its own event and the collection page.
     */
    private fun showCollectionAgreement() {
        EventReporter.getInstance().reportBtnClick("tourist_loginpage_06")
        SqAgreementUtil.onAgreementClick(
            UrlSqPlatform.SEA_COLLECTION,
            if (isInDialog) SqAgreementUtil.SHOW_IN_CENTER else SqAgreementUtil.SHOW_IN_BOTTOM,
            activity
        )
    }

    /**
     * An agreement view hidden by initPopupStyle counts as agreed. With style 2, the privacy view
     * is GONE and passes, so the result rests on the terms and collection boxes.
     */
    private fun isAllAgree(): Boolean {
        return privacyAgreeView.isHideOrChecked() &&
                termsAgreeView.isHideOrChecked() &&
                collectionAgreeView.isHideOrChecked()
    }

    /**
     * View.isShown is false when this view or any ancestor is not VISIBLE, and false when the view
     * is not attached to a window.
     */
    private fun AgreeView.isHideOrChecked(): Boolean = !isShown || isChecked

    /**
     * The checks run cheapest first: drop fast repeat taps, demand the agreements, validate the
     * input, then require a logged-in current user. Only after all four pass does the network call
     * run.
     */
    private fun bindAccount(view: View) {
        if (PreventRepeatedClick.isFastDoubleClick(view.id)) {
            return
        }
        if (!isAllAgree()) {
            ToastView.show(activity, SqResUtilEx.getStringById(R.string.str_sy37_read_privacy_first))
            return
        }
        val account = accountEdt.text.toString()
        val pwd = pwdEdt.text.toString()
        // checkAccountAndPwd returns false to stop here. No toast follows, so any message must
        // come from that helper.
        if (!checkAccountAndPwd(activity, account, pwd)) {
            return
        }
        val ui = UserInfoManager.getInstance().currentUser
        if (ui == null) {
            ToastView.show(activity, "Invalid")
            return
        }

        selfAccountManager
            .completeInfo(ui, account, pwd, object :SelfAccountManager.SimpleAccountCallback {
                // On success this toasts, then closes the dialog or returns to the previous page,
                // according to isInDialog.
                override fun onSuccess() {
                    ToastView.show(activity, SqResUtilEx.getStringById(R.string.str_sy37_bind_succ))
                    if (isInDialog) {
                        // 游客如果是弹窗登录，关闭页面
                        SqLogUtil.e("第三方/游客完善信息成功，关闭弹窗")
                        pageController?.close()
                    } else {
                        SqLogUtil.e("第三方/游客完善信息成功，切换自营登录页")
                        pageController?.goBack()
                    }
                }

                // The server's error text is shown as is. The fields keep their values, so the
                // user can fix them and try again.
                override fun onFailed(errorCode: Int, error: String) {
                    ToastView.show(activity, error)
                }

            })

    }

    /**
     * Builds the combined agreement text. The first lambda opens the terms of service and the
     * second opens the privacy policy, each reporting its own event first.
     */
    private fun initPrivacyAgreeContent() {
        val spanStr = buildTermsAndPrivacyContent(
            {
                EventReporter.getInstance().reportBtnClick("loginpage_01_1")
                SqAgreementUtil.onAgreementClick(UrlSqPlatform.SEA_TERMSOFSERVICE,
                    if (isInDialog) SqAgreementUtil.SHOW_IN_CENTER else SqAgreementUtil.SHOW_IN_BOTTOM, activity)
            }, {
                EventReporter.getInstance().reportBtnClick("loginpage_02_1")
                SqAgreementUtil.onAgreementClick(UrlSqPlatform.SEA_PRIVACYPOLICY,
                    if (isInDialog) SqAgreementUtil.SHOW_IN_CENTER else SqAgreementUtil.SHOW_IN_BOTTOM, activity)
            }
        )
        privacyAgreeView.setText(spanStr)
        // ClickableSpan regions in a TextView respond to taps only when its movement method is
        // LinkMovementMethod, so without this line the links would do nothing.
        privacyAgreeView.contentTxt.movementMethod = LinkMovementMethod.getInstance()
    }
}
