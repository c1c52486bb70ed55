/*
 * Volley interceptor that watches failed requests for HTTP 401. On a 401 it broadcasts an intent
 * within the app's own package so that a receiver can silently log in again; successful responses
 * pass through untouched.
 */
package com.cyrelia.common.net.sq;

import android.content.Intent;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.NetworkResponse;
import com.sqnetwork.voly.Request;
import com.sqnetwork.voly.RequestInterceptor;
import com.sqnetwork.voly.Response;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.util.SQContextWrapper;

/**
 * 请求错误拦截器，处理token失效(401)的错误
 */
public class TokenInvalidRequestInterceptor implements RequestInterceptor {

    //token无效的错误码
    public static final int TOKEN_INVALID_CODE = 401;

    @Override
    public Response<?> interceptResponse(Request<?> request, NetworkResponse rawResponse, Response<?> parsedResponse) {
        return parsedResponse;
    }

    @Override
    public void interceptError(Request<?> request, VolleyError error) {
        // Errors with no network response give -1 and are ignored.
        int statusCode = getStatusCode(error);
        if (statusCode == TOKEN_INVALID_CODE) {
            SqLogUtil.e("\u3010Http\u3011token过期，要刷新token了，静默重新登录");
            //发广播去静默重新登录
            Intent intent = new Intent();
            intent.setAction(SY_ERROR_CODE_ACTION);
            // setPackage limits delivery to receivers in this application.
            intent.setPackage(SQContextWrapper.getApplicationContext().getPackageName());
            // Receivers read the status code from this extra; here it is always 401.
            intent.putExtra(SY_ERROR_CODE_EXTRA, statusCode);
            SQContextWrapper.getApplicationContext().sendBroadcast(intent);
        }
    }

    private int getStatusCode(VolleyError error) {
        int code = -1;
        if (error != null && error.networkResponse != null) {
            code = error.networkResponse.statusCode;
        }
        return code;
    }

    /**
     * Action and extra names that a receiver must match to pick up the broadcast.
     */
    public static final String SY_ERROR_CODE_ACTION = "sy_error_code_action";
    public static final String SY_ERROR_CODE_EXTRA = "sy_error_code_extra";

}
