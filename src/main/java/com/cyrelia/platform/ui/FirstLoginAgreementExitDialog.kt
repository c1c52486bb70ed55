/*
 * Confirmation dialog for leaving the first-login agreement. The quit button reports a quit event,
 * calls rejectListener and ends the process. The return button and the back key report a return
 * event and only dismiss this dialog. The dialog cannot be cancelled by the default back or
 * outside-touch handling.
 */
package com.cyrelia.platform.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.sq.channel.sq.R
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.dialog.SqSizedDialog
import kotlin.system.exitProcess

class FirstLoginAgreementExitDialog : SqSizedDialog() {

    /**
     * The agreement dialog's listener: quitting is the user's refusal of the agreement.
     */
    var rejectListener: FirstLoginAgreementCommonDialog.AgreementAcceptListener? = null

    override fun getLayoutId(context: Context): Int {
        return R.layout.sy37_first_login_agreement_exit
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        rootView.findViewById<View>(R.id.exit_txt).setOnClickListener{
            EventReporter.getInstance().reportBtnClick("agreement_close_quit")
            // The listener has to run before exitProcess, because nothing after that call
            // executes.
            rejectListener?.onReject()
            exitProcess(0)
        }
        rootView.findViewById<View>(R.id.cancel_txt).setOnClickListener{
            EventReporter.getInstance().reportBtnClick("agreement_close_return")
            this@FirstLoginAgreementExitDialog.dismissAllowingStateLoss()
        }
        // With cancelable off, the default back and outside-touch dismissal is disabled. The two
        // buttons and onKey are then the only ways to close the dialog.
        isCancelable = false
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // Both ACTION_DOWN and ACTION_UP of back are consumed, so default handling never sees
        // either. Only the UP reports and dismisses, so one press reports once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when (event.action) {
                KeyEvent.ACTION_UP -> {
                    EventReporter.getInstance().reportBtnClick("agreement_close_return")
                    dismissAllowingStateLoss()
                    return true
                }
                else -> return true
            }
        }
        // Keys other than back fall through to default handling.
        return false
    }
}
