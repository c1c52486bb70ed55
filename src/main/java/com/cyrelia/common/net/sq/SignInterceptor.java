/*
 * OkHttp interceptor that signs only requests whose attached Volley request carries a Sign tag. It
 * joins the URL path, the pid and gid headers, the bearer token, the body text and the app key,
 * hashes them with MD5Util then ShaEncodeUtil, and sends the result as a Sign header.
 */
package com.cyrelia.common.net.sq;

import com.sq.sdk.tool.util.MD5Util;
import com.sqnetwork.voly.VolleyLog;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.util.ShaEncodeUtil;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * 签名拦截器
 */
public class SignInterceptor implements Interceptor {
    public enum Sign {
        V1,
    }

    private static final String PARAM_NAME = "Sign";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        com.sqnetwork.voly.Request<?> req = request.tag(com.sqnetwork.voly.Request.class);
        // tag returns null when no Volley request was attached, so such calls are forwarded
        // without a signature.
        if (req == null || req.getTag(Sign.class) == null) {
            return chain.proceed(request);
        }
        // 域名后的路径
        String path = request.url().encodedPath();

        String key = SqSdkCommonDataRam.getInstance().getAppKey();

        // header
        String pid = request.header("pid");
        String gid = request.header("gid");

        // token
        String token = getToken(request.headers());

        // body
        String body = bodyToString(request.body());

        // 如果request的body异常，则设置为空字符串，不阻断流程

        // 必须字段异常，阻断并提示
        if (pid == null) {
            // A missing pid or gid aborts the call with an exception rather than sending it
            // unsigned; OkHttp header lookups ignore case.
            throw new IllegalArgumentException("Header中pid字段不能为空");
        }
        if (gid == null) {
            throw new IllegalArgumentException("Header中gid字段不能为空");
        }

        // 原串
        String sourceStr = path + pid + gid + token + body + key;

        // 结果值
        String signStr = ShaEncodeUtil.encode(MD5Util.encode(sourceStr));

        if (VolleyLog.VERBOSE) {
            VolleyLog.i("%s\n签名结果: %s", request.url(), signStr);
        }

        // 添加header
        return chain.proceed(request.newBuilder().addHeader(PARAM_NAME, signStr).build());
    }

    /**
     * A null body and a write failure both yield an empty string, so signing still goes ahead.
     */
    private static String bodyToString(final RequestBody request) {
        try {
            if (request == null) {
                return "";
            }
            final Buffer buffer = new Buffer();
            request.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            // ignore
        }
        return "";
    }

    private String getToken(Headers headers) {
        String authorization = headers.get("Authorization");
        if (authorization != null && !authorization.isEmpty()) {
            // Returns the token without the prefix that AuthHeaderTransformer added; a missing
            // header gives an empty string.
            return authorization.replace("Bearer ", "");
        }
        return "";
    }
}
