/*
 * Shows the agreement dialog in the configured popup style and turns accept or reject into consent
 * information and listener callbacks. requestConsent records status 2 through
 * updateConsentInformation before showing the dialog. Accept then records status 3 and reject
 * records status 4, each before the listener is told. The information objects carry only the
 * status number and read consent details from SdkPrivacy when asked.
 */
package com.privoza.official.function.init.business;

import android.app.Activity;
import android.os.Bundle;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqPrivacyConfigBean;
import com.cyrelia.common.privacy.SdkPrivacy;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.platform.ui.FirstLoginAgreementCommonDialog;
import com.cyrelia.privacy.BasePrivacy;
import com.cyrelia.privacy.ConsentInformation;
import com.cyrelia.privacy.IPrivacy;

import java.util.Map;

public class DefaultPrivacy extends BasePrivacy {

    @Override
    public void requestConsent(Activity activity, Bundle extras, final IPrivacy.OnConsentListener listener) {
        updateConsentInformation(new SdkPrivacyConsentInformation(2));
        final int popupStyle = SqPrivacyConfigBean.getInstance().getPopupStyle();
        FirstLoginAgreementCommonDialog dialog = FirstLoginAgreementCommonDialog.newInstance(popupStyle);
        dialog.setAcceptListener(new FirstLoginAgreementCommonDialog.AgreementAcceptListener() {
            @Override
            public void onAccept() {
                // The same instance is stored and passed to the listener, so both see status 3.
                SdkPrivacyConsentInformation information = new SdkPrivacyConsentInformation(3);
                updateConsentInformation(information);
                listener.onConsented(information);
            }

            @Override
            public void onReject() {
                SdkPrivacyConsentInformation information = new SdkPrivacyConsentInformation(4);
                updateConsentInformation(information);
                listener.onDenied();
            }
        });
        dialog.setCancelable(false);
        // The page-show report is sent before the dialog is shown.
        reportDialogShow(popupStyle);
        SqAtyRef.getInstance().showDialogFragment(dialog);
    }

    private void reportDialogShow(final int type) {
        // Maps the popup style to a page-show event name, and unknown styles only log a warning.
        // Style 999 is the one ChannelInit uses for its re-sign dialog.
        switch (type) {
            case 1:
                EventReporter.getInstance().reportPageShow("【默认】隐私弹窗");
                break;
            case 2:
                EventReporter.getInstance().reportPageShow("【韩国】隐私弹窗");
                break;
            case 3:
                EventReporter.getInstance().reportPageShow("【欧盟】隐私弹窗");
                break;
            case 999:
                EventReporter.getInstance().reportPageShow("【重签】隐私弹窗");
                break;
            default:
                SqLogUtil.w("无效类型上报类型:" + type);
                break;
        }
    }

    @Override
    public boolean isConsentFormAvailable(int formType) {
        // Returns true for every form type, since this implementation shows the same dialog in all
        // cases.
        return true;
    }

    /**
     * Holds a single fixed status and delegates consent checks and the consent map to SdkPrivacy
     * at call time. Two objects with the same status can therefore report different consents over
     * time.
     */
    static class SdkPrivacyConsentInformation implements ConsentInformation {
        protected final int mConsentStatus;

        public SdkPrivacyConsentInformation(int consentStatus) {
            mConsentStatus = consentStatus;
        }

        @Override
        public int getConsentStatus() {
            return mConsentStatus;
        }

        @Override
        public boolean checkUserConsent(String type) {
            return SdkPrivacy.getInstance().checkUserConsent(type);
        }

        @Override
        public Map<String, Boolean> getUserConsentMap() {
            return SdkPrivacy.getInstance().getConsentMap();
        }

        @Override
        public boolean equals(Object obj) {
            // Equality compares only the status and accepts any ConsentInformation, so a status-3
            // instance equals any other implementation that reports 3.
            if (!(obj instanceof ConsentInformation)) {
                return false;
            }
            ConsentInformation other = (ConsentInformation) obj;
            return mConsentStatus == other.getConsentStatus();
        }

        @Override
        public String toString() {
            return "ConsentInformation(" + getConsentStatus() + ")";
        }
    }
}
