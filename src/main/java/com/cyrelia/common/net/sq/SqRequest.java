/*
 * Fluent wrapper that builds a signed POST request and enqueues it on the shared SqHttpUtil queue.
 * of creates the builder, addParam and addHeader feed it, and post attaches a callback, then
 * builds and enqueues the request. post keeps the built request so that cancel can reach it.
 */
package com.cyrelia.common.net.sq;

import com.sdk.sq.net.RequestBuilder;
import com.sqnetwork.voly.Request;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.net.SqHttpUtil;

import org.json.JSONObject;

/**
 * 对{@link RequestBuilder}的封装
 */
public class SqRequest {

    private Request<?> mRequest;

    private final RequestBuilder mRequestBuilder;

    private SqRequest(RequestBuilder builder) {
        mRequestBuilder = builder;
    }

    private SqRequest(String url) {
        mRequestBuilder = SqHttpUtil.getInstance().newBuilder()
                .post(url)
                .bodyType(2)
                .tag(SignInterceptor.Sign.class, SignInterceptor.Sign.V1);
    }

    public static SqRequest of(String url) {
        return new SqRequest(url);
    }

    public SqRequest addParam(String key, String value) {
        mRequestBuilder.addParam(key, value);
        return this;
    }

    public SqRequest addParam(String key, Object value) {
        mRequestBuilder.addParam(key, value);
        return this;
    }

    public SqRequest addHeader(String key, String value) {
        mRequestBuilder.addHeader(key, value);
        return this;
    }

    /**
     * Convenience overload that parses the response as a JSONObject.
     */
    public void post(SqHttpCallback<JSONObject> callback) {
        post(callback, JSONObject.class);
    }

    public <Data> void post(SqHttpCallback<Data> callback, Class<Data> clz) {
        // Forwards each outcome to the caller's callback; a null callback is allowed, and the
        // result is then simply dropped.
        mRequestBuilder.callback(new SqHttpCallback<Data>(clz) {
            @Override
            public void onSuccess(Data data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onSeverError(int severCode, String message) {
                if (callback != null) {
                    callback.onSeverError(severCode, message);
                }
            }

            @Override
            public void onRequestError(int errorCode, String errorMessage, VolleyError volleyError) {
                if (callback != null) {
                    callback.onRequestError(errorCode, errorMessage, volleyError);
                }
            }

        });
        // The built request is stored only here, so cancel before post does nothing.
        mRequest = mRequestBuilder.build();
        SqHttpUtil.getInstance().enqueue(mRequest);
    }

    //取消请求
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    RequestBuilder getRequestBuilder() {
        return mRequestBuilder;
    }

}
