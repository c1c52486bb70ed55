/*
 * Intent-based share bound to the Facebook app package, with readable name "Facebook" from
 * capitalize.
 */
package com.sq.hwsocial.platform.share;

public class FacebookShare extends IntentShare {
    private static final String FACEBOOK = "facebook";
    private static final String PKG_FACEBOOK = "com.facebook.katana";

    public FacebookShare() {
        super(FACEBOOK, PKG_FACEBOOK);
    }
}
