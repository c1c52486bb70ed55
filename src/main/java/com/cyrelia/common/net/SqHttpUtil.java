package com.cyrelia.common.net;

import com.sdk.sq.net.RequestBuilder;
import com.sqnetwork.voly.Request;
import com.sqnetwork.voly.RequestQueue;
import com.cyrelia.common.net.httpdns.SqHttpDnsHelper;
import com.cyrelia.common.net.sq.AuthHeaderTransformer;
import com.cyrelia.common.net.sq.CommonHeaderTransformer;
import com.cyrelia.common.net.sq.CommonParamTransformer;
import com.cyrelia.common.net.sq.SignInterceptor;
import com.cyrelia.common.net.sq.TokenInvalidRequestInterceptor;
import com.cyrelia.common.net.sq.VerifyRequestInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The SDK's request queue. Requests go out through OkHttp, which resolves names through
 * SqHttpDnsHelper and signs the requests that carry a SignInterceptor.Sign tag. Builders from
 * newBuilder add the common headers (ids, locale, SDK version, the user's token) and params, check
 * each reply's request id and signature, and send the re-login broadcast on HTTP 401.
 */
public class SqHttpUtil {

    private static volatile SqHttpUtil sInstance;

    private final RequestQueue mQueue;

    private SqHttpUtil() {
        OkHttpClient client = new OkHttpClient.Builder()
                .dns(SqHttpDnsHelper.getInstance())
                .addInterceptor(new SignInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        mQueue = new RequestQueue(client);
    }

    public static SqHttpUtil getInstance() {
        if (sInstance == null) {
            synchronized (SqHttpUtil.class) {
                if (sInstance == null) {
                    sInstance = new SqHttpUtil();
                }
            }
        }
        return sInstance;
    }

    public RequestBuilder newBuilder() {
        return new RequestBuilder()
                .addHeadersTransformer(new CommonHeaderTransformer())
                .addHeadersTransformer(new AuthHeaderTransformer())
                .addParamsTransformer(new CommonParamTransformer())
                .addInterceptor(new VerifyRequestInterceptor())
                .addInterceptor(new TokenInvalidRequestInterceptor());
    }

    public void enqueue(Request<?> request) {
        mQueue.add(request);
    }
}
