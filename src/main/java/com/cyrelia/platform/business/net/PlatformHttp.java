/*
 * Posts the privacy-agreement answer to URL_PRIVACY_CONFIRM as accept_agreement and type. Nothing
 * reads a result, and the one-argument overload always sends type 1. Each call is logged first.
 */
package com.cyrelia.platform.business.net;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqRequest;

/**
 * 平台相关 HTTP 请求
 */
public class PlatformHttp {

    /**
     * 首次协议确认
     */
    public static void confirmPrivacy(boolean accept) {
        confirmPrivacy(accept, 1);
    }

    /**
     * 【协议】隐私协议确认, 不关心结果
     *
     * @param accept 是否同意
     * @param type   1 首次同意, 2 重签
     */
    public static void confirmPrivacy(boolean accept, int type) {
        SqLogUtil.i("【协议】隐私协议确认, accept=" + accept + ", type=" + type);
        SqRequest.of(UrlSqPlatform.URL_PRIVACY_CONFIRM)
                .addParam("accept_agreement", accept)
                .addParam("type", type)
                .post(null, Void.class);
    }
}
