/*
 * Drives the reset-password-by-phone page on top of ForgetResetBasePresenter, with the phone
 * property feeding both the tip text and the two network calls. Setting phone, and construction
 * itself, rewrite the tip as a fixed string resource followed by the masked number.
 * sendVerificationCode asks VerificationCodeManager for a code in the SCENE_PWD scene. resetPwd
 * then submits that code and the new password through selfAccountManager, so phone must be set
 * before either call.
 */
package com.privoza.login.ui.page.forgetpwd

import android.app.Fragment
import android.view.View

import com.cyrelia.common.util.SqResUtilEx
import com.privoza.login.R
import com.privoza.login.base.PlatformConstants
import com.privoza.login.self.RegRuleChecker
import com.privoza.login.self.SelfAccountManager
import com.privoza.login.self.VerificationCodeManager

/**
 * 使用手机号重置密码页面的 Presenter
 */
class ForgetResetByPhonePresenter(fragment: Fragment, root: View, isDialog: Boolean) :
    ForgetResetBasePresenter(fragment, root, isDialog) {

    /**
     * Every assignment refreshes tipTxt, so the masked number on screen stays in step with the
     * value the requests send.
     */
    var phone: String? = null
        set(value) {
            field = value
            updateTip()
        }

    /**
     * Runs before phone can be assigned, so the first tip is built from a null phone.
     */
    init {
        updateTip()
    }

    /**
     * 获取脱敏后的手机号
     */
    private fun getEncryptedPhoneNumber() =
        String.format("%s", RegRuleChecker.encryptedDisplay(phone, PlatformConstants.SafetyBind.BINDTYPE_PHONE))


    private fun updateTip() {
        tipTxt.text = SqResUtilEx.getStringById(R.string.str_sy37_binded_sms_msg) + getEncryptedPhoneNumber()
    }

    override fun resetPwd(account: String,
                          verifyCode: String, pwd: String,
                          success: () -> Unit,
                          fail: ((Int, String) -> Unit)?) {


        // The bound number comes from the phone property while account is passed on as its own
        // argument; fail is optional, so a null fail drops the error code and message.
        selfAccountManager.safetyBindResetPwd(
            PlatformConstants.SafetyBind.BINDTYPE_PHONE,
            phone,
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

    /**
     * Returns without calling success or fail when phone is null or empty, so the caller gets no
     * callback at all in that case; on success the callback receives the masked number for
     * display.
     */
    override fun sendVerificationCode(success: (String) -> Unit, fail: (String) -> Unit) {
        val phone = phone
        if (phone.isNullOrEmpty())return

        verificationCodeManager.sendCode(
            PlatformConstants.SafetyBind.SCENE_PWD,
            PlatformConstants.SafetyBind.BINDTYPE_PHONE,
            this.phone,
            object : VerificationCodeManager.VerificationCodeCallback {
                override fun onSuccess() {
                    success(getEncryptedPhoneNumber())
                }

                override fun onFail(error: String) {
                    fail(error)
                }
            }
        )
    }

}
