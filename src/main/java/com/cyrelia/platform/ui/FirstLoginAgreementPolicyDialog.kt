/*
 * Shows a first-login consent dialog with three agreement rows in a RecyclerView: user agreement,
 * privacy agreement and ads. Only the user and privacy rows are marked required. onViewCreated
 * finds the views, builds the rows through initData, sizes the container for the screen
 * orientation and wires the buttons. The agree button continues only when every required row is
 * ticked. It then records full or partial consent, depending on the ads row, and agree() notifies
 * acceptListener and dismisses. The ads detail dialog reports its answer back through
 * mEuropeAgreeListener, which ticks or clears the ads row.
 */
package com.cyrelia.platform.ui

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sq.channel.sq.R
import com.sq.sdk.tool.util.DeviceUtils
import com.sq.sdk.tool.util.SqLogUtil
import com.cyrelia.common.data.bean.SqPrivacyConfigBean
import com.cyrelia.common.net.UrlSqPlatform
import com.cyrelia.common.privacy.SdkPrivacy
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.util.SqAgreementUtil
import com.cyrelia.common.util.SqResUtilEx
import com.cyrelia.platform.data.AgreementChooseBean
import com.cyrelia.platform.ui.adapter.AgreementChooseAdapter

import java.util.ArrayList
import java.util.LinkedHashMap

class FirstLoginAgreementPolicyDialog : FirstLoginAgreementCommonDialog() {

    private lateinit var mAgreementRv: RecyclerView
    private lateinit var mStartAgreementTv: TextView
    private lateinit var mAllAgreementTv: TextView
    private lateinit var mCloseImg: ImageView
    private lateinit var mEuropeLayout: ConstraintLayout
    private lateinit var mAdapter: AgreementChooseAdapter
    /**
     * Rows in display order: user, privacy, ads; the ads row sits at adapter position 2, which
     * setAdSelect refreshes.
     */
    private lateinit var mAgreementDatas: ArrayList<AgreementChooseBean>
    /**
     * Handed to the ads detail dialog so its agree or disagree choice updates the ads row here.
     */
    private lateinit var mEuropeAgreeListener: EuropeAgreeListener

    override fun getLayoutId(context: Context?): Int {
        return R.layout.sy37_first_login_agreement_europe
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mEuropeLayout = view.findViewById(R.id.erurop_layout)
        mAgreementRv = view.findViewById(R.id.collection_agreement_rv)
        mStartAgreementTv = view.findViewById(R.id.start_agree_agreement)
        mAllAgreementTv = view.findViewById(R.id.all_agree_agreement)
        mCloseImg = view.findViewById(R.id.collection_agreement_close)
        // Must run after mAgreementRv is looked up, because initData attaches the layout manager
        // and adapter to it.
        initData(view.context)

        // The cast needs the container's layout params to be FrameLayout params; only the width
        // differs, 288dp in portrait versus 360dp in landscape, with height 290dp in both.
        if (DeviceUtils.isScreenOrientationPortrait(view.context)) {
            val params: FrameLayout.LayoutParams =
                mEuropeLayout.layoutParams as FrameLayout.LayoutParams
            params.width = dpToPx(288F, view.context).toInt()
            params.height = dpToPx(290f, view.context).toInt()
            mEuropeLayout.layoutParams = params
        } else {
            val params: FrameLayout.LayoutParams =
                mEuropeLayout.layoutParams as FrameLayout.LayoutParams
            params.width = dpToPx(360F, view.context).toInt()
            params.height = dpToPx(290f, view.context).toInt()
            mEuropeLayout.layoutParams = params
        }
        mEuropeAgreeListener = object : EuropeAgreeListener {
            override fun onAgree() {
                setAdSelect(true)
            }

            override fun onDisagree() {
                setAdSelect(false)
            }
        }
        mStartAgreementTv.setOnClickListener {
            EventReporter.getInstance().reportBtnClick("agreement_1_agree", getParamMapForReport())
            // If the user or privacy row is unticked, nothing is consented and the dialog goes to
            // cancel(false) instead of accepting.
            if (isAgreeAllRequired()) {
                val isAdAgree = isAdAgree()
                // With the ads row ticked, all consent is granted; otherwise only the
                // "sdk_privacy" consent is set to true.
                if (isAdAgree) {
                    SdkPrivacy.getInstance().setAllUserConsent()
                } else {
                    SdkPrivacy.getInstance()
                        .setUserConsent("sdk_privacy", true)
                }
                reportAdAgree(isAdAgree)
                agree()
            } else {
                cancel(false)
            }
        }
        mAllAgreementTv.setOnClickListener {
            EventReporter.getInstance().reportBtnClick("agreement_1_all_agree", getParamMapForReport())
            // Ignores the rows entirely: the ads result is reported as true and full consent is
            // granted whatever is ticked.
            reportAdAgree(true)
            SdkPrivacy.getInstance().setAllUserConsent()
            agree()
        }
        mCloseImg.setOnClickListener {
            EventReporter.getInstance().reportBtnClick("agreement_eu_close")
            // The exit dialog receives this dialog's acceptListener as its rejectListener.
            showOtherDialogFragment(FirstLoginAgreementExitDialog().also { it.rejectListener = acceptListener })
        }
    }

