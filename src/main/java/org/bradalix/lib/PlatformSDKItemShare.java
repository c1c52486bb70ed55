package org.bradalix.lib;

/** A link to share; type 0 Facebook, 1 Kakao, 2 Instagram, 3 LINE. */
public class PlatformSDKItemShare {
    public String shareUrl;
    public int type;
}
