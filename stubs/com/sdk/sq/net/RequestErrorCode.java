// Stand-in for the maker's network module (com.sdk.sq.net), written from its callers: an error code
// (not an HTTP status) that names the kind of failure a request ended with.
package com.sdk.sq.net;

import com.sqnetwork.voly.ClientError;
import com.sqnetwork.voly.ParseError;
import com.sqnetwork.voly.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

public final class RequestErrorCode {

    public static final int UNKNOWN = 1000;
    public static final int NO_CONNECTION = 1001;
    public static final int TIMEOUT = 1002;
    public static final int SSL = 1003;
    /** The server answered with a 4xx status. */
    public static final int CLIENT = 1004;
    /** The server answered with another non-2xx status. */
    public static final int SERVER = 1005;
    public static final int PARSE = 1006;
    public static final int VERIFY = 1007;

    private RequestErrorCode() {
    }

    public static int of(VolleyError error) {
        if (error instanceof SqVerifyError) {
            return VERIFY;
        }
        if (error instanceof ParseError) {
            return PARSE;
        }
        if (error instanceof ClientError) {
            return CLIENT;
        }
        if (error != null && error.networkResponse != null) {
            return SERVER;
        }
        Throwable cause = error == null ? null : error.getCause();
        if (cause instanceof SocketTimeoutException) {
            return TIMEOUT;
        }
        if (cause instanceof SSLException) {
            return SSL;
        }
        if (cause instanceof IOException) {
            return NO_CONNECTION;
        }
        return UNKNOWN;
    }
}
