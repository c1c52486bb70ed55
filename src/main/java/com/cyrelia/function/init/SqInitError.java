/*
 * Defines init-stage error codes grouped by module and builds SqInitError values, including
 * wrappers around SqError's server, request and parse errors.
 */
package com.cyrelia.function.init;

import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.base.SqError;
import com.cyrelia.common.constants.SqErrorCode;

public class SqInitError extends SqError {

    public static final int MODULE_INTERNAL = 1;
    public static final int MODULE_HTTP = 2;
    public static final int MODULE_THIRD = 3;

    /**
     * Packs module and code as module * 100 + code before passing it to SqErrorCode.code with 0;
     * for example MODULE_HTTP and 10 give 210, so a code above 99 would spill into the next
     * module.
     */
    private static int code(int module, int code) {
        return SqErrorCode.code(0, module * 100 + code);
    }

    public static final int ERROR_SDK_FIRST_AGREEMENT = code(MODULE_INTERNAL, 10);
    public static final int ERROR_SDK_RESIGN_PRIVACY = code(MODULE_INTERNAL, 11);

    public static final int ERROR_HTTP_M = code(MODULE_HTTP, 10);
    public static final int ERROR_HTTP_S = code(MODULE_HTTP, 11);

    public static final int ERROR_THIRD_INIT = code(MODULE_THIRD, 10);

    public SqInitError(int code, String message) {
        super(code, message);
    }

    public SqInitError(int code, String message, int subCode, String subMsg) {
        super(code, message, subCode, subMsg);
    }

    public SqInitError(SqError error) {
        super(error);
    }

    /**
     * Each factory builds the matching SqError and copies it into an SqInitError through the
     * SqError constructor.
     */
    public static SqInitError httpRespError(int errCode, int code, String message) {
        return new SqInitError(SqError.serverError(errCode, code, message));
    }

    public static SqInitError httpReqError(int errCode, VolleyError volleyError) {
        return new SqInitError(SqError.httpError(errCode, volleyError));
    }

    public static SqInitError httpParseError(int errCode, Exception error) {
        return new SqInitError(SqError.parseError(errCode, error));
    }

}
