// Stand-in for the maker's network module (com.sqnetwork.voly), written from its callers: reads
// the charset from an answer's Content-Type header.
package com.sqnetwork.voly.toolbox;

import java.util.Map;

public final class HttpHeaderParser {

    private HttpHeaderParser() {
    }

    /** The charset parameter of Content-Type, or defaultCharset when there is none. */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        return defaultCharset;
    }
}
