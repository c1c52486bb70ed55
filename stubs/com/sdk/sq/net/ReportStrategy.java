// Stand-in for the maker's network module (com.sdk.sq.net), written from its callers: a request
// tag naming how the request's own failures may be reported. ONLY_EVENT marks the crash reporter's
// own requests, whose failures must not be reported as exceptions again. The stand-in reports no
// request failures itself, so it only carries the tag.
package com.sdk.sq.net;

public enum ReportStrategy {
    ONLY_EVENT
}
