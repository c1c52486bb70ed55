// Stand-in for the maker's crash-report module (com.sqwan.bugless), written from its callers: the
// outcome of one report upload.
package com.sqwan.bugless.net;

public interface IHttpCallback {

    void onSuccess(String response);

    void onFail(int code, String msg);
}
