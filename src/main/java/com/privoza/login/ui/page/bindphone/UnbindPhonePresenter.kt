/*
 * Shows the masked current phone number and starts unbinding when the change button is pressed.
 * Setting phoneNumber refreshes the displayed masked text at once. A press with a non-empty number
 * reports a click event and opens a confirm dialog; confirming sends an unbind verification code.
 * The result goes to sendCodeListener as true or false, leaving the owner to decide which page to
 * show next.
 */
package com.privoza.login.ui.page.bindphone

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
 * 解除绑定手机Presenter
 */
class UnbindPhonePresenter(private val fragment: Fragment, private val root: View) {
    private val verificationCodeManager = VerificationCodeManager()

    private val numberTxt: TextView = root.findViewById(R.id.layout_unbind_phone_number_txt)
    private val changeBtn: TextView = root.findViewById(R.id.layout_unbind_phone_change_btn)

    // 当前原手机号
    var phoneNumber: String? = null
        set(value) {
            field = value
            // The label always reflects the latest value, and a null number shows an empty string.
            numberTxt.text = getEncryptedPhoneNumber()
        }

    // 验证码发送结果回调
    var sendCodeListener: ((Boolean) -> Unit)? = null

    init {
        changeBtn.setOnClickListener {
            // Presses are ignored until a non-empty number has been set.
            phoneNumber?.also {
                if (it.isNotEmpty()) {
                    changePhone()
                }
            }
        }
    }

    /**
     * 加密展示手机号码
     */
    private fun getEncryptedPhoneNumber(): String {
        val pn = phoneNumber ?: return ""
        return String.format(
            "%s",
            RegRuleChecker.encryptedDisplay(pn, PlatformConstants.SafetyBind.BINDTYPE_PHONE)
        )
    }

    /**
     * 是否显示当前View
     */
    var visibility: Int
        get() = root.visibility
        set(value) {
        root.visibility = value
    }


    /**
     * 确认后发送解绑验证码
     */
    private fun changePhone() {
        SqLogUtil.i("【safetyBind】点击更换手机号码，发送验证码")
        // The click is reported before the dialog appears, so it counts even if the user then
        // cancels.
        EventReporter.getInstance().reportBtnClick("account_service_bind_sms_change")
        TipDialog.showTipDialog(
            fragment.activity,
            SqResUtilEx.getStringById(R.string.str_sy37_bind_unbind_title),
            SqResUtilEx.getStringById(R.string.str_sy37_bind_unbind_msg),
            SqResUtilEx.getStringById(R.string.str_sy37_cancel),
            SqResUtilEx.getStringById(R.string.str_sy37_confirm),
            object : TipDialog.TipButtonListener {
                override fun onSureButtonClick(dialogFragment: DialogFragment) {
                    // The dialog is dismissed before the request starts; state-loss-tolerant
                    // dismissal avoids an exception if the activity state has already been saved.
                    dialogFragment.dismissAllowingStateLoss()
                    sendVerificationCode()
                }

                override fun onCancel(dialogFragment: DialogFragment) {
                    SqLogUtil.w("点击取消")
                    // Cancelling only closes the dialog; no code is sent and the listener is not
                    // called.
                    dialogFragment.dismissAllowingStateLoss()
                }
            })
    }

    /**
     * 发送验证码
     */
    private fun sendVerificationCode() {
        verificationCodeManager.sendCode(
            PlatformConstants.SafetyBind.SCENE_UNBIND,
            PlatformConstants.SafetyBind.BINDTYPE_PHONE,
            phoneNumber,
            object : VerificationCodeManager.VerificationCodeCallback {
                override fun onSuccess() {
                    ToastView.show(
                        fragment.activity,
                        String.format(
                            SqResUtilEx.getStringById(R.string.str_sy37_bindmsg_send_succ),
                            getEncryptedPhoneNumber(), ""
                        )
                    )
                    // The listener receives true only after the toast, and only when sending
                    // succeeded.
                    sendCodeListener?.also {
                        it.invoke(true)
                    }
                }

                override fun onFail(error: String) {
                    SqLogUtil.e("【safetyBind】更换手机号码，验证码发送失败:$error")
                    ToastView.show(fragment.activity, error)
                    // Failure shows the server error and passes false, so the owner can stay on
                    // this page.
                    sendCodeListener?.also {
                        it.invoke(false)
                    }
                }
            })
    }
}
