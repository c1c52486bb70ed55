package com.navercorp.nng.android.sdk.statics.jackpot;

import app.jackpot.JackpotLogCollectSendTask;

import app.log.TagLogger;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 잭팟 로그 전송 JobService.
 */

@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
public class JackpotLogCollectJobService extends JobService {
    /**
     * An entry carries no data; it only asks for one more send run after the current one.
     */
    public class PendingSend {}

    public TagLogger logger = TagLogger.FACTORY.create("JackpotLogCollectJobService");
    public ExecutorService executor = null;
    public ConcurrentLinkedQueue<PendingSend> sendWaitQueue = new ConcurrentLinkedQueue<PendingSend>();
    public JackpotLogCollectSendTask sendTask = null;
    public JobParameters jobParams = null;
    /**
     * Each completion consumes one queued request. poll() is also checked because the queue may be
     * drained between the isEmpty test and the poll.
     */
    public JackpotLogCollectSendService.SendCallback sendCallback = new JackpotLogCollectSendService.SendCallback() {
        @Override
        public void onSendCompleted(final long id) {
            // 이벤트 출력
            logger.debug("JackpotLog Send Completed. Task key=%s,SendWaitQueue Size=%s ", id, sendWaitQueue.size());
            // 보낼 데이터 없으면 job종료. 타 매시징큐 처럼 일정시간 polling 하지 않음.
            synchronized (JackpotLogCollectJobService.this) {
                if (sendWaitQueue.isEmpty() || sendWaitQueue.poll() == null) {
                    JackpotLogCollectJobService.finishJob(JackpotLogCollectJobService.this);
                } else {
                    // 보낼 데이터가 있으면 다시 전송 처리.
                    startSendTask();
                }
            }
        }
    };

    /**
     * While a send task is set, new job starts are only counted in the queue, so sends run one at
     * a time. The true return tells the system work is still going on until jobFinished is called.
     */
    @Override
    public boolean onStartJob(JobParameters jobParams) {
        synchronized (this) {
            this.jobParams = jobParams;
            // 신규 작업 등록. 기존 작업 진행하지 않을경우 - 신규전송 작업으로 간주, 아니면 대기 리스트에 추가.
            if (sendTask == null) {
                startSendTask();
            } else {
                sendWaitQueue.add(new PendingSend());
                logger.debug("JackpotLog add SendWaitQueue. size=%s", sendWaitQueue.size());
            }
        }
        return true;
    }

    // JobService를 종료시키기 위한 메서드.
    public static void finishJob(JackpotLogCollectJobService jacpotSrv) {
        jacpotSrv.logger.debug("JackpotLog stop SendService.");
        jacpotSrv.sendTask = null;
        jacpotSrv.executor.shutdown();
        jacpotSrv.jobFinished(jacpotSrv.jobParams, false);
    }

    /**
     * Returning false means the system does not reschedule the job.
     */
    @Override
    public boolean onStopJob(JobParameters jobParams) {
        logger.debug("JackpotLog stop by system.");
        sendTask = null;
        if (executor != null) {
            executor.shutdown();
        }
        // 재시도 설정에 따라 retry여부 선택 true = retry
        return false;
    }

    /**
     * The task id is the current time in milliseconds, so two tasks started in the same
     * millisecond share an id. A shut-down executor is replaced, so a send can start again after
     * finishJob.
     */
    public final void startSendTask() {
        // 하나의 레코드 전송이 끝날때 마다 , 완료 콜백을 줌. 대기 전송 레코드가 없는때 job종료.
        logger.debug("JackpotLog start SendTask.");
        long taskId = System.currentTimeMillis();
        JackpotLogCollectSendTask jobTask = new JackpotLogCollectSendTask(getBaseContext(), taskId, sendCallback);
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(jobTask);
        sendTask = jobTask;
    }
}
