/*
 * Shows a non-cancellable sized dialog that closes only through its cancel text or the back key.
 * Because setCancelable(false) stops the default dismissal, onKey handles the back key itself.
 */
package com.cyrelia.platform.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.sq.channel.sq.R
import com.cyrelia.common.ui.dialog.SqSizedDialog

class FirstLoginAgreementRejectDialog : SqSizedDialog() {


    override fun getLayoutId(context: Context): Int {
        return R.layout.sy37_first_login_agreement_reject
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.cancel_txt).setOnClickListener(View.OnClickListener { v: View? ->
            dismissAllowingStateLoss()
        })
        setCancelable(false)
    }

    /**
     * Consumes both the down and the up events of the back key but dismisses only on up, so one
     * press closes the dialog once; other keys return false and pass on.
     */
    override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            run {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    this.dismissAllowingStateLoss()
                }
                true
            }

        } else false
    }

}
