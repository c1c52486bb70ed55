/*
 * Detail dialog for an ads consent choice. newInstance stores the starting choice in arguments
 * under "adAgree", and onViewCreated copies it into the toggle image. The image's selected state
 * is the only store of the choice, and mIsChooseAgree reads and writes it. Leaving by the back
 * text, the back image or the back key runs agreeCallBack, which reports, tells mAgreeListener the
 * final choice and dismisses.
 */
package com.cyrelia.platform.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sq.channel.sq.R
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.dialog.SqSizedDialog

class FirstLoginAgreementPolicyDetailDialog : SqSizedDialog() {

    companion object {
        /**
         * adAgree defaults to false, so a bare newInstance() opens with the box unticked.
         */
        fun newInstance(adAgree: Boolean = false): FirstLoginAgreementPolicyDetailDialog {
            val args = Bundle()
            val fragment = FirstLoginAgreementPolicyDetailDialog()
            args.putBoolean("adAgree", adAgree)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(context: Context): Int {
        return R.layout.sy37_first_login_agreement_europe_ad
    }

    private lateinit var mBackBtn: TextView
    private lateinit var mBackImg: ImageView
    private lateinit var mChooseAgreeImg: ImageView
    var mAgreeListener: FirstLoginAgreementPolicyDialog.EuropeAgreeListener? = null

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        mBackBtn = rootView.findViewById(R.id.collection_agreement_back)
        mBackImg = rootView.findViewById(R.id.collection_back)
        mChooseAgreeImg = rootView.findViewById(R.id.switch_agreement)

        // A missing Bundle or a missing key both fall back to false. This assignment must come
        // after mChooseAgreeImg is bound, because the setter writes to that view.
        val adAgree = arguments?.getBoolean("adAgree", false) ?: false
        mIsChooseAgree = adAgree

        // Each tap flips the state, for example ticked to unticked. Nothing is reported or sent to
        // the listener until the dialog is left.
        mChooseAgreeImg.setOnClickListener {
            mIsChooseAgree = !mIsChooseAgree
        }

        mBackBtn.setOnClickListener {
            agreeCallBack()
        }

        mBackImg.setOnClickListener {
            agreeCallBack()
        }
    }

    private fun agreeCallBack() {
        EventReporter.getInstance().reportBtnClick("agreement_eu_ads_detail_back")
        // Exactly one of onAgree or onDisagree fires per exit. With no listener set, the dialog
        // still reports and dismisses.
        if (mIsChooseAgree) {
            mAgreeListener?.onAgree()
        } else {
            mAgreeListener?.onDisagree()
        }
        dismissAllowingStateLoss()
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // Back DOWN is consumed without action, and back UP runs agreeCallBack once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when (event.action) {
                KeyEvent.ACTION_UP -> {
                    agreeCallBack()
                    return true
                }
                else -> return true
            }
        }
        return false
    }

    /**
     * This property has no backing field and reads the view directly, so it is usable only after
     * onViewCreated has bound mChooseAgreeImg.
     */
    private var mIsChooseAgree: Boolean
        get() = mChooseAgreeImg.isSelected
        set(value) {
            if (value) {
                // The selected flag and the icon are set together so that the getter and the shown
                // image always agree.
                mChooseAgreeImg.isSelected = true
                mChooseAgreeImg.setImageResource(com.privoza.login.R.drawable.sy37_icon_selected)
            } else {
                mChooseAgreeImg.isSelected = false
                mChooseAgreeImg.setImageResource(com.privoza.login.R.drawable.sy37_icon_not_selected)
            }
        }
}
