/*
 * Runs a Runnable once after a delay, or repeatedly at a fixed interval, on a Handler bound to
 * either the main looper or a dedicated background HandlerThread. Tasks are shared by name through
 * a static map, so callers using the same name get the same instance and can stop each other's
 * polling. A repeating start wraps the runnable in RepeatRunnable, which reposts itself after each
 * run while mRunning stays true; stop clears the flag and removes the pending post. One-shot
 * starts bypass the flag and are not removed by stop.
 */
package com.cyrelia.common.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.sq.sdk.tool.util.SqLogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handler轮询任务
 */
public class SqHandlerTask implements Handler.Callback {

    private static final String TAG = "SqHandlerTask";
    private static final Map<String, SqHandlerTask> sTaskMap = new ConcurrentHashMap<>();

    private final Handler mHandler;
    private final String mName;
    private final AtomicBoolean mRunning = new AtomicBoolean();
    private Runnable mTarget;

    /**
     * 创建或获取同名轮询任务 [主线程执行]
     * @param name 轮询任务名
     * @return 轮询任务实例
     */
    public static SqHandlerTask createOrGet(String name) {
        return createOrGet(name, true);
    }

    /**
     * 创建或获取同名轮询任务
     * @param name 轮询任务名
     * @param isInMainThread 是否在主线程运行轮询
     * @return 轮询任务实例
     */
    public static SqHandlerTask createOrGet(String name, boolean isInMainThread) {
        // isInMainThread matters only when the name is new; an existing task keeps the looper it
        // was created with.
        SqHandlerTask task = sTaskMap.get(name);
        if (task == null) {
            task = new SqHandlerTask(name, isInMainThread);
            sTaskMap.put(name, task);
        }
        return task;
    }

    private SqHandlerTask(String name, boolean isInMainThread) {
        mName = name;
        if (isInMainThread) {
            mHandler = new Handler(Looper.getMainLooper(), this);
        } else {
            HandlerThread handlerThread = new HandlerThread("sq_handler_task_" + name, Process.THREAD_PRIORITY_BACKGROUND); //新建一个线程
            // getLooper waits for the thread to prepare its looper, so the thread must be started
            // first.
            handlerThread.start(); //启动线程
            mHandler = new Handler(handlerThread.getLooper(), this); //将handler的Looper指向新线程
        }
    }

    /**
     * 延时执行一次任务
     * @param delay 延时(ms)
     * @param runnable 任务
     */
    public void start(long delay, Runnable runnable) {
        start(delay, 0, runnable);
    }

    /**
     * 启动轮询任务
     * @param delay    初次延时(ms)
     * @param interval 轮询间隔(ms)
     * @param runnable 轮询任务
     */
    public void start(long delay, long interval, Runnable runnable) {
        if (runnable == null) {
            return;
        }

        // An interval of 0 or less means a single run: the runnable is posted directly, without
        // RepeatRunnable or the running flag.
        if (interval <= 0) {
            if (delay > 0) {
                mHandler.postDelayed(runnable, delay);
            } else {
                mHandler.post(runnable);
            }
            return;
        }

        //正在执行
        if (mRunning.get()) {
            SqLogUtil.w("SqHandlerTask任务[" + mName + "]已在运行, 忽略调用");
            return;
        }

        SqLogUtil.d("SqHandlerTask开始[" + mName + "]任务, delay=" + delay + ", interval=" + interval);

        mRunning.set(true);

        // Each repost follows the end of the previous run, so with delay 1000 and interval 5000 a
        // run taking 200 ms fires at about 1.0 s, 6.2 s and 11.4 s.
        mTarget = new RepeatRunnable(runnable, interval);
        if (delay > 0) {
            mHandler.postDelayed(mTarget, delay);
        } else {
            mHandler.post(mTarget);
        }
    }


    /**
     * 停止轮询
     */
    public void stop() {
        // Clearing the flag first also keeps a RepeatRunnable that is in the middle of a run from
        // reposting itself.
        mRunning.set(false);
        if (mTarget != null) {
            SqLogUtil.w("SqHandlerTask停止[" + mName + "]任务");
            mHandler.removeCallbacks(mTarget);
            mTarget = null;
        }
    }

    /**
     * Work arrives as posted Runnables, not messages; returning true marks any message as handled.
     */
    @Override
    public boolean handleMessage(Message message) {
        //do nothing
        return true;
    }

    /**
     * 轮询 Runnable
     */
    private class RepeatRunnable implements Runnable {
        private final Runnable mRunnable;
        private final long mInterval;
        /**
         * The run counter only feeds the log line.
         */
        private long mCount;

        private RepeatRunnable(Runnable runnable, long interval) {
            mRunnable = runnable;
            mInterval = interval;
        }

        @Override
        public void run() {
            // A post already queued when stop ran sees the flag false and exits without running.
            if (!mRunning.get()) {
                return;
            }

            SqLogUtil.d("SqHandlerTask第" + (++mCount) + "次执行[" + mName + "]任务, interval=" + mInterval);
            mRunnable.run();

            // Checked again after the run so that a stop called from inside the runnable prevents
            // the next repost.
            if (!mRunning.get()) {
                return;
            }

            //repeat
            mHandler.postDelayed(this, mInterval);
        }
    }
}
