/*
 * Shows the standard first-login agreement dialog with underlined links to the terms of service
 * and privacy policy, plus cancel and agree buttons. The type from the arguments picks between
 * first-time and re-sign wording. Agreeing records consent, notifies acceptListener and dismisses,
 * while cancelling reports and opens the reject dialog.
 */
package com.cyrelia.platform.ui

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import com.sq.channel.sq.R
import com.cyrelia.common.net.UrlSqPlatform
import com.cyrelia.common.privacy.SdkPrivacy
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.util.SqAgreementUtil
import com.cyrelia.common.util.SqResUtilEx

class FirstLoginAgreementDialog : FirstLoginAgreementCommonDialog() {

    private lateinit var mTitleTxt: TextView
    private lateinit var mContentTxt: TextView
    /**
     * Same key string that newInstance writes with putInt.
     */
    private val KEY_TYPE = "type"

    override fun getLayoutId(context: Context?): Int {
        return R.layout.sy37_first_login_agreement
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing key gives TYPE_FIRST; with no arguments at all, type keeps the base default.
        arguments?.let {
            type = it.getInt(KEY_TYPE, TYPE_FIRST)
        }
        view.apply {
            findViewById<View>(R.id.cancel_txt).setOnClickListener { cancel() }
            findViewById<View>(R.id.agree_txt).setOnClickListener { agree() }

            val serviceTermTxt = findViewById<TextView>(R.id.service_term_txt)
            underline(serviceTermTxt)
            serviceTermTxt.setOnClickListener { showServiceTerm() }
            val privacyTxt = findViewById<TextView>(R.id.privacy_txt)
            underline(privacyTxt)
            privacyTxt.setOnClickListener { showPrivacy() }
            mTitleTxt = findViewById(R.id.title_txt)
            mContentTxt = findViewById(R.id.content_txt)
        }
        // The framework will not dismiss the dialog on back or outside touch, so leaving goes
        // through agree or cancel.
        isCancelable = false
        // Runs after mTitleTxt and mContentTxt are bound, since the resign texts are written into
        // them.
        if (isResignAgree()) {
            initNotFirstAgree()
        }
    }

    private fun initNotFirstAgree() {
        mTitleTxt.text = SqResUtilEx.getStringById(R.string.str_sy37_resign_agreement_title)
        mContentTxt.text = SqResUtilEx.getStringById(R.string.str_sy37_resign_agreement_content)
    }

    /**
     * Always reports agreement_cancel, matching the base cancel(true) except for its log line.
     */
    private fun cancel() {
        EventReporter.getInstance().reportBtnClick("agreement_cancel")
        showOtherDialogFragment(FirstLoginAgreementRejectDialog())
    }

    private fun agree() {
        // Reports a button click named agreement_agree, not the agreement_agree_enter event the
        // choose dialog sends.
        EventReporter.getInstance().reportBtnClick("agreement_agree")
        SdkPrivacy.getInstance().setAllUserConsent()
        acceptListener?.onAccept()
        dismissAllowingStateLoss()
    }

    private fun isResignAgree(): Boolean {
        return TYPE_RESIGN == type
    }

    private fun showPrivacy() {
        EventReporter.getInstance().reportBtnClick("agreement_02")
        EventReporter.getInstance().reportWebShow("隐私协议页面", UrlSqPlatform.SEA_PRIVACYPOLICY)
        SqAgreementUtil.onAgreementClick(UrlSqPlatform.SEA_PRIVACYPOLICY,SqAgreementUtil.SHOW_IN_CENTER,activity)
    }

    private fun underline(textView: TextView) {
        // Rebuilds from plain text, dropping existing spans, and underlines all of it; e.g. a
        // five-character label gets a span from 0 to 5. SPAN_EXCLUSIVE_EXCLUSIVE leaves text later
        // inserted at either edge un-underlined.
        val spannableString = SpannableString(textView.text.toString())
        spannableString.setSpan(
                UnderlineSpan(), 0, spannableString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spannableString
    }


}
