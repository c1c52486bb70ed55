/*
 * Intent-based share bound to the jp.naver.line.android package, with readable name "Line".
 */
package com.sq.hwsocial.platform.share;

public class LineShare extends IntentShare {
    private static final String LINE = "line";
    private static final String PKG_LINE = "jp.naver.line.android";

    public LineShare() {
        super(LINE, PKG_LINE);
    }
}
