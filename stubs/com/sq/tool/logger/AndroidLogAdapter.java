// Stand-in for the maker's logger module (com.sq.tool.logger), written from its callers: an
// adapter that prints through android.util.Log under one tag.
package com.sq.tool.logger;

import android.util.Log;

public class AndroidLogAdapter {

    private final String mTag;

    public AndroidLogAdapter(String tag) {
        mTag = tag;
    }

    /** Whether a line of this priority, with this line tag (null for the adapter's), is printed. */
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    /** Prints a line; tag is the caller's own tag, or null for the adapter's tag. */
    public void log(int priority, String tag, String message, Throwable t) {
        if (!isLoggable(priority, tag)) {
            return;
        }
        String text = message == null ? "" : message;
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag == null ? mTag : tag, text);
    }
}
