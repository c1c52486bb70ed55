/*
 * Wraps one platform URL key as a ValueProvider; get re-reads it through
 * UrlSqPlatform.getOnlineUrl on every call, with null as second argument.
 */
package com.cyrelia.common.net;

import androidx.annotation.NonNull;

import com.cyrelia.common.util.ValueProvider;

public class UrlProvider extends ValueProvider<String> {

    private final String mKey;

    public UrlProvider(@NonNull String key) {
        this.mKey = key;
    }

    @Override
    public String get() {
        return UrlSqPlatform.getOnlineUrl(mKey, null);
    }
}
