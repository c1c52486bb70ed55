// Stand-in for the maker's network module (com.sqnetwork.voly), written from its callers: an answer
// that could not be read as the request expects.
package com.sqnetwork.voly;

public class ParseError extends VolleyError {

    public ParseError() {
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
