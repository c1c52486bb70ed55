/*
 * Runs the second step of unbinding an email: the user types the emailed code into a split input,
 * and once six or more characters are present and email is set, the code is submitted to
 * SelfAccountManager.safetyUnbind. Setting visibility drives the lifecycle: showing the view
 * clears the input, starts the 60-second resend countdown and rebuilds the tip text, and hiding it
 * stops the countdown and closes the keyboard. The send button resends the code, and the countdown
 * decides when that button is enabled. On success the countdown ends and unBindListener is called;
 * destroy should be called when the host goes away.
 */
package com.privoza.login.ui.page.bindemail

import android.app.Fragment
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.sq.sdk.tool.util.SqLogUtil
import com.cyrelia.common.customer.CustomerWebOpener
import com.cyrelia.common.net.UrlSqPlatform
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.util.SqResUtilEx
import com.cyrelia.common.util.StatusBarUtil
import com.privoza.login.R
import com.privoza.login.base.PlatformConstants
import com.privoza.login.self.RegRuleChecker
import com.privoza.login.self.SelfAccountManager
import com.privoza.login.self.VerificationCodeManager
import com.privoza.login.ui.verifyCodeInput.SplitEditTextView

import kotlin.math.roundToInt

/**
 * Note: 解绑邮箱 - 验证码输入
 */
class UnbindEmailCodePresenter(private val fragment: Fragment, private val root: View) {
    private val verificationCodeManager = VerificationCodeManager()
    private val selfAccountManager = SelfAccountManager()
    /**
     * Created on first use with a 60 000 ms span; each presenter reuses this one timer for every
     * start and finish.
     */
    private val countDownUtil: CountDownUtil by lazy { CountDownUtil(60 * 1000L) }

    private val tipTxt: TextView = root.findViewById(R.id.layout_unbind_email_input_tip_txt)
    private val editView: SplitEditTextView = root.findViewById(R.id.layout_unbind_email_input_split_edt)
    private val sendBtn: TextView = root.findViewById(R.id.layout_unbind_email_input_send_btn)

    /**
     * Must be set before the view is shown, since the tip, resend and automatic submit all read it
     * and do nothing useful while it is null or empty.
     */
    var email: String? = null
    var unBindListener: (() -> Unit)? = null


