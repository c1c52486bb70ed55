// Stand-in for Xiaomi's GetApps install-referrer library (not served by the registries): only the
// listener interface that the AppsFlyer SDK implements, so that the SDK's classes pass the JVM's
// verifier, which ART does not require. GetAppsReferrerClient stays absent, so AppsFlyer skips the
// Xiaomi referrer, as it does on a device without that library.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
