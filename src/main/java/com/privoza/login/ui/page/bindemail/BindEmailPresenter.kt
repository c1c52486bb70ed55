/*
 * Drives a bind-email form made of an email field, a code field (each with a clear icon), a
 * send-code button and a confirm button. Tapping send checks the email, then asks
 * VerificationCodeManager for a code; on success a 60-second countdown disables the send button.
 * Confirm checks both fields, then calls SelfAccountManager.safetyBind; on success it saves the
 * email and a bound status to preferences, resets the countdown and calls bindSuccessListener.
 * Setting visibility clears both fields, and hiding the form also stops the countdown.
 */
package com.privoza.login.ui.page.bindemail

import android.app.Fragment
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sq.sdk.tool.util.SpUtils
import com.sq.sdk.tool.util.SqLogUtil
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.util.PreventRepeatedClick
import com.cyrelia.common.util.SqResUtilEx
import com.privoza.login.R
import com.privoza.login.base.PlatformConstants
import com.privoza.login.self.RegRuleChecker
import com.privoza.login.self.SelfAccountManager
import com.privoza.login.self.VerificationCodeManager
import kotlin.math.roundToInt

class BindEmailPresenter(private val fragment: Fragment, private val root: View) {
    private val verificationCodeManager = VerificationCodeManager()
    private val selfAccountManager = SelfAccountManager()

    private val emailEdt: EditText = root.findViewById(R.id.layout_bind_email_number_edt)
    private val emailDeleteBtn: View = root.findViewById(R.id.layout_bind_email_number_delete_ic)
    private val codeEdt: EditText = root.findViewById(R.id.layout_bind_email_code_edt)
    private val codeDeleteBtn: View = root.findViewById(R.id.layout_bind_email_code_delete_ic)

    private val sendBtn: TextView = root.findViewById(R.id.layout_bind_email_send_btn)

    private val confirmBtn: TextView = root.findViewById(R.id.layout_bind_email_confirm_btn)

    /**
     * Built on first use with a 60,000 ms span; CountDownUtil ticks every 1,000 ms.
     */
    private val countDownUtil: CountDownUtil by lazy {
        CountDownUtil(60 * 1000L)
    }

    private val email: String
        get() = emailEdt.text.toString()
    private val verifyCode: String
        get() = codeEdt.text.toString()

    init {
        emailEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // `s?.isEmpty() != false` is true when s is null or empty, so the icon hides in
                // both cases; INVISIBLE keeps its layout space.
                emailDeleteBtn.visibility = if (s?.isEmpty() != false) View.INVISIBLE else View.VISIBLE
                // Each edit re-checks whether confirm may be enabled.
                updateBtnState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        emailDeleteBtn.setOnClickListener {
            // setText("") fires afterTextChanged, which hides this icon and disables confirm.
            emailEdt.setText("")
        }
        codeEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                codeDeleteBtn.visibility = if (s?.isEmpty() != false) View.INVISIBLE else View.VISIBLE
                updateBtnState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        codeDeleteBtn.setOnClickListener {
            codeEdt.setText("")
        }
        sendBtn.setOnClickListener {
            sendVerificationCode()
        }
        confirmBtn.setOnClickListener {
            bind(email, verifyCode)
        }
    }

    private fun updateBtnState() {
        // Only checks that both fields are non-empty; bind() checks the email format later.
        confirmBtn.isEnabled = email.isNotEmpty() && verifyCode.isNotEmpty()
    }

    var bindSuccessListener: ((String) -> Unit)? = null

    var visibility: Int
        get() = root.visibility
        set(visibility) {
        // Clearing the fields fires both watchers, so every visibility change, including to
        // VISIBLE, hides the clear icons and disables confirm.
        emailEdt.setText("")
        codeEdt.setText("")
        root.visibility = visibility
        if (visibility != View.VISIBLE) {
            // Hiding the form stops a running countdown and restores the send button, so it is
            // ready when shown again.
            countDownUtil.finish()
        }
    }

    fun destroy() {
        // cancel() only stops the timer and does not reset the send button, unlike finish().
        countDownUtil.cancel()
    }

