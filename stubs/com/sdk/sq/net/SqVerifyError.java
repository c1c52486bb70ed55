// Stand-in for the maker's network module (com.sdk.sq.net), written from its callers: an answer
// that failed the app's own checks (request id, signature).
package com.sdk.sq.net;

import com.sqnetwork.voly.VolleyError;

public class SqVerifyError extends VolleyError {

    public SqVerifyError(String message) {
        super(message);
    }
}
