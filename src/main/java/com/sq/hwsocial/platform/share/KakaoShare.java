/*
 * Intent-based share bound to the com.kakao.talk package, with readable name "Kakao".
 */
package com.sq.hwsocial.platform.share;

public class KakaoShare extends IntentShare {
    private static final String KAKAO = "kakao";
    private static final String PKG_KAKAO = "com.kakao.talk";

    public KakaoShare() {
        super(KAKAO, PKG_KAKAO);
    }
}
