/*
 * Resets a password using a code sent to an email address, with the masked address shown in the
 * tip text. Setting email refreshes the tip. Sending a code targets the email bind type in the
 * password scene, and the reset request passes the email, code, account and new password to
 * SelfAccountManager, turning its callback object into the base class lambdas.
 */
package com.privoza.login.ui.page.forgetpwd

import android.app.Fragment
import android.view.View

import com.cyrelia.common.util.SqResUtilEx
import com.privoza.login.R
import com.privoza.login.base.PlatformConstants.SafetyBind
import com.privoza.login.self.RegRuleChecker
import com.privoza.login.self.SelfAccountManager
import com.privoza.login.self.VerificationCodeManager

/** 通过邮箱验证码重置密码的"忘记密码"页
 *
 */
class ForgetResetByEmailPresenter(
    fragment: Fragment,
    root: View,
    isDialog: Boolean
) : ForgetResetBasePresenter(fragment, root, isDialog) {
    /**
     * Runs after the base init, before any email is set, so the tip first shows the masking of a
     * null email.
     */
    init {
        updateTip()
    }

    /**
     * Each assignment refreshes the tip, so callers set it after construction.
     */
    var email: String? = null
        set(value) {
            field = value
            updateTip()
        }

    /**
     * Masking is done by RegRuleChecker.encryptedDisplay, and the same string feeds the tip and
     * the "code sent" toast.
     */
    internal fun getEncryptedEmail() = String.format(
        "%s",
        RegRuleChecker.encryptedDisplay(email, SafetyBind.BINDTYPE_EMAIL)
    )

    private fun updateTip() {
        tipTxt.text =
            SqResUtilEx.getStringById(R.string.str_sy37_binded_email_msg) + getEncryptedEmail()
    }

    override fun resetPwd(
        account: String,
        verifyCode: String,
        pwd: String,
        success: () -> Unit,
        fail: ((Int, String) -> Unit)?
    ) {
        // The email is passed as it stands, including null.
        selfAccountManager.safetyBindResetPwd(
            SafetyBind.BINDTYPE_EMAIL,
            email,
            verifyCode,
            account,
            pwd,
            object : SelfAccountManager.SimpleAccountCallback {
                override fun onSuccess() {
                    success()
                }

                override fun onFailed(errorCode: Int, error: String) {
                    fail?.invoke(errorCode, error)
                }

            }
        )
    }

    override fun sendVerificationCode(success: (typedName: String) -> Unit, fail: (String) -> Unit) {
        val email = this.email
        // A null or empty email returns without calling either callback, so there is no toast and
        // the countdown does not start.
        if (email.isNullOrEmpty()) return
        verificationCodeManager.sendCode(
            SafetyBind.SCENE_PWD, SafetyBind.BINDTYPE_EMAIL, email,
            object : VerificationCodeManager.VerificationCodeCallback {

                override fun onSuccess() {
                    // The toast shows the masked address, not the raw email.
                    success(getEncryptedEmail())
                }

                override fun onFail(msg: String) {
                    fail(msg)
                }
            })
    }
}
