/*
 * Defines the pay error codes in three groups, SDK, HTTP and third-party store, and adds
 * constructors that pass straight to SqError. There are also factories that wrap the errors built
 * by SqError.serverError and SqError.httpError, so network failures come back typed as SqPayError.
 */
package com.cyrelia.iap;

import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.base.SqError;
import com.cyrelia.common.constants.SqErrorCode;

/**
 * Pay codes are built as module * 100 + code, then passed through SqErrorCode.code with first
 * argument 3.
 */
public class SqPayError extends SqError {

    /**
     * The module number supplies the hundreds part of a pay code. Codes within a module must stay
     * below 100, or they would overlap the next module's range.
     */
    public static final int MODULE_SDK = 1;
    public static final int MODULE_HTTP = 2;
    public static final int MODULE_THIRD = 3;

    public static final int ERROR_SDK_PRICE = code(MODULE_SDK, 1);
    public static final int ERROR_SDK_CONFIG_AGE = code(MODULE_SDK, 2);
    public static final int ERROR_SDK_RECHARGE_TIP = code(MODULE_SDK, 3);
    public static final int ERROR_SDK_CONSUME_SUCCESS_AT_PAY = code(MODULE_SDK, 4);
    public static final int ERROR_SDK_UNSUPPORTED = code(MODULE_SDK, 5);
    public static final int ERROR_SDK_VERIFY_URL = code(MODULE_SDK, 6);
    public static final int ERROR_SDK_INVALID_PAY_URL = code(MODULE_SDK, 7);
    public static final int ERROR_SDK_INLINE = code(MODULE_SDK, 8);
    public static final int ERROR_SDK_INVALID_PAY_TYPE = code(MODULE_SDK, 9);
    public static final int ERROR_SDK_USER_ERROR = code(MODULE_SDK, 10);

    /**
     * For example, ERROR_HTTP_CREATE_ORDER is code(2, 1), so SqErrorCode.code receives 3 and 201.
     */
    public static final int ERROR_HTTP_CREATE_ORDER = code(MODULE_HTTP, 1);
    public static final int ERROR_HTTP_CONFIRM_ORDER = code(MODULE_HTTP, 2);
    public static final int ERROR_HTTP_VERIFY = code(MODULE_HTTP, 3);
    public static final int ERROR_HTTP_FIND_ORDER = code(MODULE_HTTP, 4);
    public static final int ERROR_HTTP_GPP_ORDER = code(MODULE_HTTP, 5);

    /**
     * ERROR_THIRD_CONSUME is code(3, 5), which hands 305 to SqErrorCode.code.
     */
    public static final int ERROR_THIRD_INIT = code(MODULE_THIRD, 1);
    public static final int ERROR_THIRD_QUERY_DETAIL = code(MODULE_THIRD, 2);
    public static final int ERROR_THIRD_QUERY_PURCHASE = code(MODULE_THIRD, 3);
    public static final int ERROR_THIRD_PURCHASE = code(MODULE_THIRD, 4);
    public static final int ERROR_THIRD_CONSUME = code(MODULE_THIRD, 5);

    public SqPayError(int code, String msg) {
        super(code, msg);
    }

    public SqPayError(int code, String msg, int originCode, String originMsg) {
        super(code, msg, originCode, originMsg);
    }

    public SqPayError(SqError error) {
        super(error);
    }

    /**
     * errCode is one of the pay codes above. code and msg are passed along with it to
     * SqError.serverError, and the result is re-wrapped by the SqError-taking constructor.
     */
    public static SqPayError httpRespError(int errCode, int code, String msg) {
        return new SqPayError(SqError.serverError(errCode, code, msg));
    }

    /**
     * Same wrapping as httpRespError, but the SqError comes from SqError.httpError and the
     * VolleyError.
     */
    public static SqPayError httpReqError(int errCode, VolleyError volleyError) {
        return new SqPayError(SqError.httpError(errCode, volleyError));
    }

    /**
     * The helper only combines numbers. MODULE_* are compile-time constants, so the static fields
     * above can call it during class initialisation.
     */
    private static int code(int module, int code) {
        return SqErrorCode.code(3, module * 100 + code);
    }
}
