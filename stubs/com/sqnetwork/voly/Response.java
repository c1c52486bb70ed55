// Stand-in for the maker's network module (com.sqnetwork.voly), written from its callers: a parsed
// result or an error, and the listeners a request delivers to. Unlike Google's Volley, a Listener
// takes two arguments: the raw answer and the parsed result.
package com.sqnetwork.voly;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(NetworkResponse response, T result);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
