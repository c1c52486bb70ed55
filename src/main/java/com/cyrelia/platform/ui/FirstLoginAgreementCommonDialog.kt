/*
 * Base for the first-login agreement dialogs. It holds the accept listener and dialog type, opens
 * the terms of service page, and turns the back key into a reported cancel that shows the reject
 * dialog. Its factory picks the concrete dialog from a type code and stores that code in the
 * arguments.
 */
package com.cyrelia.platform.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import com.sq.sdk.tool.util.SqLogUtil
import com.cyrelia.common.net.UrlSqPlatform
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.dialog.SqSizedDialog
import com.cyrelia.common.util.SqAgreementUtil

/**
 * 第一次登录协议
 */
open class FirstLoginAgreementCommonDialog :SqSizedDialog() {
    /**
     * Defaults to TYPE_FIRST; subclasses may replace it, for example from the arguments.
     */
    protected var type = TYPE_FIRST

    var acceptListener: AgreementAcceptListener? = null


    protected fun showServiceTerm() {

        EventReporter.getInstance().reportBtnClick("agreement_01")
        EventReporter.getInstance().reportWebShow("用户协议页面", UrlSqPlatform.SEA_TERMSOFSERVICE)
        SqAgreementUtil.onAgreementClick(UrlSqPlatform.SEA_TERMSOFSERVICE,SqAgreementUtil.SHOW_IN_CENTER,activity)
    }


    override fun getLayoutId(context: Context?): Int {
        return 0

    }

    /**
     * Back is consumed on both down and up, but only up calls cancel, so one press opens the
     * reject dialog once.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        var consumed = false
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                cancel(true)
                consumed = true
            } else {
                consumed = true
            }
        }
        return consumed
    }

    /**
     * Every call opens the reject dialog; isReport only decides whether agreement_cancel is sent.
     */
    protected fun cancel(isReport:Boolean) {
        SqLogUtil.i("取消了")
        if (isReport){
            EventReporter.getInstance().reportBtnClick("agreement_cancel")
        }
        showOtherDialogFragment(FirstLoginAgreementRejectDialog())
    }

    interface AgreementAcceptListener {
        fun onAccept()

        fun onReject()
    }

    companion object {

        private const val KEY_TYPE = "type"

        const val TYPE_FIRST = 1
        const val TYPE_FIRST_CHOOSE = 2
        const val TYPE_FIRST_EUROPE = 3
        const val TYPE_RESIGN = 999

        /**
         *
         * @param type 弹窗类型，决定使用哪种协议弹窗
         * @return 对应类型的协议弹窗
         */
        @JvmStatic
        fun newInstance(type: Int): FirstLoginAgreementCommonDialog {
            val bundle = Bundle()
            bundle.putInt("type", type)
            // Unknown codes fall back to FirstLoginAgreementDialog. TYPE_RESIGN gets the same
            // class, but with 999 in the bundle it swaps in the resign texts.
            val dialog = when (type) {
                TYPE_FIRST -> FirstLoginAgreementDialog()
                TYPE_FIRST_CHOOSE -> FirstLoginAgreementChooseDialog()
                TYPE_FIRST_EUROPE -> FirstLoginAgreementPolicyDialog()
                TYPE_RESIGN -> FirstLoginAgreementDialog()
                else -> FirstLoginAgreementDialog()
            }
            dialog.arguments = bundle
            return dialog
        }
    }

}
