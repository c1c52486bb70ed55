// Stand-in for the maker's tool module (com.sq.sdk.tool.util), written from its callers: work on a
// shared pool of background threads, and on the main Looper.
package com.sq.sdk.tool.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadHelper {

    private static final ThreadHelper sInstance = new ThreadHelper();

    private final ExecutorService mExecutor;
    private final ScheduledExecutorService mScheduler;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private ThreadHelper() {
        AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread thread = new Thread(r, "sq-thread-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        mExecutor = Executors.newCachedThreadPool(factory);
        mScheduler = Executors.newSingleThreadScheduledExecutor(factory);
    }

    public static ThreadHelper getInstance() {
        return sInstance;
    }

    public ExecutorService getExecutor() {
        return mExecutor;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public void postThread(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public void postThreadDelayed(Runnable runnable, long delayMillis) {
        mScheduler.schedule(() -> mExecutor.execute(runnable), delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public void postRunInUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mUiHandler.post(runnable);
        }
    }

    public void postUiThreadDelayed(Runnable runnable, long delayMillis) {
        mUiHandler.postDelayed(runnable, delayMillis);
    }
}
