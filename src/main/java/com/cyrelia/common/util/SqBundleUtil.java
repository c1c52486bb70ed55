/*
 * Builds Bundles that carry error details or a share type back to the caller, keyed by the
 * platform keys in BundleConstants.
 */
package com.cyrelia.common.util;

import android.os.Bundle;

import com.cyrelia.common.constants.BundleConstants;

public class SqBundleUtil {

    /**
     * Only the message is set, so the code keys are absent from this bundle.
     */
    public static Bundle bundleError4Cp(String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putString(BundleConstants.KeyBundle.KEY_PLATFORM_ERROR_MESSAGE, errorMessage);
        return bundle;
    }

    /**
     * Codes are stored as strings, so readers must use getString; for example errorCode 1001 is
     * stored as "1001".
     */
    public static Bundle bundleError4Cp(String errorMessage, int errorCode, int errorSubCode) {
        Bundle bundle = new Bundle();
        bundle.putString(BundleConstants.KeyBundle.KEY_PLATFORM_ERROR_MESSAGE, errorMessage);
        bundle.putString(BundleConstants.KeyBundle.KEY_PLATFORM_ERROR_CODE, String.valueOf(errorCode));
        bundle.putString(BundleConstants.KeyBundle.KEY_PLATFORM_ERROR_SUB_CODE, String.valueOf(errorSubCode));
        return bundle;
    }

    public static Bundle bundleShare4Cp(String shareType) {
        Bundle bundle = new Bundle();
        bundle.putString(BundleConstants.KeyBundle.KEY_PLATFORM_SHARE_TYPE, shareType);
        return bundle;
    }
}
