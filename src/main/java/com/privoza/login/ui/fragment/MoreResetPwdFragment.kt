/*
 * Shows a change-password form with old and new password fields, and enables the confirm button
 * only while both fields hold text. A tap runs local checks in a fixed order: a repeat-click
 * guard, resolving the account name, empty fields, the password rules for the old and then the new
 * password, old equal to new, and new equal to the account name. Only when every check passes is
 * the request handed to SelfAccountManager.resetPwd. On success the page toasts and navigates
 * back; on failure it toasts the returned error. Every navigation call goes through the nullable
 * pageController, so without a host the page cannot move.
 */
package com.privoza.login.ui.fragment

import android.app.Fragment
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sq.sdk.tool.util.SqLogUtil
import com.cyrelia.common.base.LoginType
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.user.UserInfo
import com.cyrelia.common.user.UserInfoManager
import com.cyrelia.common.util.PreventRepeatedClick
import com.cyrelia.common.util.SqResUtilEx
import com.privoza.login.R
import com.privoza.login.self.RegRuleChecker
import com.privoza.login.self.SelfAccountManager
import com.privoza.login.ui.ChildPage
import com.privoza.login.ui.PageController
import com.privoza.login.ui.widget.LoginPwdInputView

class MoreResetPwdFragment: Fragment(), ChildPage {
    private lateinit var newPwdInputView: LoginPwdInputView
    private lateinit var oldPwdInputView: LoginPwdInputView
    private lateinit var confirmBtn: TextView
    private val selfAccountManager = SelfAccountManager()
    /**
     * Set from outside by the hosting page; every use is a safe call, so while it is null the
     * title, background, forget link and back navigation do nothing.
     */
    override var pageController: PageController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.sy37_frag_layout_change_pwd, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pageController?.setBackgroundColor(Color.WHITE)
        pageController?.setActionBarTitle(R.string.sy37_page_more_change_pwd)

        oldPwdInputView = view.findViewById(R.id.old_pwd_input_view)
        oldPwdInputView.doAfterTextChanged {
            updateBtnState()
        }
        newPwdInputView = view.findViewById(R.id.new_pwd_input_view)
        newPwdInputView.doAfterTextChanged {
            updateBtnState()
        }

        confirmBtn = view.findViewById(R.id.confirm_btn)
        confirmBtn.setOnClickListener {
            onTvConfirmClick()
        }
        view.findViewById<View>(R.id.forget_txt).setOnClickListener {
            pageController?.goTo(ForgetPwdFragment.newInstance())
        }
        // Sets the starting state so the button is disabled when both fields begin empty.
        updateBtnState()
    }

    private fun updateBtnState() {
        // The button is enabled only when both fields have text, so old "abc" with new "" leaves
        // it disabled.
        val isEnabled = !(oldPwdInputView.text.isNullOrEmpty()
                || newPwdInputView.text.isNullOrEmpty())
        confirmBtn.isEnabled = isEnabled
    }

    private fun onTvConfirmClick() {
        // Taps on the confirm button that come too close together are dropped, so one burst of
        // taps cannot send several reset requests.
        if (PreventRepeatedClick.isFastDoubleClick(R.id.confirm_btn)) {
            return
        }

        val newPwd = newPwdInputView.text.toString()
        val oldPwd = oldPwdInputView.text.toString()

        val curUser = UserInfoManager.getInstance().getCurrentUser()
        var currentAccount: String? = UserInfo.getUname(curUser)
        // Fall back to the bound standard account name when the user has no name
        if (currentAccount.isNullOrEmpty()) {
            currentAccount = UserInfoManager.getInstance().getBindInfo(LoginType.STANDARD)?.name
        }
        // Needs both a resolved name and a user; when curUser is null the toast prints the type as
        // null.
        if (currentAccount == null || curUser == null) {
            ToastView.show(activity, "Invalid Account type(${curUser?.type})")
            return
        }

        // The click path checks for empty fields again and does not rely on the button's enabled
        // state.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastView.show(activity, SqResUtilEx.getStringById(R.string.str_sy37_input_pwd_empty))
            return
        }

        if (TextUtils.isEmpty(newPwd)) {
            ToastView.show(activity, SqResUtilEx.getStringById(R.string.str_sy37_input_new_pwd_empty))
            return
        }

        // The old password must pass the same rules as the new one; if isPasswordInvalid returns a
        // value other than the three handled, no toast is shown but the click still stops here.
        if (!RegRuleChecker.isPwdValid(oldPwd)) {
            val invalidType = RegRuleChecker.isPasswordInvalid(oldPwd)
            SqLogUtil.e("当前错误类型：${invalidType}")
            when(invalidType){
                "contain_space" -> ToastView.show(activity, SqResUtilEx.getStringById(R.string.sy37_pwd_empty_tip))
                "invalid_characters" -> ToastView.show(activity, SqResUtilEx.getStringById(R.string.sy37_pwd_invaild_tip))
                "single_type" -> ToastView.show(activity, SqResUtilEx.getStringById(R.string.sy37_pwd_tip))
            }
            return
        }

        // Same rule check as for the old password, but with messages worded for the new password.
        if (!RegRuleChecker.isPwdValid(newPwd)) {
            val invalidType = RegRuleChecker.isPasswordInvalid(newPwd)
            when(invalidType){
                "contain_space" -> ToastView.show(activity, SqResUtilEx.getStringById(R.string.sy37_new_pwd_empty_tip))
                "invalid_characters" -> ToastView.show(activity, SqResUtilEx.getStringById(R.string.sy37_new_pwd_invaild_tip))
                "single_type" -> ToastView.show(activity, SqResUtilEx.getStringById(R.string.sy37_new_pwd_tip))
            }
            return
        }

        // Runs only after both passwords pass the rules, so this message appears only for two
        // valid, identical passwords.
        if (oldPwd == newPwd) {
            ToastView.show(activity, SqResUtilEx.getStringById(R.string.str_sy37_same_input_tip))
            return
        }
        // Compares against the resolved name, which may be the bound standard name; for example,
        // account "player1" with new password "player1" is rejected.
        if(newPwd == currentAccount){
            ToastView.show(activity, SqResUtilEx.getStringById(R.string.sy37_new_same_input_tip))
            return
        }
        selfAccountManager.resetPwd(curUser, currentAccount, oldPwd, newPwd, object :
            SelfAccountManager.SimpleAccountCallback {
            override fun onSuccess() {
                ToastView.show(activity, SqResUtilEx.getStringById(R.string.str_sy37_change_pwd_succ))
                // Leaves the page only on success; on failure the form keeps what the user typed
                // so they can try again.
                pageController?.goBack()
            }

            override fun onFailed(errorCode: Int, error: String) {
                SqLogUtil.e(
                    SqResUtilEx.getStringById(R.string.str_sy37_change_pwd_fail)
                            + ": " + error
                )
                // Shows the callback's error text as it is, while the log line above prefixes it
                // with the localized failure message.
                ToastView.show(activity, error)
            }
        })
    }
}
