/*
 * Records the outcome of a Google LVL request on the shared SDK object: the error text on failure,
 * or the signed data, signature and elapsed time on success.
 */
package com.appsflyer.internal;

import androidx.annotation.NonNull;

import com.appsflyer.AFLogger;

import java.util.concurrent.ConcurrentHashMap;

final class AFe1pSDKLvlCallback implements AFe1wSDK.AFa1xSDK {

    private long startTime;
    private AFe1pSDK sdk;

    AFe1pSDKLvlCallback(final AFe1pSDK sdk, final long startTime) {
        this.sdk = sdk;
        this.startTime = startTime;
    }

    @Override
    public final void valueOf(String description, Exception e) {
        // A fresh map replaces any earlier result, so old signature fields are not left beside the
        // error.
        sdk.AFKeystoreWrapper = new ConcurrentHashMap<>();
        String message = e.getMessage();
        sdk.AFKeystoreWrapper.put("error",
                message != null ? message : "unknown");
        AFLogger.afErrorLog(description, e, true, true, false);
    }

    @Override
    public final void values(@NonNull String signedData, @NonNull String signature) {
        sdk.AFKeystoreWrapper = new ConcurrentHashMap<>();

        sdk.AFKeystoreWrapper.put("signedData", signedData);
        sdk.AFKeystoreWrapper.put("signature", signature);

        // Milliseconds since the constructor's start time; for example, a start of 1000 and a
        // current time of 1250 give 250.
        long retryTime = System.currentTimeMillis() - startTime;
        sdk.AFKeystoreWrapper.put("ttr", retryTime);
        AFLogger.afInfoLog("Successfully retrieved Google LVL data.");
    }
}