    init {
        // The check runs after every edit, so each further change that still leaves six or more
        // characters submits again.
        editView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                SqLogUtil.i("【safetyBind】更换邮箱页面，验证码验证")
                val code = s?.toString() ?: ""
                // Example: typing "12345" does nothing; the sixth character makes the length 6 and
                // calls unbind with the whole text.
                if (!TextUtils.isEmpty(code) && code.length >= 6) {
                    val currentEmail = email
                    if (!currentEmail.isNullOrEmpty()) {
                        unbind(currentEmail, code)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Clicks are ignored while email is null or empty.
        sendBtn.setOnClickListener {
            val currentEmail = email
            if (!currentEmail.isNullOrEmpty()) {
                sendVerificationCode()
            }
        }
    }

    private val encryptedEmail: String
        get() {
            // A null email yields an empty string; otherwise the masked form from RegRuleChecker
            // is returned unchanged by the "%s" format.
            val currentEmail = email ?: return ""
            return String.format(
                "%s",
                RegRuleChecker.encryptedDisplay(currentEmail, PlatformConstants.SafetyBind.BINDTYPE_EMAIL)
            )
        }

    var visibility: Int
        set(value) {
            // Clearing the input first also runs afterTextChanged with an empty string, which is
            // below six characters, so no submit happens.
            editView.setText("")
            root.visibility = value
            if (View.VISIBLE == value) {
                // The countdown starts as soon as the view is shown, so the resend button stays
                // disabled for the first 60 seconds.
                countDownUtil.start()
                updateTip()
            } else {
                // finish both cancels the timer and runs onFinish, so the button is enabled again
                // with the resend label while hidden.
                countDownUtil.finish()
                StatusBarUtil.hideSystemKeyBoard(editView.context, editView)
            }
        }
        get() {
            return root.visibility
        }

    private fun updateTip() {
        try {
            val spannableStringBuilder = SpannableStringBuilder()
            val encEmail = encryptedEmail
            val tipText = SqResUtilEx.getStringById(R.string.str_sy37_bind_change_tip_invalid_receive_code)
            val bindSucc = SqResUtilEx.getStringById(R.string.str_sy37_bindmsg_send_succ)
            // The send-success string takes the masked email and the help text as its two
            // arguments; the help text is then found in the result so only that part can be
            // clicked.
            val text = String.format(bindSucc, encEmail, tipText)
            spannableStringBuilder.append(text)

            val indexStart = text.indexOf(tipText)
            val indexEnd = indexStart + tipText.length
            // Clicking the help text opens the customer service web page; the paint override
            // removes the underline and sets the link color.
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    CustomerWebOpener.openActionWebPage(root.context, UrlSqPlatform.CUSTOMER_SERVICE_V3)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                    ds.color = Color.parseColor("#599BE4")
                }
            }
            spannableStringBuilder.setSpan(clickableSpan, indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            // LinkMovementMethod is what passes touches to the ClickableSpan, and the transparent
            // highlight removes the tint that would show on press.
            tipTxt.highlightColor = Color.TRANSPARENT
            tipTxt.text = spannableStringBuilder
            tipTxt.movementMethod = LinkMovementMethod.getInstance()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun unbind(currentEmail: String, verifyCode: String) {
        selfAccountManager.safetyUnbind(PlatformConstants.SafetyBind.BINDTYPE_EMAIL, currentEmail, verifyCode,
            object : SelfAccountManager.SimpleAccountCallback {
                override fun onSuccess() {
                    SqLogUtil.e("【safetyBind】解绑邮箱成功")
                    ToastView.show(
                        fragment.activity,
                        SqResUtilEx.getStringById(R.string.str_sy37_bind_unbind_success)
                    )
                    countDownUtil.finish()
                    unBindListener?.invoke()
                }

                override fun onFailed(errorCode: Int, errorMessage: String) {
                    // On failure the countdown keeps running and the typed code stays in the
                    // input.
                    ToastView.show(fragment.activity, errorMessage)
                }
            })
    }

    private fun sendVerificationCode() {
        verificationCodeManager.sendCode(PlatformConstants.SafetyBind.SCENE_UNBIND, PlatformConstants.SafetyBind.BINDTYPE_EMAIL,
            email, object : VerificationCodeManager.VerificationCodeCallback {
                override fun onSuccess() {
                    // Reuses the tip format with an empty second argument, so the toast shows only
                    // the sent message for the masked email.
                    val msg = String.format(SqResUtilEx.getStringById(R.string.str_sy37_bindmsg_send_succ), encryptedEmail, "")
                    ToastView.show(fragment.activity, msg)
                    countDownUtil.start()
                }

                override fun onFail(msg: String) {
                    SqLogUtil.e("【safetyBind】更换邮箱，验证码发送失败:$msg")
                    // Ending the countdown on failure enables resend at once instead of making the
                    // user wait.
                    countDownUtil.finish()
                    ToastView.show(fragment.activity, msg)
                }
            })
    }

    fun destroy() {
        // Only stops the ticks; unlike finish it does not run onFinish, so the button is left as
        // it was.
        countDownUtil.cancel()
    }

    /**
     * Ticks every 1000 ms and updates sendBtn, which it reaches through the outer presenter.
     */
    private inner class CountDownUtil(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
        override fun onFinish() {
            sendBtn.isEnabled = true
            sendBtn.setText(R.string.str_sy37_bind_resend)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Example: the first tick arrives just under 60 000 ms, which rounds to 60, so the
            // label reads "59s"; near 1 000 ms it reads "0s".
            val second = (millisUntilFinished / 1000.0).roundToInt() - 1
            sendBtn.isEnabled = false
            sendBtn.text = "${second}s"
        }

        /**
         * CountDownTimer.cancel does not call onFinish, so it is called here by hand to restore
         * the button at once.
         */
        fun finish() {
            cancel()
            onFinish()
        }
    }

}
