// Stand-in for the maker's report module (com.sq.tools.report), written from its callers: a
// reporter of caught exceptions with a code, a title and business data.
package com.sq.tools.report.exception;

import android.content.Context;

import java.util.Map;

public interface IExceptionReporter {

    void init(Context context);

    void reportException(Throwable throwable, int code, String msg, String data);

    void setUserConsent(Map<String, Boolean> consent);
}
