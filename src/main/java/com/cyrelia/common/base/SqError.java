package com.cyrelia.common.base;

import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.net.sq.VolleyErrorUtil;

/**
 * An SDK error: the SDK's own code and message, and the code and message of its origin (the
 * server, the network or a third party).
 */
public class SqError {

    public final int code;
    public final String msg;
    public final int originCode;
    public final String originMsg;

    /**
     * An error of the SDK's own, with no origin code.
     */
    public SqError(int code, String msg) {
        this(code, msg, 0, msg);
    }

    public SqError(int code, String msg, int originCode, String originMsg) {
        this.code = code;
        this.msg = msg;
        this.originCode = originCode;
        this.originMsg = originMsg;
    }

    public SqError(SqError error) {
        this(error.code, error.msg, error.originCode, error.originMsg);
    }

    /**
     * The server answered with an error: its code and message become the origin.
     */
    public static SqError serverError(int code, int serverCode, String serverMsg) {
        return new SqError(code, serverMsg, serverCode, serverMsg);
    }

    /**
     * The request failed: the origin is the request error's code and description.
     */
    public static SqError httpError(int code, VolleyError error) {
        String message = VolleyErrorUtil.errorMsg(error);
        return new SqError(code, message, VolleyErrorUtil.errorCode(error), message);
    }

    public static SqError parseError(int code, Exception e) {
        String message = VolleyErrorUtil.simpleErrorMsg(e);
        return new SqError(code, message, -1, message);
    }

    @Override
    public String toString() {
        return "SqError{code=" + code + ", msg=" + msg + ", originCode=" + originCode
                + ", originMsg=" + originMsg + "}";
    }
}
