// Stand-in for the maker's network module (com.sqnetwork.voly), written from its callers: one HTTP
// request for a RequestQueue. Each has an id, which the queue sends as the "Req-Id" header, typed
// tags, interceptors, and can be cancelled; subclasses give the body and read the answer.
package com.sqnetwork.voly;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private final String mRequestId = UUID.randomUUID().toString().replace("-", "");
    private final Map<Class<?>, Object> mTags = new ConcurrentHashMap<>();
    private final List<RequestInterceptor> mInterceptors = new CopyOnWriteArrayList<>();
    private volatile boolean mCanceled;
    private volatile Call mCall;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = errorListener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getRequestId() {
        return mRequestId;
    }

    /** Sets the tag of this type; null removes it. */
    public <X> void setTag(Class<X> type, X tag) {
        if (tag == null) {
            mTags.remove(type);
        } else {
            mTags.put(type, tag);
        }
    }

    public <X> X getTag(Class<X> type) {
        return type.cast(mTags.get(type));
    }

    public void addInterceptor(RequestInterceptor interceptor) {
        mInterceptors.add(interceptor);
    }

    public List<RequestInterceptor> getInterceptors() {
        return mInterceptors;
    }

    /** Stops the transfer if it is under way; nothing is delivered afterwards. */
    public void cancel() {
        mCanceled = true;
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    void setCall(Call call) {
        mCall = call;
        if (mCanceled) {
            call.cancel();
        }
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public String getParamsEncoding() {
        return "UTF-8";
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /** The body to send, or null for none. */
    public byte[] getBody() {
        return null;
    }

    /** Reads a 2xx answer, on the queue's worker thread. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Hands the result on, on the main thread. */
    protected abstract void deliverResponse(NetworkResponse response, T result);

    /** Hands the error on, on the main thread. */
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
