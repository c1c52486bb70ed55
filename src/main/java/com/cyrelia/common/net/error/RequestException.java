/*
 * Checked exception for request failures, carrying an optional message.
 */
package com.cyrelia.common.net.error;

/**
 * 请求异常
 */
public class RequestException extends Exception {
    public RequestException() {
        super();
    }

    public RequestException(String message) {
        super(message);
    }
}
