package com.cyrelia.common.util;

import android.content.Context;

/**
 * Reads the Google advertising id from Google Play services. Blocks; call it off the main thread.
 */
public class AdvertisingIdClient {

    public String getGoogleAdId(Context context) throws Exception {
        return com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
