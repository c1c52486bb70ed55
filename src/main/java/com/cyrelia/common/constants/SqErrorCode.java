package com.cyrelia.common.constants;

/**
 * SDK error codes: each kind of error (0 init, 1 login, 2 share, ...) has its own range of 10000.
 */
public class SqErrorCode {

    public static int code(int type, int code) {
        return type * 10000 + code;
    }
}
