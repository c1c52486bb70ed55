/*
 * Defines login-specific errors on top of SqError. Each code combines a module (internal, HTTP or
 * third party) with a number inside it. Static factories wrap generic server and request errors as
 * login errors.
 */
package com.cyrelia.login;

import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.base.SqError;
import com.cyrelia.common.constants.SqErrorCode;

public class SqLoginError extends SqError {

    //====== for login ======
    public static final int MODULE_INTERNAL = 1;
    public static final int MODULE_HTTP = 2;
    public static final int MODULE_THIRD = 3;

    public static final int CANCEL = code(MODULE_INTERNAL, 1);
    public static final int UNSUPPORTED = code(MODULE_INTERNAL, 2);
    public static final int ERROR_UNAME_PWD = code(MODULE_INTERNAL, 3);
    public static final int NOT_LOGIN = code(MODULE_INTERNAL, 4);
    public static final int ERROR_AUTH_WEB_LOAD = code(MODULE_INTERNAL, 5);
    public static final int ERROR_AUTH_OTHER = code(MODULE_INTERNAL, 6);
    public static final int ERROR_OTHER = code(MODULE_INTERNAL, 99);

    public static final int ACCOUNT_BANNED = code(MODULE_HTTP, 1);
    public static final int API_REQ_ERROR = code(MODULE_HTTP, 2);
    public static final int API_RESP_ERROR = code(MODULE_HTTP, 3);


    public static final int ERROR_THIRD = code(MODULE_THIRD, 1);
    public static final int ERROR_THIRD_TOKEN = code(MODULE_THIRD, 2);
    public static final int ERROR_PGS_UNBIND = code(MODULE_THIRD, 3);


    public SqLoginError(int code, String msg) {
        super(code, msg);
    }

    public SqLoginError(int code, String msg, int originCode, String originMsg) {
        super(code, msg, originCode, originMsg);
    }

    public SqLoginError(SqError error) {
        super(error);
    }

    public static SqLoginError notSupport(LoginType type) {
        // The message embeds the type's toString text.
        return new SqLoginError(UNSUPPORTED, "Not support " + type);
    }

    public static SqLoginError httpRespError(int httpCode, int code, String msg) {
        // Copies a generic server error into a login error so callers get one error type.
        SqLoginError error = new SqLoginError(SqError.serverError(httpCode, code, msg));
        return error;
    }

    public static SqLoginError httpReqError(int httpCode, VolleyError vErr) {
        SqLoginError error = new SqLoginError(SqError.httpError(httpCode, vErr));
        return error;
    }

    /**
     * The module and number are folded into one value and passed with 1 to SqErrorCode.code; e.g.
     * ACCOUNT_BANNED is module 2, number 1, giving 201. Numbers inside a module must stay below
     * 100 or they run into the next module; ERROR_OTHER uses 99, the highest.
     */
    private static int code(int module, int code) {
        return SqErrorCode.code(1, module * 100 + code);
    }
}
