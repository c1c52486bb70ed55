// Stand-in for the maker's diagnostic-assistant module (com.sq.diagnostic.assistant), written from
// its callers: where the assistant keeps the SDK's log files (one per day, for upload), and whether
// it prints its own lines to logcat.
package com.sq.diagnostic.assistant.other;

import android.content.Context;

import java.io.File;

public class LogConfig {

    public boolean logPrintEnable;
    public final File logDir;

    public LogConfig(Context context) {
        logDir = new File(context.getFilesDir(), "sq_diagnostic_logs");
    }
}
