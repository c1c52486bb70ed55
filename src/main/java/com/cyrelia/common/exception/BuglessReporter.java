/*
 * Exposes Bugless through IExceptionReporter. reportException passes msg as the title and data as
 * the business message to BuglessAction, keeping the numeric code. init and setUserConsent do
 * nothing, so setup must go through BuglessAction.init.
 */
package com.cyrelia.common.exception;

import android.content.Context;

import com.sq.tools.report.exception.IExceptionReporter;

import java.util.Map;

public class BuglessReporter implements IExceptionReporter {

    @Override
    public void reportException(Throwable throwable, int code, String msg, String data) {
        BuglessAction.reportCatchException(throwable, msg, data, code);
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void setUserConsent(Map<String, Boolean> userConsent) {

    }
}
