/*
 * Intent-based share bound to the Instagram app package; its readable name becomes "Instagram" via
 * capitalize.
 */
package com.sq.hwsocial.platform.share;

public class InstagramShare extends IntentShare {
    private static final String INSTAGRAM = "instagram";
    private static final String PKG_INSTAGRAM = "com.instagram.android";

    public InstagramShare() {
        super(INSTAGRAM, PKG_INSTAGRAM);
    }
}
