/*
 * Runs the first step of unbinding an email: it shows the bound email in masked form and, when the
 * change button is pressed, asks the user to confirm in a dialog. After confirmation it requests
 * an unbind verification code and reports the result through sendCodeListener with true or false.
 * Setting email refreshes the masked text, so email must be set for the button to do anything.
 */
package com.privoza.login.ui.page.bindemail

import android.app.DialogFragment
import android.app.Fragment
import android.view.View
import android.widget.TextView

import com.sq.sdk.tool.util.SqLogUtil
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.dialog.TipDialog
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.util.SqResUtilEx
import com.privoza.login.R
import com.privoza.login.base.PlatformConstants
import com.privoza.login.self.RegRuleChecker
import com.privoza.login.self.VerificationCodeManager

/**
 * Note: 解绑邮箱
 */
class UnbindEmailPresenter(private val fragment: Fragment, private val root: View) {
    private val verificationCodeManager = VerificationCodeManager()

    private val numberTxt: TextView = root.findViewById(R.id.layout_unbind_email_number_txt)
    private val changeBtn: TextView = root.findViewById(R.id.layout_unbind_email_change_btn)

    /**
     * Each assignment, including null, rewrites the displayed text at once; null shows an empty
     * string.
     */
    var email: String? = null
        set(value) {
            field = value
            numberTxt.text = encryptedEmail
        }
    var sendCodeListener: ((success: Boolean) -> Unit)? = null

    init {
        // Clicks are ignored while email is null or empty, which also keeps sendVerificationCode
        // from running without an address.
        changeBtn.setOnClickListener {
            val currentEmail = email
            if (!currentEmail.isNullOrEmpty()) {
                changeEmail()
            }
        }
    }

    private val encryptedEmail: String
        get() {
            val currentEmail = email ?: return ""
            // A null email gives an empty string; "%s" passes the masked form through unchanged.
            return String.format("%s", RegRuleChecker.encryptedDisplay(currentEmail, PlatformConstants.SafetyBind.BINDTYPE_EMAIL))
        }

    var visibility: Int
        set(value) {
            root.visibility = value
        }
        get() {
            return root.visibility
        }

    private fun changeEmail() {
        SqLogUtil.i("【safetyBind】点击更换邮箱，发送验证码")
        // The click is reported before the dialog opens, so it is counted even if the user
        // cancels.
        EventReporter.getInstance().reportBtnClick("account_service_bind_email_change")
        val title = SqResUtilEx.getStringById(R.string.str_sy37_bind_unbind_title)
        val msg = SqResUtilEx.getStringById(R.string.str_sy37_bind_unbind_msg)
        val cancel = SqResUtilEx.getStringById(R.string.str_sy37_cancel)
        val confirm = SqResUtilEx.getStringById(R.string.str_sy37_confirm)
        TipDialog.showTipDialog(fragment.activity, title, msg, cancel, confirm, object : TipDialog.TipButtonListener {
            override fun onSureButtonClick(dialog: DialogFragment) {
                // The dialog is closed before the request starts; dismissAllowingStateLoss does
                // not fail if the state has already been saved.
                dialog.dismissAllowingStateLoss()
                sendVerificationCode()
            }

            override fun onCancel(dialog: DialogFragment) {
                SqLogUtil.w("点击取消")
                dialog.dismissAllowingStateLoss()
            }
        })
    }

    private fun sendVerificationCode() {
        verificationCodeManager.sendCode(PlatformConstants.SafetyBind.SCENE_UNBIND, PlatformConstants.SafetyBind.BINDTYPE_EMAIL,
            email, object : VerificationCodeManager.VerificationCodeCallback {
                override fun onSuccess() {
                    val msg = String.format(SqResUtilEx.getStringById(R.string.str_sy37_bindmsg_send_succ), encryptedEmail, "")
                    ToastView.show(fragment.activity, msg)
                    // The toast uses the sent-message format with an empty second argument, and
                    // the listener gets true only on this path.
                    sendCodeListener?.invoke(true)
                }

                override fun onFail(msg: String) {
                    SqLogUtil.e("【safetyBind】更换手机号码，验证码发送失败:$msg")
                    ToastView.show(fragment.activity, msg)
                    // The error message is shown to the user, and the listener gets false, so the
                    // host can stay on this step.
                    sendCodeListener?.invoke(false)
                }
            })
    }

}
