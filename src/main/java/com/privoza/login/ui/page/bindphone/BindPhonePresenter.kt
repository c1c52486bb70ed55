/*
 * Runs a bind-phone form: a country-code spinner, a phone field, a code field, a send-code button
 * and a confirm button. Construction wires the text watchers and click handlers, then asks the
 * server for the country-code list and builds the spinner from it or from the built-in defaults.
 * Sending a code starts a 60-second countdown that keeps the send button disabled. Confirming
 * binds the country code joined to the number, saves it to preferences and passes it to
 * bindSuccessListener. The host should call destroy when the page goes away so the timer stops.
 */
package com.privoza.login.ui.page.bindphone

import android.app.Fragment
import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.sq.sdk.tool.util.SpUtils
import com.sq.sdk.tool.util.SqLogUtil
import com.sq.tool.logger.SQLog
import com.sqnetwork.voly.VolleyError
import com.cyrelia.common.net.sq.SqHttpCallback
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.util.PreventRepeatedClick
import com.cyrelia.common.util.SqDensityUtil
import com.cyrelia.common.util.SqResUtilEx
import com.privoza.login.R
import com.privoza.login.SqLoginHttpUtil
import com.privoza.login.base.PlatformConstants
import com.privoza.login.self.RegRuleChecker
import com.privoza.login.self.SelfAccountManager
import com.privoza.login.self.VerificationCodeManager
import java.util.LinkedList
import kotlin.math.roundToInt
import org.json.JSONObject

class BindPhonePresenter (private val fragment: Fragment, private val root: View) {
    companion object {
        /**
         * The order of this list is the order shown in the spinner. It is shared by every
         * presenter instance.
         */
        private val DEFAULT_LOCALES: ArrayList<LocaleBean> = arrayListOf( //在未成功获取到后台配置的情况下，使用默认配置
            LocaleBean("한국", "+82"),
            LocaleBean("日本", "+81"),
            LocaleBean("Hong Kong", "+852"),
            LocaleBean("台灣", "+886"),
            LocaleBean("Macao", "+853"),
            LocaleBean("United States", "+1"),
        )
    }

    private val verificationCodeManager = VerificationCodeManager()
    private val selfAccountManager = SelfAccountManager()

    /**
     * Filled only by a successful requestLocaleData response. While it is empty, getLocaleData
     * falls back to DEFAULT_LOCALES.
     */
    private val localeFromServer: MutableList<LocaleBean> = LinkedList()
    private fun getLocaleData(): List<LocaleBean> {
        return if (localeFromServer.isEmpty()) {
            DEFAULT_LOCALES
        } else {
            localeFromServer
        }
    }

    /**
     * The timer is created on first use, which can be the first time visibility is set to a
     * non-visible value. One instance is restarted and cancelled for the whole life of the
     * presenter.
     */
    private val countDownUtil: CountDownUtil by lazy {
        CountDownUtil(60 * 1000L)
    }
    private val localeSpinner: Spinner = root.findViewById(R.id.layout_bind_phone_area_spinner)
    private val phoneEdt: EditText = root.findViewById(R.id.layout_bind_phone_number_edt)
    private val phoneDeleteBtn: View = root.findViewById(R.id.layout_bind_phone_number_delete_ic)

    private val codeEdt: EditText = root.findViewById(R.id.layout_bind_phone_code_edt)
    private val codeDeleteBtn: View = root.findViewById(R.id.layout_bind_phone_code_delete_ic)
    private val sendBtn: TextView = root.findViewById(R.id.layout_bind_phone_send_btn)
    private val confirmBtn: TextView = root.findViewById(R.id.layout_bind_phone_confirm_btn)

    private val rawPhoneNumber: String
    get() = phoneEdt.text.toString()

    /**
     * This is empty until initSpinner has set an adapter with a selection, so a number read before
     * the locale request answers has no country code.
     */
    private val localeCode: String
    get() = (localeSpinner.selectedItem as? LocaleBean)?.code ?: ""

    /**
     * For example "+1" and "5551234" give "+1-5551234". This combined form is sent for the code,
     * sent for binding and saved after binding.
     */
    private val fullPhoneNumber: String
    get() = "$localeCode-$rawPhoneNumber"

    private val verifyCode: String
    get() = codeEdt.text.toString()


