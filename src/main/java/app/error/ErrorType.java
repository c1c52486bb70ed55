/*
 * Error kinds, each with a numeric code; COMMON_ERROR carries 90000.
 */
package app.error;

public enum ErrorType {

    COMMON_ERROR(90000);

    public final int code;

    ErrorType(int code) {
        this.code = code;
    }
}
