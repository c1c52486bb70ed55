/*
 * Adapts Bugless's HTTP client interface to the SDK's request queue. Each postString builds a POST
 * StringRequest with the given headers and a JSON body. It tags the request and enqueues it
 * through SqHttpUtil, then relays the response or error to the Bugless callback.
 */
package com.cyrelia.common.exception;

import com.sdk.sq.net.ReportStrategy;
import com.sqnetwork.voly.toolbox.StringRequest;
import com.sqwan.bugless.net.IHttpCallback;
import com.sqwan.bugless.net.IHttpClient;
import com.cyrelia.common.net.SqHttpUtil;

import java.util.Collections;
import java.util.Map;

class BuglessHttpClient implements IHttpClient {

    @Override
    public void postString(String url, String postData, Map<String, String> headers, IHttpCallback callBack) {
        // A null body returns without calling either callback.
        if (postData == null) return;

        // method 1 = POST
        final StringRequest jsonRequest = new StringRequest(1, url
                , (source, response) -> callBack.onSuccess(response)
                , error -> callBack.onFail(-1, error.getMessage())) {
            @Override
            public Map<String, String> getHeaders() {
                return headers == null ? Collections.emptyMap() : headers;
            }

            @Override
            public byte[] getBody() {
                // The body is encoded with the platform default charset.
                return postData.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }
        };
        jsonRequest.setTag(ReportStrategy.class, ReportStrategy.ONLY_EVENT);
        SqHttpUtil.getInstance().enqueue(jsonRequest);
    }
}
