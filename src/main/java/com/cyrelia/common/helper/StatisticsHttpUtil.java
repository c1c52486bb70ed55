/*
 * Keeps a deprecated worker whose constructor cancels all WorkManager work tagged batch_report and
 * whose doWork returns success without doing anything. workManagerSafe supplies the WorkManager,
 * initializing it on demand, or returns null if that fails.
 */
package com.cyrelia.common.helper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;

@Deprecated
class StatisticsHttpUtil {
    private static final String WORK_TAG = "batch_report";

    private static WorkManager workManagerSafe(@NonNull Context context){
        WorkManager instance;
        try {
            instance = WorkManager.getInstance(context);
        }catch (IllegalStateException ignored){
            try {
                // getInstance throws IllegalStateException when WorkManager is not yet
                // initialized, so a default configuration is set up and the lookup is tried again.
                WorkManager.initialize(context, new Configuration.Builder().build());
                instance = WorkManager.getInstance(context);
            } catch (Exception e) {
                BuglessAction.reportCatchException(e, BuglessActionType.DEV_CATCH);
                instance = null;
            }
        }
        return instance;
    }

    /**
     * 废弃
     */
    @Deprecated
    public static class BatchReportWorker extends Worker{

        public BatchReportWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
            WorkManager manager = workManagerSafe(context);
            // A null manager means initialization failed and was already reported, so cancellation
            // is skipped.
            if(manager == null){
                return;
            }
            manager.cancelAllWorkByTag(WORK_TAG);
        }

        @NonNull
        @Override
        public Result doWork() {
            return Result.success();
        }
    }
}
