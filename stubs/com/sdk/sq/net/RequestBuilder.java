// Stand-in for the maker's network module (com.sdk.sq.net), written from its callers: builds a voly
// request. At build() the headers and params pass through the builder's transformers, in the order
// they were added; the params go out as the body, as JSON (bodyType 2: numbers and booleans stay
// numbers and booleans, other objects are sent as their text) or as a form (bodyType 1, the
// default). The built request carries the builder's tags and interceptors and answers to the
// callback (see SqRequestCallback).
package com.sdk.sq.net;

import com.sqnetwork.voly.NetworkResponse;
import com.sqnetwork.voly.ParseError;
import com.sqnetwork.voly.Request;
import com.sqnetwork.voly.RequestInterceptor;
import com.sqnetwork.voly.Response;
import com.sqnetwork.voly.VolleyError;
import com.sqnetwork.voly.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestBuilder {

    public interface HeadersTransformer {
        Map<String, String> transform(Map<String, String> headers);
    }

    public interface ParamsTransformer {
        Map<String, Object> transform(Map<String, Object> params);
    }

    public static final int BODY_FORM = 1;
    public static final int BODY_JSON = 2;

    private final List<HeadersTransformer> mHeadersTransformers = new ArrayList<>();
    private final List<ParamsTransformer> mParamsTransformers = new ArrayList<>();
    private final List<RequestInterceptor> mInterceptors = new ArrayList<>();
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final Map<String, Object> mParams = new LinkedHashMap<>();
    private final Map<Class<?>, Object> mTags = new LinkedHashMap<>();
    private int mMethod = Request.Method.GET;
    private String mUrl;
    private int mBodyType = BODY_FORM;
    private SqRequestCallback<?> mCallback;

    public RequestBuilder addHeadersTransformer(HeadersTransformer transformer) {
        mHeadersTransformers.add(transformer);
        return this;
    }

    public RequestBuilder addParamsTransformer(ParamsTransformer transformer) {
        mParamsTransformers.add(transformer);
        return this;
    }

    public RequestBuilder addInterceptor(RequestInterceptor interceptor) {
        mInterceptors.add(interceptor);
        return this;
    }

    public RequestBuilder post(String url) {
        mMethod = Request.Method.POST;
        mUrl = url;
        return this;
    }

    public RequestBuilder bodyType(int bodyType) {
        mBodyType = bodyType;
        return this;
    }

    public <X> RequestBuilder tag(Class<X> type, X tag) {
        mTags.put(type, tag);
        return this;
    }

    public RequestBuilder addParam(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public RequestBuilder addParam(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public RequestBuilder addHeader(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    public RequestBuilder callback(SqRequestCallback<?> callback) {
        mCallback = callback;
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Request<?> build() {
        Map<String, String> headers = new LinkedHashMap<>(mHeaders);
        for (HeadersTransformer transformer : mHeadersTransformers) {
            Map<String, String> result = transformer.transform(headers);
            headers = result == null ? new LinkedHashMap<>() : result;
        }
        Map<String, Object> params = new LinkedHashMap<>(mParams);
        for (ParamsTransformer transformer : mParamsTransformers) {
            Map<String, Object> result = transformer.transform(params);
            params = result == null ? new LinkedHashMap<>() : result;
        }
        BuiltRequest request = new BuiltRequest(mMethod, mUrl, mCallback, headers, body(params), contentType());
        for (Map.Entry<Class<?>, Object> tag : mTags.entrySet()) {
            request.setTag((Class) tag.getKey(), tag.getValue());
        }
        for (RequestInterceptor interceptor : mInterceptors) {
            request.addInterceptor(interceptor);
        }
        return request;
    }

    private String contentType() {
        return (mBodyType == BODY_JSON ? "application/json" : "application/x-www-form-urlencoded") + "; charset=UTF-8";
    }

    private byte[] body(Map<String, Object> params) {
        if (mBodyType == BODY_JSON) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                Object value = param.getValue();
                boolean plain = value == null || value instanceof Number || value instanceof Boolean
                        || value instanceof String || value instanceof JSONObject || value instanceof JSONArray;
                try {
                    json.put(param.getKey(), value == null ? JSONObject.NULL : plain ? value : String.valueOf(value));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return json.toString().getBytes(StandardCharsets.UTF_8);
        }
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The request build() makes: fixed headers and body, the answer read as text for the callback. */
    private static final class BuiltRequest extends Request<String> {

        private final SqRequestCallback<?> mCallback;
        private final Map<String, String> mHeaders;
        private final byte[] mBody;
        private final String mContentType;

        BuiltRequest(int method, String url, SqRequestCallback<?> callback, Map<String, String> headers,
                byte[] body, String contentType) {
            super(method, url, null);
            mCallback = callback;
            mHeaders = headers;
            mBody = body;
            mContentType = contentType;
        }

        @Override
        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        @Override
        public byte[] getBody() {
            return mBody;
        }

        @Override
        public String getBodyContentType() {
            return mContentType;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(NetworkResponse response, String result) {
            if (mCallback != null) {
                mCallback.handleResponse(result);
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            if (mCallback != null) {
                mCallback.handleError(error);
            }
        }
    }
}
