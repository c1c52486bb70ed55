/*
 * Volley interceptor that rejects a parsed response unless it passes two checks. The response's
 * Req-Id header must equal the request's id, and its Sign header must equal the MD5 of the body
 * text, that id and the app key. A failed check throws SqVerifyError with a localized message
 * instead of returning the response; errors pass through unhandled.
 */
package com.cyrelia.common.net.sq;

import com.sdk.sq.net.SqVerifyError;
import com.sq.sdk.tool.util.MD5Util;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.NetworkResponse;
import com.sqnetwork.voly.Request;
import com.sqnetwork.voly.RequestInterceptor;
import com.sqnetwork.voly.Response;
import com.sqnetwork.voly.VolleyError;
import com.sqnetwork.voly.VolleyLog;
import com.sqnetwork.voly.toolbox.HttpHeaderParser;
import com.cyrelia.common.R;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.util.SqResUtilEx;

import java.io.UnsupportedEncodingException;

/**
 * 响应校验拦截器
 */
public class VerifyRequestInterceptor implements RequestInterceptor {

    private static final String TAG = "【Http】";

    @Override
    public Response<?> interceptResponse(Request<?> request, NetworkResponse rawResponse, Response<?> parsedResponse)
            throws VolleyError {
        String reqId = getReqId(request);
        String respId = getReqId(rawResponse);
        // A missing request id fails even when the response has none, so both ids must be present
        // and equal.
        if (reqId == null || !reqId.equals(respId)) {
            SqLogUtil.e(TAG + "响应id校验失败, 实际" + respId + ", 期望" + reqId);
            throw new SqVerifyError(SqResUtilEx.getStringById(R.string.str_sy37_response_id_error));
        }
        if (!verifyResponse(rawResponse)) {
            throw new SqVerifyError(SqResUtilEx.getStringById(R.string.str_sy37_response_sign_error));
        }
        return parsedResponse;
    }

    @Override
    public void interceptError(Request<?> request, VolleyError error) {
        // ignore
    }

    private boolean verifyResponse(NetworkResponse rawResponse) {

        String key = SqSdkCommonDataRam.getInstance().getAppKey();

        String data;
        try {
            // The body is decoded with the charset from the headers, defaulting to UTF-8; if that
            // charset name is unsupported, the platform default is used.
            data = new String(rawResponse.data, HttpHeaderParser.parseCharset(rawResponse.headers, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // ignore
            data = new String(rawResponse.data);
        }

        String reqId = getReqId(rawResponse);

        // 返回 body + reqId + key
        String exp = data + reqId + key;
        String expSign = MD5Util.encode(exp);
        // 获取签名
        String sign = rawResponse.headers.get("Sign");
        // 判断sign和expSign是否相同
        boolean eq = expSign.equals(sign);
        if (VolleyLog.VERBOSE && !eq) {
            SqLogUtil.e(TAG + "签名检测不通过, 实际" + sign + ", 期望" + expSign);
        }
        return eq;
    }

    private String getReqId(NetworkResponse response) {
        if (response != null && response.headers != null) {
            // Header names are compared ignoring case, and both the hyphen and underscore
            // spellings are accepted; the first non-empty value wins.
            for (String key : response.headers.keySet()) {
                if ("Req-Id".equalsIgnoreCase(key) || "Req_Id".equalsIgnoreCase(key)) {
                    String val = response.headers.get(key);
                    if (val != null && !val.isEmpty()) {
                        return val;
                    }
                }
            }
        }
        return null;
    }

    private String getReqId(Request<?> request) {
        try {
            // Any exception from getRequestId is treated as no id, which then fails the id check.
            return request.getRequestId();
        } catch (Exception e) {
            // ignore
        }
        return null;
    }
}