    /**
     * requestLocaleData runs last, so the spinner stays without an adapter until one of its
     * callbacks calls initSpinner.
     */
    init {
        phoneEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                phoneDeleteBtn.visibility = if (!s.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE
                updateBtnState()
            }
        })
        phoneDeleteBtn.setOnClickListener {
            phoneEdt.setText("")
        }

        codeEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                codeDeleteBtn.visibility = if (!s.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE
                updateBtnState()
            }
        })
        codeDeleteBtn.setOnClickListener {
            codeEdt.setText("")
        }

        sendBtn.setOnClickListener {
            sendVerificationCode()
        }

        confirmBtn.setOnClickListener {
            bind()
        }

        requestLocaleData()
    }

    /**
     * Receives the combined country-code and number string after a successful bind.
     */
    var bindSuccessListener: ((String) -> Unit)? = null

    //-------------------------------------------------------------------------------------------
    var visibility: Int
        get() = root.visibility
        set(value) {
            // Clearing both fields fires their watchers, which hides the delete icons and disables
            // the confirm button before the page is shown or hidden.
            phoneEdt.setText("")
            codeEdt.setText("")
            root.visibility = value

            // Hiding the page stops any countdown and resets the send button through finish, so
            // the next showing can send at once.
            if (value != View.VISIBLE) {
                countDownUtil.finish()
            }
        }
    /**
     * Confirm is enabled only when both fields have text. bind still checks emptiness and the
     * number format itself.
     */
    private fun updateBtnState() {
        confirmBtn.isEnabled = rawPhoneNumber.isNotEmpty() && verifyCode.isNotEmpty()
    }

    private fun requestLocaleData() {
        SqLoginHttpUtil.configPhone(object : SqHttpCallback<JSONObject>() {
            override fun onSuccess(dataObj: JSONObject) {
                // The list is cleared before parsing so a repeated response replaces entries
                // rather than adding to them.
                localeFromServer.clear()
                var defaultCode: String? = null
                try {
                    val bindListArr = dataObj.optJSONArray(PlatformConstants.SafetyBind.BIND_LIST_KEY)
                    // optString gives "" if the key is missing, so the list is still parsed and
                    // no default is selected.
                    defaultCode = dataObj.optString("default_phone_code")

                    if (bindListArr != null && bindListArr.length() > 0) {
                        for(index in 0 until bindListArr.length()) {
                            val bindItem = bindListArr.getJSONObject(index)
                            // A missing phone_code gives an empty code, and the entry is still
                            // added.
                            val code = bindItem.optString("phone_code")
                            val desc = bindItem.optString("locale_desc", "")
                            localeFromServer.add(LocaleBean(desc, code))
                        }
                    }
                } catch (ex: Exception) {
                    // Any parse failure drops the partly filled list so the defaults are used.
                    // defaultCode may already be set and is then matched against the defaults.
                    localeFromServer.clear()
                    SQLog.e("解析区号配置失败")
                }
                initSpinner(defaultCode)
            }

            override fun onSeverError(state: Int, msg: String) {
                SqLogUtil.e("获取手机号配置列表, 服务端返回失败: $msg")
                initSpinner()
            }

            override fun onRequestError(code: Int, errorMsg: String, error: VolleyError) {
                SqLogUtil.e("获取手机号配置列表, 请求失败: $errorMsg")
                initSpinner()
            }
        })
    }
    /**
     * Each call installs a new adapter over the current data. The default is selected only when
     * its code matches an entry exactly; otherwise the spinner keeps its first item.
     */
    private fun initSpinner(defaultCode: String? = null) {
        localeSpinner.dropDownVerticalOffset = SqDensityUtil.dip2px(localeSpinner.context, 44f)
        localeSpinner.adapter = SpinnerAdapter(localeSpinner.context, R.layout.sy37_layout_bind_phone_locale_txt, getLocaleData())
        if (!defaultCode.isNullOrEmpty()) {
            // With the defaults and defaultCode "+81", the match is at index 1, which is selected.
            val selectIndex = getLocaleData().indexOfFirst { it.code == defaultCode }
            if (selectIndex >= 0) {
                localeSpinner.setSelection(selectIndex)
            }
        }
    }



    /**
     * The checks run in order: empty number, empty code, then number format. The first failure
     * shows a toast and stops, so no request is sent.
     */
    private fun bind() {
        SqLogUtil.i("【safetyBind】点击绑定手机号码")
        EventReporter.getInstance().reportBtnClick("account_service_bind_sms_confirm")


        if (rawPhoneNumber.isEmpty()) {
            ToastView.show(fragment.activity, SqResUtilEx.getStringById(R.string.str_sy37_bind_sms_empty))
            return
        }

        if (verifyCode.isEmpty()) {
            ToastView.show(fragment.activity, SqResUtilEx.getStringById(R.string.str_sy37_bind_verifycode_empty))
            return
        }
        if (RegRuleChecker.isExceptNumberType(rawPhoneNumber)) {
            ToastView.show(fragment.activity, SqResUtilEx.getStringById(R.string.str_sy37_bind_sms_error))
            return
        }

        // The number is captured here so the saved value and the listener argument match what was
        // submitted, even if the fields change before the callback.
        val finalNumber = fullPhoneNumber
        selfAccountManager.safetyBind(PlatformConstants.SafetyBind.BINDTYPE_PHONE, fullPhoneNumber, verifyCode, object:SelfAccountManager.SimpleAccountCallback {
            override fun onSuccess() {
                SqLogUtil.i("【safetyBind】绑定手机号码成功")
                ToastView.show(fragment.activity, SqResUtilEx.getStringById(R.string.str_sy37_bind_succ))
                // Saves the bound number and the bound status under the "sq_prefs_sea" preference
                // name.
                SpUtils.getInstance().run {
                    putString("sq_prefs_sea", PlatformConstants.SafetyBind.BIND_PHONE_MSG, finalNumber)
                    putInt("sq_prefs_sea", PlatformConstants.SafetyBind.BIND_PHONE_STATUS, PlatformConstants.SafetyBind.BOUND)
                }
                // Stops the countdown so the send button is enabled again once binding succeeds.
                countDownUtil.finish()
                bindSuccessListener?.invoke(finalNumber)
            }
            override fun onFailed(errorCode: Int, error: String) {
                ToastView.show(fragment.activity, error)
            }
        })
    }


    /**
     * The fast-double-click guard comes before the click report, so ignored repeat taps are not
     * reported.
     */
    private fun sendVerificationCode() {
        if (PreventRepeatedClick.isFastDoubleClick(sendBtn.id)) {
            return
        }
        EventReporter.getInstance().reportBtnClick("account_service_bind_sms_send")

        if (rawPhoneNumber.isEmpty()) {
            ToastView.show(fragment.activity, SqResUtilEx.getStringById(R.string.str_sy37_bind_sms_empty))
            return
        }

        if (RegRuleChecker.isExceptNumberType(rawPhoneNumber)) {
            ToastView.show(fragment.activity, SqResUtilEx.getStringById(R.string.str_sy37_bind_sms_error))
            return
        }

        val finalNumber = fullPhoneNumber
        // Only the country code, the number and the scene go in. The code typed by the user is
        // checked later by safetyBind.
        verificationCodeManager.sendCode(PlatformConstants.SafetyBind.SCENE_BIND, PlatformConstants.SafetyBind.BINDTYPE_PHONE, finalNumber, object:VerificationCodeManager.VerificationCodeCallback {
            override fun onSuccess() {
                ToastView.show(fragment.activity, String.format(
                    SqResUtilEx.getStringById(R.string.str_sy37_bindmsg_send_succ),
                    String.format("%s", RegRuleChecker.encryptedDisplay(finalNumber, PlatformConstants.SafetyBind.BINDTYPE_PHONE)),
                    ""))
                // The countdown starts only after the server accepts the send, so a failed send
                // leaves the button usable.
                countDownUtil.start()
            }
            override fun onFail(error: String) {
                SqLogUtil.e("【safetyBind】更换手机号码，验证码发送失败:$error")
                // Resets the button in case a countdown from an earlier send is still running.
                countDownUtil.finish()
                ToastView.show(fragment.activity, error)
            }
        })
    }




    /**
     * The timer ticks once a second for the given duration and shows the remaining seconds on the
     * send button.
     */
    private inner class CountDownUtil(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // The value is rounded to whole seconds, then reduced by one. 59990 ms gives 60 - 1,
            // shown as "59s", and about 1000 ms left gives "0s".
            val count = (millisUntilFinished.toDouble() / 1000).roundToInt() - 1
            sendBtn.isEnabled = false
            sendBtn.text = "${count}s"
        }

        override fun onFinish() {
            sendBtn.isEnabled = true
            sendBtn.setText(R.string.str_sy37_bind_resend)
        }

        /**
         * CountDownTimer.cancel does not call onFinish, so it is called here by hand to restore
         * the button text and enabled state.
         */
        fun finish() {
            cancel()
            onFinish()
        }
    }


    /**
     * ArrayAdapter shows items through toString, so the drop-down rows read like "United States
     * +1".
     */
    data class LocaleBean(val desc:String, val code: String) {
        override fun toString(): String {
            return "$desc $code"
        }
    }

    private inner class SpinnerAdapter(context: Context, res: Int, list: List<LocaleBean>):ArrayAdapter<LocaleBean>(context, res, list) {
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Drop-down rows get the item background, a 20dp left padding and 14dp text. The cast
            // assumes the row layout's root is a TextView.
            return super.getDropDownView(position, convertView, parent).apply {
                with (this as TextView) {
                    setBackgroundResource(R.drawable.sy37_bg_locale_spinner_item)
                    setPadding(SqDensityUtil.dip2px(parent.context, 20f), 0, paddingRight, 0)
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                }
            }
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return super.getView(position, convertView, parent).apply {
                with (this as TextView) {
                    setBackgroundColor(0)
                    setPadding(SqDensityUtil.dip2px(parent.context, 15f), 0, paddingRight, 0)
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    // The closed spinner shows only the code, such as "+1", while the open list
                    // shows the description and the code.
                    text = (getItem(position) as LocaleBean?)?.code.toString()
                }
            }
        }
    }

    /**
     * This only cancels the timer and does not call onFinish, so the send button is left as it is.
     */
    fun destroy() {
        countDownUtil.cancel()
    }

}
