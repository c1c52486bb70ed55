/*
 * Shows a first-login consent dialog with separate checkboxes and two accept buttons, on top of
 * the shared agreement dialog base. Clicking a checkbox image toggles its selected flag and icon.
 * The plain accept button reads those flags: the user and collection boxes must both be selected
 * to agree, otherwise the reject dialog opens. The accept-all button agrees without looking at the
 * boxes, and each agree records consent, notifies acceptListener and dismisses, with reports
 * carrying the popup style and a fixed page name.
 */
package com.cyrelia.platform.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sq.channel.sq.R
import com.cyrelia.common.data.bean.SqPrivacyConfigBean
import com.cyrelia.common.net.UrlSqPlatform
import com.cyrelia.common.privacy.SdkPrivacy
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.util.SqAgreementUtil

/**
 * 选择同意的弹窗
 */
class FirstLoginAgreementChooseDialog : FirstLoginAgreementCommonDialog() {

    /**
     * Plain accept button, which honours the checkboxes, and accept-all button, which ignores
     * them.
     */
    private lateinit var mStartAgreementTv: TextView
    private lateinit var mAllAgreementTv: TextView

    private lateinit var mUserAgreementMoreImg: ImageView
    private lateinit var mCollectionAgreementMoreImg: ImageView
    /**
     * Checkbox images; their isSelected flag is the only record of each choice and is toggled by
     * isSelectChanage.
     */
    private lateinit var mAgeAgreementImg: ImageView
    private lateinit var mUserAgreementImg: ImageView
    private lateinit var mCollectionAgreementImg: ImageView

    private lateinit var mUserAgreementTitleTv: TextView
    private lateinit var mCollectionAgreementTitleTv: TextView


    override fun getLayoutId(context: Context?): Int {
        return R.layout.sy37_first_login_agreement_choose

    }

    /**
     * All views are bound here, so the click handlers and isAllAgree must not run before
     * onViewCreated, or the lateinit reads fail.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.apply {
            mStartAgreementTv = findViewById(R.id.start_agree_agreement)
            mAllAgreementTv = findViewById(R.id.all_agree_agreement)

            mUserAgreementMoreImg = findViewById(R.id.user_agreement_more)
            mCollectionAgreementMoreImg = findViewById(R.id.collection_agreement_more)

            mAgeAgreementImg = findViewById(R.id.switch_age_agreement)
            mUserAgreementImg = findViewById(R.id.switch_user_agreement)
            mCollectionAgreementImg = findViewById(R.id.switch_collection_agreement)

            mUserAgreementTitleTv = findViewById(R.id.user_agreement_title)
            mCollectionAgreementTitleTv = findViewById(R.id.collection_agreement_title)

            mStartAgreementTv.setOnClickListener {
                EventReporter.getInstance().reportBtnClick("agreement_1_agree", getParamMapForReport())
                if (isAllAgree()) {
                    agree()
                } else {
                    // false skips the agreement_cancel report; the reject dialog still opens.
                    cancel(false)
                }
            }

            mAllAgreementTv.setOnClickListener {
                EventReporter.getInstance().reportBtnClick("agreement_1_all_agree", getParamMapForReport())
                agree()
            }
            mUserAgreementMoreImg.setOnClickListener {
                showServiceTerm()
            }
            mUserAgreementTitleTv.setOnClickListener {
                showServiceTerm()
            }
            mCollectionAgreementMoreImg.setOnClickListener {
                showCollection()
            }
            mCollectionAgreementTitleTv.setOnClickListener {
                showCollection()
            }

            mAgeAgreementImg.setOnClickListener {
                // The check event is reported only when the box goes from unselected to selected,
                // because the flag is read before the toggle below.
                if (!mAgeAgreementImg.isSelected) {
                    EventReporter.getInstance().reportBtnClick("agreement_age_check")
                }
                isSelectChanage(it as ImageView)
            }
            mUserAgreementImg.setOnClickListener {
                if (!mUserAgreementImg.isSelected) {
                    EventReporter.getInstance().reportBtnClick("agreement_02_check")
                }
                isSelectChanage(it as ImageView)
            }

            mCollectionAgreementImg.setOnClickListener {
                if (!mCollectionAgreementImg.isSelected) {
                    EventReporter.getInstance().reportBtnClick("agreement_03_check")
                }
                isSelectChanage(it as ImageView)
            }

        }


    }

    /**
     * The age checkbox is not consulted, so agreeing needs only the user and collection boxes;
     * e.g. age unchecked with both others checked gives true.
     */
    private fun isAllAgree(): Boolean {
        if (mUserAgreementImg.isSelected && mCollectionAgreementImg.isSelected) {
            return true
        }

        return false
    }


    private fun agree() {
        EventReporter.getInstance().report("agreement_agree_enter", getParamMapForReport())

        // Consent is recorded before the listener runs; dismissAllowingStateLoss avoids the
        // IllegalStateException a plain dismiss raises after state is saved.
        SdkPrivacy.getInstance().setAllUserConsent()
        acceptListener?.onAccept()
        dismissAllowingStateLoss()
    }

    /**
     * A new map is built on each call, so the current popup style is read at report time.
     */
    private fun getParamMapForReport(): Map<String, Any> {
        return mutableMapOf<String, Any>(
                Pair(
                        "type",
                        SqPrivacyConfigBean.getInstance().getPopupStyle()
                ),
                Pair("page", "agreement_choose_dialog")
        )
    }

    private fun showCollection() {
        // Reported under agreement_02, the same click name FirstLoginAgreementDialog uses for its
        // privacy link.
        EventReporter.getInstance().reportBtnClick("agreement_02")
        EventReporter.getInstance().reportWebShow("隐私协议页面", UrlSqPlatform.SEA_COLLECTION)
        SqAgreementUtil.onAgreementClick(UrlSqPlatform.SEA_COLLECTION,SqAgreementUtil.SHOW_IN_CENTER,activity)
    }

    /**
     * Flips the selected flag and swaps the icon to match, so flag and image stay in step as long
     * as both are changed only here.
     */
    private fun isSelectChanage(imageView: ImageView) {
        if (imageView.isSelected) {
            imageView.isSelected = false
            imageView.setImageResource(com.privoza.login.R.drawable.sy37_icon_not_selected)
        } else {
            imageView.isSelected = true
            imageView.setImageResource(com.privoza.login.R.drawable.sy37_icon_selected)
        }
    }


}