    private fun bind(email: String, verifyCode: String) {
        SqLogUtil.i("【safetyBind】点击绑定邮箱")
        EventReporter.getInstance().reportBtnClick("account_service_bind_email_confirm")
        // Checks run in order (empty email, empty code, email format); the first failure shows a
        // toast and returns before any request is sent.
        if (email.isEmpty()) {
            ToastView.show(
                fragment.activity, SqResUtilEx.getStringById(
                    R.string.str_sy37_bind_email_empty
                )
            )
            return
        }
        if (verifyCode.isEmpty()) {
            ToastView.show(
                fragment.activity, SqResUtilEx.getStringById(
                    R.string.str_sy37_bind_verifycode_empty
                )
            )
            return
        }
        if (!RegRuleChecker.checkEmailFormat(email)) {
            ToastView.show(
                fragment.activity, SqResUtilEx.getStringById(
                    R.string.str_sy37_bind_email_error_tip
                )
            )
            return
        }
        selfAccountManager.safetyBind(PlatformConstants.SafetyBind.BINDTYPE_EMAIL, email, verifyCode, object : SelfAccountManager.SimpleAccountCallback {
            override fun onSuccess() {
                SqLogUtil.i("【safetyBind】绑定邮箱成功")
                ToastView.show(
                    fragment.activity, SqResUtilEx.getStringById(
                        R.string.str_sy37_bind_succ
                    )
                )
                // Both values go into the "sq_prefs_sea" store.
                SpUtils.getInstance().apply {
                    putString("sq_prefs_sea", PlatformConstants.SafetyBind.BIND_EMAIL_MSG, email)
                    putInt("sq_prefs_sea", PlatformConstants.SafetyBind.BIND_EMAIL_STATUS, PlatformConstants.SafetyBind.BOUND)
                }
                // A successful bind stops the countdown and re-enables send.
                countDownUtil.finish()
                bindSuccessListener?.invoke(email)
            }

            override fun onFailed(errorCode: Int, error: String) {
                // The error text from the callback is shown as is.
                ToastView.show(fragment.activity, error)
            }
        })
    }

    private fun sendVerificationCode() {
        // Repeated taps on the send button within the guard's window are dropped, keyed by the
        // button id.
        if (PreventRepeatedClick.isFastDoubleClick(sendBtn.id)) return
        EventReporter.getInstance().reportBtnClick("account_service_bind_email_send")
        if (email.isEmpty()) {
            ToastView.show(
                fragment.activity, SqResUtilEx.getStringById(
                    R.string.str_sy37_bind_email_empty
                )
            )
            return
        }
        // Same error tip as the format check below, so either failure looks the same to the user.
        if (!RegRuleChecker.isExceptNumberType(email)) {
            ToastView.show(
                fragment.activity, SqResUtilEx.getStringById(
                    R.string.str_sy37_bind_email_error_tip
                )
            )
            return
        }
        if (!RegRuleChecker.checkEmailFormat(email)) {
            ToastView.show(
                fragment.activity, SqResUtilEx.getStringById(
                    R.string.str_sy37_bind_email_error_tip
                )
            )
            return
        }
        verificationCodeManager.sendCode(PlatformConstants.SafetyBind.SCENE_BIND, PlatformConstants.SafetyBind.BINDTYPE_EMAIL, email, object : VerificationCodeManager.VerificationCodeCallback {
            override fun onSuccess() {
                // The success message is filled with a masked form of the email and an empty
                // string as its second argument.
                ToastView.show(
                    fragment.activity,
                    java.lang.String.format(
                        SqResUtilEx.getStringById(R.string.str_sy37_bindmsg_send_succ),
                        String.format(
                            "%s",
                            RegRuleChecker.encryptedDisplay(
                                email, PlatformConstants.SafetyBind.BINDTYPE_EMAIL
                            )
                        ),
                        ""
                    )
                )
                countDownUtil.start()
            }

            override fun onFail(error: String) {
                SqLogUtil.e("【safetyBind】更换邮箱，验证码发送失败:$error")
                // Resets the send button in case a countdown from an earlier send is still
                // running.
                countDownUtil.finish()
                ToastView.show(fragment.activity, error)
            }
        })
    }

    /**
     * Inner class so the timer can update sendBtn directly.
     */
    private inner class CountDownUtil(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            // The remaining milliseconds are rounded to whole seconds, then one is subtracted. For
            // example, 59,990 ms rounds to 60 and shows "59s", while 1,000 ms shows "0s".
            val sec = (millisUntilFinished.toDouble() / 1000).roundToInt() - 1
            // The button is disabled again on every tick, so it stays off for the whole countdown.
            sendBtn.isEnabled = false
            sendBtn.text = "${sec}s"
        }

        /**
         * The button is re-enabled and shows the resend label.
         */
        override fun onFinish() {
            sendBtn.isEnabled = true
            sendBtn.setText(R.string.str_sy37_bind_resend)
        }

        // Stops the timer and resets the send button at once
        fun finish() {
            this.cancel()
            // CountDownTimer.cancel() does not call onFinish(), so it is called here to restore
            // the button.
            onFinish()
        }
    }
}
