/*
 * Dispatches Jackpot log delivery in two ways. sendLogs hands each log map to a single-thread
 * executor as a direct send task, and scheduleJob starts a collect-and-send service only after
 * repeated calls. The executor, jobId and failureCount are static, so every caller in the process
 * shares them.
 */
package app.jackpot;

import app.context.AppGlobals;
import app.log.TagLogger;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.navercorp.nng.android.sdk.statics.jackpot.JackpotLogCollectJobService;
import com.navercorp.nng.android.sdk.statics.jackpot.JackpotLogCollectSendService;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JackpotLogSendManager {
    public static final TagLogger logger = TagLogger.FACTORY.create("JackpotLogSendManager");
    public static int jobId = 2001;
    public static ExecutorService executor = null;
    /**
     * Counts scheduleJob calls that did not launch anything. It goes back to zero when a launch is
     * attempted.
     */
    public static long failureCount = 0;

    public static void scheduleJob() {
        // A launch happens only when the count is above 5. Starting from zero, six calls raise it
        // to 6, and the seventh call resets it and launches.
        if (failureCount > 5) {
            failureCount = 0;
            final Context context = AppGlobals.context;
            if (context != null) {
                try {
                    // On API 26 and above, a JobScheduler job under jobId runs the collect service
                    // once any network is available. Older releases start the send service
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        JobInfo info = new JobInfo.Builder(jobId, new ComponentName(context, JackpotLogCollectJobService.class))
                                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
                        jobScheduler.schedule(info);
                    } else {
                        Intent intent = new Intent(context, JackpotLogCollectSendService.class);
                        context.startService(intent);
                    }
                } catch (Throwable e) {
                    logger.error(e);
                }
            }
        } else {
            failureCount++;
        }
    }

    public static void sendLogs(Map<String, Object> logData) {
        // Creates the executor on first use, and again after it has been shut down or terminated.
        // Tasks then run one at a time in submission order.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }

        JackpotLogDirectSendTask jackpotLogDirectSendTask = new JackpotLogDirectSendTask(logData);
        executor.submit(jackpotLogDirectSendTask);
    }
}
