/*
 * Turns errors into short text and codes for logs or callbacks. simpleErrorMsg falls back from the
 * message to the cause's message to the class name, errorMsg joins class name, message and HTTP
 * status, and httpStatus reads the status from the network response.
 */
package com.cyrelia.common.net.sq;

import android.text.TextUtils;

import com.sdk.sq.net.RequestErrorCode;
import com.sqnetwork.voly.VolleyError;

/**
 * VolleyError错误处理
 */
public class VolleyErrorUtil {

    /**
     * 返回异常的简单描述
     *
     * @param cause 异常
     * @return 错误信息
     */
    public static String simpleErrorMsg(Throwable cause) {
        if (cause == null) {
            return "";
        }
        String message = cause.getMessage();
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        // 获取原因
        if (cause.getCause() != null && !TextUtils.isEmpty(cause.getCause().getMessage())) {
            return cause.getCause().getMessage();
        }
        // 获取描述
        if (!TextUtils.isEmpty(cause.getClass().getSimpleName())) {
            return cause.getClass().getSimpleName();
        }
        return "";
    }

    /**
     * 返回网络回调的错误关键信息
     *
     * @param error VolleyError
     * @return 关键信息
     */
    public static String errorMsg(VolleyError error) {
        // A status of -1 from httpStatus is left out of the text, because errorMsg only appends
        // codes above 0.
        return errorMsg(httpStatus(error), error);
    }

    /**
     * 返回网络回调的错误关键信息
     *
     * @param code HTTP状态码
     * @param e    异常
     * @return 关键信息
     */
    public static String errorMsg(int code, Exception e) {
        if (e == null) {
            return "";
        }

        String message = e.getMessage();
        // E.g. a message "timeout" with code 500 gives "ClassName:timeout(500)"; no message with
        // code -1 falls through to toString.
        if (!TextUtils.isEmpty(message) && code > 0) {
            return e.getClass().getSimpleName() + ":" + e.getMessage() + "(" + code + ")";
        } else if (!TextUtils.isEmpty(message)) {
            return e.getClass().getSimpleName() + ":" + e.getMessage();
        } else if (code > 0) {
            return e.getClass().getSimpleName() + "(" + code + ")";
        }

        return e.toString();
    }

    /**
     * 从VolleyError获取Http的状态码
     *
     * @param error VolleyError
     * @return Http状态码, 无状态码时候返回-1
     */
    public static int httpStatus(VolleyError error) {
        // -1 also covers a null error.
        return error != null && error.networkResponse != null ? error.networkResponse.statusCode : -1;
    }

    /**
     * 从VolleyError获取描述错误的code（非Http标准码）
     *
     * @param error VolleyError
     * @return 错误码
     */
    public static int errorCode(VolleyError error) {
        return RequestErrorCode.of(error);
    }
}
