// Stand-in for the maker's network module (com.sqnetwork.voly), written from its callers: the
// error a request ends with; networkResponse is set when the server answered.
package com.sqnetwork.voly;

public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
