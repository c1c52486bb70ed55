/*
 * Started service that sends jackpot logs one task at a time on a single-thread executor.
 * onStartCommand starts a task if none is set, and otherwise adds a SendRequest marker to a queue.
 * Each task's completion callback removes one marker and starts another task, or stops the service
 * once the queue is empty. Both decisions lock the service instance, so a start and a completion
 * never interleave. For example, three starts during one send queue two markers, and three tasks
 * then run in turn before stopService.
 */
package com.navercorp.nng.android.sdk.statics.jackpot;

import app.jackpot.JackpotLogCollectSendTask;

import app.log.TagLogger;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JackpotLogCollectSendService extends Service {
    public static final TagLogger LOG = TagLogger.FACTORY.create("JackpotLogCollectSendService");
    public ExecutorService executor = null;
    /**
     * Holds only empty markers that count pending starts, not the log data itself.
     */
    public ConcurrentLinkedQueue<SendRequest> sendWaitQueue = new ConcurrentLinkedQueue<SendRequest>();
    public JackpotLogCollectSendTask sendTask = null;
    /**
     * JackpotLogCollectJobService uses the same callback type.
     */
    public SendCallback sendCallback = new SendCallback() {
        @Override
        public void onSendCompleted(final long id) {
            // 이벤트 출력
            LOG.debug("JackpotLog Send Completed. Task key=%s,SendWaitQueue Size=%s ", id, sendWaitQueue.size());
            // 보낼 데이터 없으면 서비스 종료.
            synchronized (JackpotLogCollectSendService.this) {
                // poll returns null only if another thread empties the queue after the isEmpty
                // check. Otherwise it removes the marker for the task about to start.
                if (sendWaitQueue.isEmpty() || sendWaitQueue.poll() == null) {
                    JackpotLogCollectSendService.stopService(JackpotLogCollectSendService.this);
                } else {
                    // 보낼 데이터가 있으면 다시 전송 처리.
                    startSendTask();
                }
            }

        }
    };

    // 서비스를 종료시키기 위한 메서드.
    public static void stopService(JackpotLogCollectSendService context) {
        LOG.debug("JackpotLog stop SendService.");
        // Clearing sendTask makes the next onStartCommand start a new task instead of queuing.
        context.sendTask = null;
        // startSendTask replaces a shut-down executor, so a later start still works.
        context.executor.shutdown();
        context.stopSelf();
    }


    /**
     * Only logs. The work happens in onStartCommand.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        LOG.debug("onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOG.debug("onStartCommand");
        // 신규 작업 등록. 기존 작업 진행하지 않을경우 - 신규전송 작업으로 간주, 아니면 대기 리스트에 추가.
        synchronized (this) {
            if (sendTask == null) {
                startSendTask();
            } else {
                sendWaitQueue.add(new SendRequest());
                LOG.debug("JackpotLog add SendWaitQueue. size=%s", sendWaitQueue.size());
            }
        }
        // The system does not recreate the service after killing it, so queued markers are lost.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service is used only through start commands.
        return null;
    }

    public final void startSendTask() {
        // 하나의 레코드 전송이 끝날때 마다 , 완료 콜백을 줌. 대기 전송 레코드가 없는때 service 종료.
        LOG.debug("JackpotLog start SendTask.");
        // The id is the current time in milliseconds, so two tasks started within the same
        // millisecond share an id.
        long taskId = System.currentTimeMillis();
        JackpotLogCollectSendTask jobTask = new JackpotLogCollectSendTask(getBaseContext(), taskId, sendCallback);
        // A new executor is created on first use and after stopService has shut the old one down.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(jobTask);
        // Both callers hold the service lock here, so the callback cannot see sendTask change
        // midway.
        sendTask = jobTask;
    }
    public class SendRequest {}

    public interface SendCallback {
        void onSendCompleted(long id);
    }
}
