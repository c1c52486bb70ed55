// Stand-in for the maker's network module (com.sqnetwork.voly), written from its callers: runs each
// added request on a worker thread through OkHttp (the OkHttp request carries the voly Request as
// its tag, so OkHttp interceptors can read the request's own tags), reads a 2xx answer with the
// request's parser, passes answer or error through the request's interceptors, and delivers on the
// main Looper unless the request was cancelled. A 4xx answer ends as ClientError, any other
// non-2xx as VolleyError with its networkResponse, a transport failure as VolleyError with the cause.
package com.sqnetwork.voly;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class RequestQueue {

    /** The header that carries Request.getRequestId(); the server answers it back. */
    public static final String HEADER_REQUEST_ID = "Req-Id";

    private final OkHttpClient mClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "voly-network");
        thread.setDaemon(true);
        return thread;
    });

    public RequestQueue(OkHttpClient client) {
        mClient = client;
    }

    public <T> Request<T> add(Request<T> request) {
        mExecutor.execute(() -> perform(request));
        return request;
    }

    @SuppressWarnings("unchecked")
    private <T> void perform(Request<T> request) {
        if (request.isCanceled()) {
            return;
        }
        NetworkResponse raw = null;
        try {
            Call call = mClient.newCall(toOkHttp(request));
            request.setCall(call);
            try (okhttp3.Response response = call.execute()) {
                ResponseBody body = response.body();
                raw = new NetworkResponse(response.code(), body == null ? new byte[0] : body.bytes(),
                        headers(response.headers()));
            }
            if (raw.statusCode < 200 || raw.statusCode > 299) {
                throw raw.statusCode >= 400 && raw.statusCode < 500 ? new ClientError(raw) : new VolleyError(raw);
            }
            Response<?> result = request.parseNetworkResponse(raw);
            for (RequestInterceptor interceptor : request.getInterceptors()) {
                if (!result.isSuccess()) {
                    break;
                }
                result = interceptor.interceptResponse(request, raw, result);
            }
            if (!result.isSuccess()) {
                throw result.error;
            }
            final NetworkResponse answer = raw;
            final T value = (T) result.result;
            mMainHandler.post(() -> {
                if (!request.isCanceled()) {
                    request.deliverResponse(answer, value);
                }
            });
        } catch (Exception e) {
            VolleyError error = e instanceof VolleyError ? (VolleyError) e : new VolleyError(e);
            if (VolleyLog.VERBOSE) {
                VolleyLog.e(error, "%s failed", request.getUrl());
            }
            for (RequestInterceptor interceptor : request.getInterceptors()) {
                interceptor.interceptError(request, error);
            }
            mMainHandler.post(() -> {
                if (!request.isCanceled()) {
                    request.deliverError(error);
                }
            });
        }
    }

    private static okhttp3.Request toOkHttp(Request<?> request) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(request.getUrl())
                .tag(Request.class, request);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        builder.header(HEADER_REQUEST_ID, request.getRequestId());
        byte[] data = request.getBody();
        RequestBody body = RequestBody.create(MediaType.parse(request.getBodyContentType()),
                data == null ? new byte[0] : data);
        switch (request.getMethod()) {
            case Request.Method.POST:
                builder.post(body);
                break;
            case Request.Method.PUT:
                builder.put(body);
                break;
            case Request.Method.DELETE:
                builder.delete(data == null ? null : body);
                break;
            default:
                builder.get();
        }
        return builder.build();
    }

    private static Map<String, String> headers(Headers headers) {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String name : headers.names()) {
            map.put(name, headers.get(name));
        }
        return map;
    }
}
