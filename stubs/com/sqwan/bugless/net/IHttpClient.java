// Stand-in for the maker's crash-report module (com.sqwan.bugless), written from its callers: the
// transport the app hands in for report uploads.
package com.sqwan.bugless.net;

import java.util.Map;

public interface IHttpClient {

    void postString(String url, String postData, Map<String, String> headers, IHttpCallback callBack);
}
