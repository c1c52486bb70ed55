/*
 * Carries only a status code. Its consent map is always empty and every key check answers false,
 * so it stands for a state with no per-item consent data.
 */
package com.cyrelia.privacy;

import java.util.Collections;
import java.util.Map;

/**
 * 空的用户隐私信息实现
 */
public class EmptyConsentInformation implements ConsentInformation {

    protected final int mConsentStatus;
    public EmptyConsentInformation(@ConsentStatus int consentStatus) {
        this.mConsentStatus = consentStatus;
    }

    @Override
    public int getConsentStatus() {
        return mConsentStatus;
    }

    @Override
    public Map<String, Boolean> getUserConsentMap() {
        return Collections.emptyMap();
    }

    @Override
    public boolean checkUserConsent(String key) {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EmptyConsentInformation)) {
            return false;
        }
        ConsentInformation tar = (ConsentInformation) obj;
        return mConsentStatus == tar.getConsentStatus();
    }

    @Override
    public String toString() {
        return "ConsentInformation(" + getConsentStatus() + ")";
    }
}
