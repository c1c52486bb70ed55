/*
 * Drives the code-entry step for unbinding a phone number. Making the page visible clears the
 * input, starts a 60-second resend countdown and builds a tip that shows the masked number and a
 * clickable span that opens customer service. Once six or more characters are typed, the code is
 * submitted through SelfAccountManager, and the send button asks VerificationCodeManager for a new
 * code. The inner CountDownUtil shares sendBtn with the rest of the class: each tick disables it
 * and shows the seconds left, and finishing enables it again. Set phoneNumber before showing the
 * page, and call destroy to stop the timer.
 */
package com.privoza.login.ui.page.bindphone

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
 * 解除绑定手机验证码页面Presenter
 */
class UnbindPhoneCodePresenter(private val fragment: Fragment, private val root: View) {
    private val verificationCodeManager = VerificationCodeManager()
    private val selfAccountManager = SelfAccountManager()
    /**
     * The timer is built lazily on first use, so destroy() also creates it if the page was never
     * shown.
     */
    private val countDownUtil: CountDownUtil by lazy {
        // 默认60s倒计时
        CountDownUtil(60 * 1000L)
    }

    private val tipTxt: TextView = root.findViewById(R.id.layout_unbind_phone_input_tip_txt)
    private val editView: SplitEditTextView = root.findViewById(R.id.layout_unbind_phone_input_split_edt)
    private val sendBtn: TextView = root.findViewById(R.id.layout_unbind_phone_input_send_btn)

    // 当前原手机号
    var phoneNumber: String? = null

    // 解绑成功回调
    var unBindListener: (() -> Unit)? = null

    init {
        editView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // This also runs when the visibility setter clears the field; the empty text fails the
            // length check, so no unbind is sent then.
            override fun afterTextChanged(s: Editable?) {
                SqLogUtil.i("【safetyBind】更换手机号码页面，验证码验证")
                val verifyCode = s?.toString() ?: ""
                // Any change that leaves six or more characters submits again. For example,
                // editing a seven-character entry sends a second unbind request.
                if (!TextUtils.isEmpty(verifyCode) && verifyCode.length >= 6) {
                    phoneNumber?.also {
                        if (it.isNotEmpty()) {
                            unbind(it, verifyCode)
                        }
                    }
                }
            }
        })
        sendBtn.setOnClickListener {
            phoneNumber?.also {
                if (it.isNotEmpty()) {
                    // The button does nothing while phoneNumber is null or empty. Otherwise it
                    // requests a code, and the countdown restarts only once the send succeeds.
                    sendVerificationCode()
                }
            }
        }
    }

    /**
     * 加密展示手机号码
     */
    private fun getEncryptedPhoneNumber(): String {
        // A null number yields an empty string, so the tip and toast still format without a masked
        // number.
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
        // The input is cleared on both show and hide, so an old code never carries over to the
        // next visit.
        editView.setText("")
        root.visibility = value
        if (value == View.VISIBLE) {
            // 显示当前页面的时候，执行倒计时操作
            countDownUtil.start()
            // 显示当前页面的时候，刷新提示内容信息
            updateTip()
        } else {
            // 隐藏页面的时候，取消倒计时事件
            countDownUtil.finish()
            // 隐藏页面的时候，隐藏键盘
            StatusBarUtil.hideSystemKeyBoard(editView.context, editView)
        }
    }


    /**
     * 刷新提示信息
     */
    private fun updateTip() {
        try {
            // 显示当前页面的时候，刷新提示内容信息
            val spannableStr = SpannableStringBuilder()
            val encryptedPhoneNumber = getEncryptedPhoneNumber()
            val notReceiveCodeTip =
                SqResUtilEx.getStringById(R.string.str_sy37_bind_change_tip_invalid_receive_code)
            val smsSendSucc =
                String.format(
                    SqResUtilEx.getStringById(R.string.str_sy37_bindmsg_send_succ),
                    encryptedPhoneNumber, notReceiveCodeTip
                )
            spannableStr.append(smsSendSucc)
            // The clickable range is found by searching the formatted message for the tip text. If
            // the tip is not there, indexOf is -1, setSpan throws, and the catch below leaves
            // tipTxt unchanged.
            val indexOf = smsSendSucc.indexOf(notReceiveCodeTip)
            spannableStr.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    CustomerWebOpener.openActionWebPage(
                        root.context, UrlSqPlatform.CUSTOMER_SERVICE_V3
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                    ds.color = Color.parseColor("#599BE4")
                }
            }, indexOf, indexOf + notReceiveCodeTip.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            // A transparent highlight stops the span from flashing a background colour when
            // pressed.
            tipTxt.highlightColor = 0x0
            tipTxt.text = spannableStr
            // Without LinkMovementMethod the TextView ignores taps, and the ClickableSpan's
            // onClick never fires.
            tipTxt.movementMethod = LinkMovementMethod.getInstance()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 解除绑定手机号码
     */
    private fun unbind(phoneNum: String, verifyCode: String) {
        selfAccountManager.safetyUnbind(
            PlatformConstants.SafetyBind.BINDTYPE_PHONE, phoneNum, verifyCode,
            object : SelfAccountManager.SimpleAccountCallback {
                override fun onSuccess() {
                    SqLogUtil.e("【safetyBind】解绑手机号成功")
                    ToastView.show(
                        fragment.activity,
                        SqResUtilEx.getStringById(R.string.str_sy37_bind_unbind_success)
                    )
                    // Stopping the countdown resets the send button before the listener moves the
                    // UI on.
                    countDownUtil.finish()
                    unBindListener?.also {
                        it.invoke()
                    }
                }

                // On failure the input and countdown are left as they are, so the user can edit
                // the code, which triggers another attempt.
                override fun onFailed(errorCode: Int, error: String) {
                    ToastView.show(fragment.activity, error)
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
                    countDownUtil.start()
                }

                override fun onFail(error: String) {
                    SqLogUtil.e("【safetyBind】更换手机号码，验证码发送失败:$error")
                    // On failure the button is re-enabled at once, so the user can retry without
                    // waiting out the countdown.
                    countDownUtil.finish()
                    ToastView.show(fragment.activity, error)
                }
            })
    }

    fun destroy() {
        // Only cancel() is called here, unlike finish(), so the views are not touched during
        // teardown.
        countDownUtil.cancel()
    }

    // 倒计时
    private inner class CountDownUtil(millisInFuture: Long) :
        CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // The first tick arrives at about 60000 ms, which rounds to 60; subtracting 1 gives
            // 59, so the label counts down from 59s rather than 60s.
            val left = (millisUntilFinished.toDouble() / 1000).roundToInt() - 1
            sendBtn.isEnabled = false
            sendBtn.text = "${left}s"
        }

        override fun onFinish() {
            sendBtn.isEnabled = true
            sendBtn.setText(R.string.str_sy37_bind_resend)
        }

        fun finish() {
            // cancel() does not call onFinish(), so finish() calls it itself to restore the button
            // immediately.
            cancel()
            onFinish()
        }
    }
}
