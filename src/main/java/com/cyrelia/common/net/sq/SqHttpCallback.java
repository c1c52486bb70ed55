package com.cyrelia.common.net.sq;

import com.sdk.sq.net.SqRequestCallback;

/**
 * Callback of an SDK request: onSuccess with the reply's data as T, onSeverError with the
 * server's error code and message, onRequestError when the request or the checks of its reply
 * failed.
 */
public abstract class SqHttpCallback<T> extends SqRequestCallback<T> {

    public SqHttpCallback() {
        super();
    }

    public SqHttpCallback(Class<T> clz) {
        super(clz);
    }

    /**
     * A server's code and message as one line, for logs and reports.
     */
    public static String wrapStr(int code, String msg) {
        return "code=" + code + ", msg=" + msg;
    }
}
