/*
 * Drives a recovery-method picker with one SMS button and one email button. Each button's
 * activated state mirrors whether `phone` or `email` is non-empty, and it is refreshed whenever
 * either value is assigned and again whenever the view is made visible. Showing the view with
 * neither value set also shows a toast. A click reports an event and logs. It then calls the
 * matching listener if that channel has a value, and otherwise shows a toast asking the user to
 * bind it first.
 */
package com.privoza.login.ui.page.forgetpwd

import android.app.Fragment
import android.view.View

import com.sq.sdk.tool.util.SqLogUtil
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.util.SqResUtilEx
import com.privoza.login.R

class ForgetChoosePresenter(private val fragment: Fragment, val root: View, val isDialog: Boolean) {

    private val smsBtn: View = root.findViewById(R.id.forget_choose_sms_btn)
    private val emailBtn: View = root.findViewById(R.id.forget_choose_email_btn)

    var phone: String? = null
        set(value) {
            field = value
            // `null` and `""` both count as unbound, so either one deactivates the button.
            smsBtn.isActivated = isSmsBound()
        }

    var email: String? = null
        set(value) {
            field = value
            emailBtn.isActivated = isEmailBound()
        }

    var onSmsClickListener: (() -> Unit)? = null
    var onEmailClickListener: (() -> Unit)? = null

    var visibility: Int
        get() = root.visibility
        set(value) {
            // Only showing the view re-checks both buttons, and the toast appears on every
            // assignment of `VISIBLE` while both values are empty. Any other value just sets the
            // root visibility.
            if(value == View.VISIBLE) {
                smsBtn.isActivated = isSmsBound()
                emailBtn.isActivated = isEmailBound()
                if(!isSmsBound() && !isEmailBound()) {
                    ToastView.show(fragment.activity, SqResUtilEx.getStringById(R.string.str_sy37_bind_msg_null))
                }
            }
            root.visibility = value
        }

    init {
        // `phone` and `email` are still `null` during construction, so both buttons start
        // deactivated until the setters run.
        smsBtn.isActivated = isSmsBound()
        smsBtn.setOnClickListener {
            onSmsClicked()
        }
        emailBtn.isActivated = isEmailBound()
        emailBtn.setOnClickListener {
            onEmailClicked()
        }
    }

    private fun isSmsBound(): Boolean {
        return !phone.isNullOrEmpty()
    }

    private fun isEmailBound(): Boolean {
        return !email.isNullOrEmpty()
    }

    private fun onSmsClicked() {
        EventReporter.getInstance().reportBtnClick("forget_pwd_via_sms")
        SqLogUtil.i("【忘记密码】通过SMS找回。${phone}")
        // Deactivated buttons still receive clicks, so this check chooses between the listener and
        // the toast. If the channel is bound but no listener is set, the click does nothing beyond
        // reporting and logging.
        if(isSmsBound()) {
            onSmsClickListener?.invoke()
        } else {
            ToastView.show(fragment.activity, SqResUtilEx.getStringById(R.string.str_sy37_bind_sms_first))
        }
    }

    private fun onEmailClicked() {
        EventReporter.getInstance().reportBtnClick("forget_pwd_via_email")
        SqLogUtil.i("【忘记密码】通过Email找回。$email")
        if(isEmailBound()) {
            onEmailClickListener?.invoke()
        } else {
            ToastView.show(fragment.activity, SqResUtilEx.getStringById(R.string.str_sy37_bind_email_first))
        }
    }

}