    /**
     * Builds the three rows; each row's "more" link opens its own document view, and only the ads
     * row carries a click event name and is left without isRequired set here.
     */
    private fun initData(context: Context) {
        mAgreementDatas = ArrayList()
        val userAgreement = AgreementChooseBean()
        userAgreement.isRequired = true
        userAgreement.type = AgreementChooseBean.AgreementType.USER_AGREEMENT
        userAgreement.agreementContent = SqResUtilEx.getStringById(R.string.str_sy37_first_agreement_europe_user_agreement_title)
        userAgreement.moreAgreement = object : AgreementChooseBean.MoreAgreementListener {
            override fun onMoreAgreement() {
                showServiceTerm()
            }
        }
        val privacyAgreement = AgreementChooseBean()
        privacyAgreement.isRequired = true
        privacyAgreement.type = AgreementChooseBean.AgreementType.PRIVACY_AGREEMENT
        privacyAgreement.agreementContent =
            SqResUtilEx.getStringById(
                R.string.str_sy37_first_agreement_europe_privacy_agreement_title
            )
        privacyAgreement.moreAgreement = object : AgreementChooseBean.MoreAgreementListener {
            override fun onMoreAgreement() {
                showPrivacy()
            }
        }
        val adsAgreement = AgreementChooseBean()
        adsAgreement.clickEvent = "agreement_eu_ads_select"
        adsAgreement.type = AgreementChooseBean.AgreementType.AD_AGREEMENT
        adsAgreement.agreementContent = SqResUtilEx.getStringById(R.string.str_sy37_first_agreement_europe_ad_agreement_title)
        adsAgreement.moreAgreement = object : AgreementChooseBean.MoreAgreementListener {
            override fun onMoreAgreement() {
                showEurope()
            }
        }
        mAgreementDatas.add(userAgreement)
        mAgreementDatas.add(privacyAgreement)
        mAgreementDatas.add(adsAgreement)
        mAdapter = AgreementChooseAdapter(mAgreementDatas)
        mAgreementRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAgreementRv.adapter = mAdapter
    }

    /**
     * Returns false at the first required row that is not selected; an empty list yields true.
     */
    private fun isAgreeAllRequired(): Boolean {
        for (datas in mAdapter.agreementDatas) {
            if (datas.isRequired && !datas.isSelect) {
                return false
            }
        }
        return true
    }

    /**
     * Calls onAccept only when a listener is set, then dismisses; allowing state loss avoids the
     * exception a plain dismiss throws after the fragment's state is saved.
     */
    private fun agree() {
        EventReporter.getInstance().report("agreement_agree_enter", getParamMapForReport())
        val onAcceptListener = acceptListener
        if (onAcceptListener != null) {
            onAcceptListener.onAccept()
        }
        dismissAllowingStateLoss()
    }

    /**
     * Returns the first ads row's selection, or false when no ads row exists.
     */
    private fun isAdAgree(): Boolean {
        for (datas in mAdapter.agreementDatas) {
            if (datas.type == AgreementChooseBean.AgreementType.AD_AGREEMENT) {
               return datas.isSelect
            }
        }
        return false
    }

    /**
     * Reports the click and the web view, then opens the privacy policy URL shown centred in the
     * current activity.
     */
    private fun showPrivacy() {
        EventReporter.getInstance().reportBtnClick("agreement_02")
        EventReporter.getInstance().reportWebShow("隐私协议页面", UrlSqPlatform.SEA_PRIVACYPOLICY)
        SqAgreementUtil.onAgreementClick(
            UrlSqPlatform.SEA_PRIVACYPOLICY,
            SqAgreementUtil.SHOW_IN_CENTER,
            getActivity()
        )
    }

    /**
     * Passes the current ads selection so the detail dialog opens in the matching state; its
     * answer returns through mEuropeAgreeListener.
     */
    private fun showEurope() {
        EventReporter.getInstance().reportBtnClick("agreement_eu_ads")
        val fragment: FirstLoginAgreementPolicyDetailDialog =
            FirstLoginAgreementPolicyDetailDialog.newInstance(getAdSelect())
        fragment.mAgreeListener = mEuropeAgreeListener
        showOtherDialogFragment(fragment)
    }

    /**
     * Scales by screen density, so 288dp at density 2.0 gives 576px; callers truncate the result
     * with toInt().
     */
    private fun dpToPx(dp: Float, context: Context): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }

    /**
     * Same lookup as isAdAgree: the ads row's isSelect, or false when absent.
     */
    private fun getAdSelect(): Boolean {
        for (datas in mAdapter.agreementDatas) {
            if (datas.type == AgreementChooseBean.AgreementType.AD_AGREEMENT) {
                return  datas.isSelect
            }
        }
        return false
    }

    /**
     * Selecting an already-selected ads row returns early with no refresh; any other call writes
     * every ads row and then redraws position 2.
     */
    private fun setAdSelect(isSelect: Boolean) {
        if (isAdAgree() && isSelect) {
            SqLogUtil.i("已经勾选，无需重设")
            return
        }
        for (datas in mAdapter.agreementDatas) {
            if (datas.type == AgreementChooseBean.AgreementType.AD_AGREEMENT) {
                datas.isSelect = isSelect
            }
        }
        mAdapter.notifyItemChanged(2)
    }

    /**
     * Builds a new map on each call, holding the popup style from the privacy config and a fixed
     * page name.
     */
    private fun getParamMapForReport(): Map<String, Any> {
        return mutableMapOf(
            "type" to SqPrivacyConfigBean.getInstance().getPopupStyle(),
            "page" to "agreement_policy_dialog"
        )
    }

    /**
     * Reports the ads consent outcome under the single key "result".
     */
    private fun reportAdAgree(agree: Boolean) {
        val paramMap = LinkedHashMap<String, Any>()
        paramMap["result"] = agree
        EventReporter.getInstance().report("agreement_eu_ads_result", paramMap)
    }


    /**
     * Implemented in onViewCreated: onAgree ticks the ads row and onDisagree clears it.
     */
    interface EuropeAgreeListener {
        fun onAgree()
        fun onDisagree()
    }
}
