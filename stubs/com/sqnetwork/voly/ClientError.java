// Stand-in for the maker's network module (com.sqnetwork.voly), written from its callers: the
// server answered with a 4xx status.
package com.sqnetwork.voly;

public class ClientError extends VolleyError {

    public ClientError() {
    }

    public ClientError(NetworkResponse response) {
        super(response);
    }
}
