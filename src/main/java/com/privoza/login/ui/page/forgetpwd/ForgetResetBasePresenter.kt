/*
 * Drives a forgotten-password reset form inside the given root view, made up of a code field with
 * a clear button, a new-password field, and send and confirm buttons. Each click passes a
 * repeat-click guard and then reaches a private method. That method reports the event, validates
 * the input, and hands off to an abstract overload that a subclass implements with success and
 * failure callbacks. A shared 60-second countdown disables the send button after a code is sent.
 * It is restored when the countdown ends, when a reset succeeds, when sending fails, or when the
 * page is hidden.
 */
package com.privoza.login.ui.page.forgetpwd

import android.app.Fragment
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.sq.sdk.tool.util.SqLogUtil
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.util.PreventRepeatedClick
import com.cyrelia.common.util.SqResUtilEx
import com.privoza.login.R
import com.privoza.login.self.RegRuleChecker
import com.privoza.login.self.SelfAccountManager
import com.privoza.login.self.VerificationCodeManager
import com.privoza.login.ui.widget.LoginPwdInputView

import kotlin.math.roundToInt

/** 构造一个"忘记密码"的reset通用页
 *
 */
abstract class ForgetResetBasePresenter(
    private val fragment: Fragment,
    val root: View,
    val isDialog: Boolean,
) {
    /**
     * Invoked only after the subclass reports a successful reset, once the countdown is finished
     * and the success toast is shown.
     */
    var resetSuccessListener: (() -> Unit)? = null
    protected val verificationCodeManager = VerificationCodeManager()
    protected val selfAccountManager = SelfAccountManager()
    /**
     * Protected so each subclass can write its own tip about where the code goes.
     */
    protected val tipTxt: TextView = root.findViewById(R.id.forget_reset_tip_txt)
    private val codeEdt: EditText = root.findViewById(R.id.forget_reset_code_edt)
    private val codeDeleteBtn: View = root.findViewById(R.id.forget_reset_code_delete_btn)
    private val pwdEdt: LoginPwdInputView = root.findViewById(R.id.forget_reset_pwd_edt)
    private val sendBtn: TextView = root.findViewById(R.id.forget_reset_send_btn)
    private val confirmBtn: TextView = root.findViewById(R.id.forget_reset_confirm_btn)

    init {
        // The clear button is visible only while the code field holds text.
        codeEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                codeDeleteBtn.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        codeDeleteBtn.setOnClickListener { codeEdt.setText("") }
        sendBtn.setOnClickListener {
            // The button's id is passed to the guard, so a rapid second tap on the same button is
            // dropped.
            if (PreventRepeatedClick.isFastDoubleClick(it.id)) return@setOnClickListener
            sendVerificationCode()
        }
        confirmBtn.setOnClickListener {
            if (PreventRepeatedClick.isFastDoubleClick(it.id)) return@setOnClickListener
            resetPwd()
        }

    }

    /**
     * The private resetPwd always passes both callbacks, and the error code given to fail is
     * ignored there.
     */
    protected abstract fun resetPwd(
        account: String,
        verifyCode: String,
        pwd: String,
        success: () -> Unit,
        fail: ((Int, String) -> Unit)? = null
    )

    /**
     * The name passed to success is inserted into the "code sent" toast, and the string passed to
     * fail is shown as a toast.
     */
    protected abstract fun sendVerificationCode(
        success: (typedName: String) -> Unit,
        fail: (String) -> Unit
    )

    /**
     * Built on first use, with a 60000 ms total and 1000 ms ticks, and it writes directly to
     * sendBtn.
     */
    private val countDownUtil: CountDownUtil by lazy {
        CountDownUtil(
            60000L
        )
    }

    /**
     * Every assignment clears both fields. Hiding also stops the countdown and resets the send
     * button to its initial send text rather than the resend text.
     */
    var visibility: Int
        get() = root.visibility
        set(value) {
        codeEdt.setText("")
        pwdEdt.setText("")
        root.visibility = value
        if (value != View.VISIBLE) {
            countDownUtil.cancel()
            sendBtn.isEnabled = true
            sendBtn.setText(R.string.str_sy37_bind_send_msg)
        }
    }


    /**
     * Checks run in order, and the first one that fails shows a toast and returns without a
     * request.
     */
    private fun resetPwd() {
        SqLogUtil.d("【忘记密码】确认找回")
        EventReporter.getInstance().reportBtnClick("forget_pwd_reset")

        // Copied into a local so the null check below can smart-cast it.
        val account = this.account
        val verifyCode = codeEdt.text.toString()
        val pwd = pwdEdt.text?.toString()
        if (verifyCode.isEmpty()) {
            ToastView.show(
                fragment.activity,
                SqResUtilEx.getStringById(R.string.str_sy37_bind_verifycode_input_hint)
            )
            return
        }
        if (RegRuleChecker.isExceptNumberType(verifyCode)) {
            ToastView.show(
                fragment.activity,
                SqResUtilEx.getStringById(R.string.str_sy37_verifycode_error)
            )
            return
        }
        if (pwd.isNullOrEmpty()) {
            ToastView.show(
                fragment.activity,
                SqResUtilEx.getStringById(R.string.str_sy37_input_new_pwd)
            )
            return
        }
        if (!RegRuleChecker.isPwdValid(pwd)) {
            // Only these three reason strings get a toast, and any other returned value returns
            // silently.
            when (RegRuleChecker.isPasswordInvalid(pwd)) {
                "single_type" -> {
                    ToastView.show(
                        fragment.activity,
                        SqResUtilEx.getStringById(R.string.sy37_new_pwd_tip)
                    )
                }
                "invalid_characters" -> {
                    ToastView.show(
                        fragment.activity,
                        SqResUtilEx.getStringById(R.string.sy37_new_pwd_invaild_tip)
                    )
                }
                "contain_space" -> {
                    ToastView.show(
                        fragment.activity,
                        SqResUtilEx.getStringById(R.string.sy37_new_pwd_empty_tip)
                    )
                }
            }
            return
        }
        // The comparison runs before the null check on account. A null account never equals the
        // non-empty pwd, so it falls through to the next check.
        if (pwd == account) {
            ToastView.show(
                fragment.activity,
                SqResUtilEx.getStringById(R.string.sy37_new_same_input_tip)
            )
            return
        }
        if (account.isNullOrEmpty()) {
            ToastView.show(fragment.activity, "Invalid Account")
            return
        }
        // On success, finish() re-enables the send button with the resend text at once.
        resetPwd(account, verifyCode, pwd, {
            countDownUtil.finish()
            ToastView.show(
                fragment.activity,
                SqResUtilEx.getStringById(R.string.str_sy37_change_pwd_succ)
            )
            resetSuccessListener?.invoke()
        }, { _, error ->
            ToastView.show(fragment.activity, error)
        })
    }

    private fun sendVerificationCode() {
        SqLogUtil.d("【忘记密码】发送验证码")
        EventReporter.getInstance().reportBtnClick("forget_pwd_send")
        // The countdown starts only after the code is sent. On failure, finish() puts the button
        // back in its enabled resend state.
        sendVerificationCode({
            countDownUtil.start()
            ToastView.show(
                fragment.activity,
                String.format(
                    SqResUtilEx.getStringById(R.string.str_sy37_bindmsg_send_succ),
                    it, ""
                )
            )
        }, {
            ToastView.show(fragment.activity, it)
            countDownUtil.finish()
        })
    }

    private inner class CountDownUtil(millisInFuture: Long) :
        CountDownTimer(millisInFuture, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            // The first tick arrives at start with about 60000 ms left, so 60000/1000 rounds to
            // 60, minus 1 shows "59s". A tick near 1000 ms shows "0s".
            val seconds = (millisUntilFinished.toDouble() / 1000).roundToInt() - 1
            val sendText = "${seconds}s"
            sendBtn.isEnabled = false
            sendBtn.text = sendText
        }

        override fun onFinish() {
            sendBtn.isEnabled = true
            sendBtn.setText(R.string.str_sy37_bind_resend)
        }

        /**
         * CountDownTimer.cancel() does not call onFinish(), so it is called here to restore the
         * button.
         */
        fun finish() {
            cancel()
            onFinish()
        }
    }

    /**
     * Stops the timer so no later tick or finish writes to sendBtn.
     */
    fun destroy() {
        countDownUtil.cancel()
    }

    /**
     * Read when confirm is pressed, and a null or empty value gives an "Invalid Account" toast.
     */
    var account: String? = null
}
