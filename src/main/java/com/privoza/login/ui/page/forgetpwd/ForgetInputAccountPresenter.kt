/*
 * Handles the account-entry step of password recovery. A debounced tap on next reads the typed
 * account and validates it with `checkAccount`. If the account is valid, it requests the account's
 * bound contacts and parses the returned list into one phone and one email. It then passes the
 * account, phone and email to `onNextClickListener`. Parse failures are only reported, while
 * server and request errors show a toast, so in none of those cases is the listener called.
 */
package com.privoza.login.ui.page.forgetpwd

import android.app.Activity
import android.app.Fragment
import android.view.View

import com.sq.sdk.tool.util.SqLogUtil
import com.sqnetwork.voly.VolleyError
import com.cyrelia.common.exception.BuglessAction
import com.cyrelia.common.exception.BuglessActionType
import com.cyrelia.common.net.sq.SqHttpCallback
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.util.PreventRepeatedClick
import com.privoza.login.R
import com.privoza.login.SqLoginHttpUtil
import com.privoza.login.base.PlatformConstants
import com.privoza.login.ui.checkAccount
import com.privoza.login.ui.widget.LoginAccountInputView

import org.json.JSONObject

class ForgetInputAccountPresenter(private val fragment: Fragment, val root: View, val isDialog: Boolean, account: String? = null) {

    private val accountEdt: LoginAccountInputView = root.findViewById(R.id.forget_input_account_account_edt)
    private val nextBtn: View = root.findViewById(R.id.forget_input_account_next_btn)

    var visibility: Int
        get() = root.visibility
        set(value) {
            root.visibility = value
        }

    var onNextClickListener: ((String?, String?, String?) -> Unit)? = null

    init {
        // The account given to the constructor prefills the field, and the default is `null`.
        accountEdt.text = account
        nextBtn.setOnClickListener {
            // Repeat taps detected by `isFastDoubleClick` for this button's id are dropped, so one
            // press does not send duplicate requests.
            if(PreventRepeatedClick.isFastDoubleClick(it.id)) {
                return@setOnClickListener
            }
            onNextClicked()
        }
    }

    private fun onNextClicked() {
        EventReporter.getInstance().reportBtnClick("forget_pwd_next")
        val account = accountEdt.text.toString()
        val activity: Activity = fragment.activity
        // An account rejected by `checkAccount` stops here before any request is made.
        if(!checkAccount(activity, account)) {
            return
        }
        requestBindList(account)
    }

    private fun requestBindList(uname: String) {
        SqLogUtil.e("【忘记密码】通过uname获取用户绑定信息: $uname")
        SqLoginHttpUtil.getAccountSafetyBindList(uname, object : SqHttpCallback<JSONObject>() {
            override fun onSuccess(dataObj: JSONObject){

                SqLogUtil.e("【忘记密码】通过uname获取用户绑定信息，查询成功。$dataObj")

                try {
                    var phone: String? = null
                    var email: String? = null
                    // `optJSONArray` yields `null` when the key is absent or is not an array. In
                    // that case the loop is skipped and the listener receives `null` for both
                    // phone and email.
                    val list = dataObj.optJSONArray(PlatformConstants.SafetyBind.BIND_LIST_KEY)
                    list?.let {
                        // Entries with the same type overwrite earlier ones, so with two phone
                        // entries the second entry's message wins. Entries of any other type are
                        // ignored.
                        for(i in 0 until list.length()) {
                            val obj = list.getJSONObject(i)
                            // `getInt` and `getString` throw when a field is missing. The catch
                            // below reports the error and shows nothing to the user, and the
                            // listener is not called.
                            val type = obj.getInt(PlatformConstants.SafetyBind.BIND_TYPE)
                            val msg = obj.getString(PlatformConstants.SafetyBind.BIND_MSG)
                            if(type == PlatformConstants.SafetyBind.BINDTYPE_PHONE) {
                                phone = msg
                            } else if(type == PlatformConstants.SafetyBind.BINDTYPE_EMAIL) {
                                email = msg
                            }
                        }
                    }
                    onNextClickListener?.invoke(uname, phone, email)
                } catch (ex: Exception) {
                    BuglessAction.reportCatchException(
                        ex,
                        uname,
                        dataObj.toString(),
                        BuglessActionType.ACCOUNT_SAFETY_BIND_LIST
                    )
                }
            }

            // Server-reported errors only show the server's message and are not reported.
            override fun onSeverError(state: Int, msg: String) {
                ToastView.show(fragment.activity, msg)
            }

            // Request-level failures are logged and reported with the account, then shown as a
            // toast.
            override fun onRequestError(code: Int, errorMsg: String, error: VolleyError) {
                SqLogUtil.e("【忘记密码】通过uname获取用户绑定信息，请求失败：$errorMsg")
                BuglessAction.reportCatchException(
                    error,
                    uname,
                    errorMsg,
                    BuglessActionType.ACCOUNT_SAFETY_BIND_LIST
                )
                ToastView.show(fragment.activity, errorMsg)
            }

        })
    }

}
