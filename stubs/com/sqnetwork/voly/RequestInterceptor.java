// Stand-in for the maker's network module (com.sqnetwork.voly), written from its callers: a hook
// that the queue runs on the worker thread for each request that carries it, on an answer before
// it is delivered (it may replace the result, or throw to turn it into an error) and on an error.
package com.sqnetwork.voly;

public interface RequestInterceptor {

    Response<?> interceptResponse(Request<?> request, NetworkResponse rawResponse, Response<?> parsedResponse)
            throws VolleyError;

    void interceptError(Request<?> request, VolleyError error);
}
