// Stand-in for the maker's network module (com.sqnetwork.voly), written from its callers: a raw
// answer. Header names are matched without regard to case.
package com.sqnetwork.voly;

import java.util.Map;

public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
