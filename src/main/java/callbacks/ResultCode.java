/*
 * Result codes with numeric values; SUCCESS_PRELOAD 2001 and NETWORK_DISCONNECTED 99999 lie
 * outside HTTP status codes.
 */
package callbacks;

public enum ResultCode {

    SUCCESS(200),

    SUCCESS_PRELOAD(2001),

    ERROR_SERVER(400),

    ERROR_SERVER_NOT_EXIST(404),

    NETWORK_DISCONNECTED(99999);

    public final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
