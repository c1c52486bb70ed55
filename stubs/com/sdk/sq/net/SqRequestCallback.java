// Stand-in for the maker's network module (com.sdk.sq.net), written from its callers: the callback
// of a RequestBuilder request. The server answers with the envelope
//     {"code": 0, "msg": "...", "data": ...}
// code 0 is success: data is decoded to T and handed to onSuccess. Any other code goes to
// onSeverError(code, msg). An answer that is not such JSON, or whose data does not decode, and
// every transport or check failure, go to onRequestError(RequestErrorCode.of(error), message,
// error). T is the class given to the constructor, else the type argument of the subclass:
// JSONObject or JSONArray (empty when data is absent), String, Void (null), a JsonTransformer (made
// with its no-argument constructor, then given data), or any other type, read by Gson.
package com.sdk.sq.net;

import com.google.gson.Gson;
import com.sqnetwork.voly.ParseError;
import com.sqnetwork.voly.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class SqRequestCallback<T> {

    /** A result type that reads itself from the answer's data. */
    public interface JsonTransformer {
        void transform(JSONObject data);
    }

    public static final int CODE_SUCCESS = 0;

    private static final Gson GSON = new Gson();

    private final Type mType;

    public SqRequestCallback() {
        mType = resolveType();
    }

    public SqRequestCallback(Class<T> clz) {
        mType = clz;
    }

    public abstract void onSuccess(T data);

    public abstract void onSeverError(int code, String msg);

    public abstract void onRequestError(int code, String msg, VolleyError error);

    private Type resolveType() {
        for (Class<?> c = getClass(); c != null && c != SqRequestCallback.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
        }
        return JSONObject.class;
    }

    void handleResponse(String body) {
        T data;
        int code;
        String msg;
        try {
            JSONObject json = new JSONObject(body);
            code = json.getInt("code");
            msg = json.optString("msg");
            data = code == CODE_SUCCESS ? decode(json.opt("data")) : null;
        } catch (Exception e) {
            handleError(new ParseError(e));
            return;
        }
        if (code == CODE_SUCCESS) {
            onSuccess(data);
        } else {
            onSeverError(code, msg);
        }
    }

    void handleError(VolleyError error) {
        String msg = error.getMessage();
        if (msg == null || msg.isEmpty()) {
            msg = error.networkResponse != null ? "HTTP " + error.networkResponse.statusCode
                    : error.getClass().getSimpleName();
        }
        onRequestError(RequestErrorCode.of(error), msg, error);
    }

    @SuppressWarnings("unchecked")
    private T decode(Object data) throws Exception {
        if (data == JSONObject.NULL) {
            data = null;
        }
        Class<?> raw = mType instanceof Class ? (Class<?>) mType : (Class<?>) ((ParameterizedType) mType).getRawType();
        if (raw == Void.class) {
            return null;
        }
        if (raw == JSONObject.class) {
            return (T) (data == null ? new JSONObject() : cast(data, JSONObject.class));
        }
        if (raw == JSONArray.class) {
            return (T) (data == null ? new JSONArray() : cast(data, JSONArray.class));
        }
        if (raw == String.class) {
            return (T) (data == null ? "" : data.toString());
        }
        if (JsonTransformer.class.isAssignableFrom(raw)) {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            JsonTransformer bean = (JsonTransformer) constructor.newInstance();
            bean.transform(data == null ? new JSONObject() : cast(data, JSONObject.class));
            return (T) bean;
        }
        return GSON.fromJson(data == null ? "null" : data.toString(), mType);
    }

    private static <X> X cast(Object data, Class<X> type) throws JSONException {
        if (!type.isInstance(data)) {
            throw new JSONException("data is not a " + type.getSimpleName() + ": " + data);
        }
        return type.cast(data);
    }
}
