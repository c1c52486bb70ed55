package com.cyrelia.common.ui.dialog;

import android.os.Bundle;

/**
 * The terms page opened from the age check before a purchase, over the age check page.
 */
public class ConfigAgeAgreementDialog extends AgreementDialog {

    public static ConfigAgeAgreementDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_URL, url);
        ConfigAgeAgreementDialog fragment = new ConfigAgeAgreementDialog();
        fragment.setArguments(args);
        return fragment;
    }
}
