// Stand-in for the maker's diagnostic-assistant module (com.sq.diagnostic.assistant), written from
// its callers: a SQLog adapter that appends every SDK log line to the day's file in the log
// directory (yyyy-MM-dd.log), on its own thread, so that the assistant can upload it.
package com.sq.diagnostic.assistant.other;

import android.util.Log;

import com.sq.tool.logger.AndroidLogAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiskLogAdapter extends AndroidLogAdapter {

    private static final String LEVELS = "??VDIWEA";

    private final File mDir;
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "sq-diagnostic-log");
        thread.setDaemon(true);
        return thread;
    });

    public DiskLogAdapter(File dir) {
        super("sq_sdk");
        mDir = dir;
    }

    public static String fileName(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) + ".log";
    }

    @Override
    public void log(int priority, String tag, String message, Throwable t) {
        Date now = new Date();
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + ' '
                + LEVELS.charAt(Math.max(0, Math.min(priority, 7))) + '/' + (tag == null ? "sq_sdk" : tag) + ": "
                + message + (t == null ? "" : '\n' + Log.getStackTraceString(t)) + '\n';
        mWriter.execute(() -> {
            mDir.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(mDir, fileName(now)), true)) {
                out.write(line.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.w("DiskLogAdapter", "log line not written", e);
            }
        });
    }
}
