/*
 * Pairs an optional verify URL with whether the verify request needs the price; the one-argument
 * constructor defaults that flag to true.
 */
package com.cyrelia.iap;

import androidx.annotation.Nullable;

import com.cyrelia.common.net.UrlProvider;

public class PayRes {
    @Nullable
    public final UrlProvider verifyUrl;
    public final boolean verifyApiNeedPrice;

    public PayRes(@Nullable UrlProvider verifyUrl) {
        this(verifyUrl, true);
    }

    public PayRes(@Nullable UrlProvider verifyUrl, boolean verifyApiNeedPrice) {
        this.verifyUrl = verifyUrl;
        this.verifyApiNeedPrice = verifyApiNeedPrice;
    }
}
