/*
 * Sends a heartbeat packet on a repeating timer to keep the connection alive. start lazily creates
 * one background handler thread and posts the first run at once. Each run sends a heartbeat with a
 * 5-second reply timeout and then schedules the next run after the interval. stop sets a volatile
 * flag and clears pending runs; handleMessage checks the flag before and after sending, so a run
 * that was already in flight stops the loop.
 */
package com.sq.websocket.service.hb;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sq.websocket.service.WSLog;
import com.sq.websocket.service.WebSocketManagerEx;
import com.sq.websocket.service.entity.ProtocolEntity;
import com.sq.websocket.service.entity.body.BackBodyEntity;
import com.sq.websocket.service.entity.hb.HeartBeatUpEntity;

/**
 * 该类的说明：心跳任务就是每隔一段时间发送一个心跳消息包，保持长连接的存活
 */
public class HeartBeatTask implements Handler.Callback, WebSocketManagerEx.SendProtocolCallback {
    private static final String TAG = "HeartBeatTask";

    private static final int MSG_RUN = 1001;

    private final WebSocketManagerEx mWebSocketManager;
    private long mInterval = 15 * 1000L;

    /**
     * Created at most once and reused across later start calls.
     */
    private volatile Handler mHandler;
    private volatile boolean mStop = true;

    public HeartBeatTask(WebSocketManagerEx webSocket) {
        mWebSocketManager = webSocket;
    }

    /**
     * 设置心跳间隔时间（毫秒），小于5秒时使用默认的15秒
     *
     * @param interval 间隔时间
     */
    public void setInterval(long interval) {
        // For example, 3000 becomes 15000, while 5000 and above are kept as given.
        mInterval = interval < 5000 ? 15000 : interval;
    }

    /**
     * 异步启动定时任务
     */
    public void start() {
        if (mHandler == null) {
            // Double-checked locking on the class object, so two concurrent first calls still
            // create only one thread.
            synchronized (HeartBeatTask.class) {
                if (mHandler == null) {
                    HandlerThread thread = new HandlerThread("WS-HeartBeat");
                    thread.start();
                    mHandler = new Handler(thread.getLooper(), this);
                }
            }
        }

        // Clears any queued run so repeated start calls do not create parallel heartbeat loops.
        mHandler.removeMessages(MSG_RUN);
        WSLog.d(TAG, "心跳任务启动");
        mStop = false;
        mHandler.sendEmptyMessage(MSG_RUN);
    }

    /**
     * 停止定时任务
     */
    public void stop() {
        // A repeated stop is a no-op.
        if (mStop) {
            return;
        }

        WSLog.w(TAG, "心跳任务停止");
        mStop = true;

        if (mHandler != null) {
            mHandler.removeMessages(MSG_RUN);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Drops runs that were already queued when stop was called.
        if (mStop) {
            return true;
        }

        if (msg.what == MSG_RUN) {
            // 发送心跳包
            HeartBeatUpEntity heartBeat = new HeartBeatUpEntity();
            WSLog.v(TAG, "发送心跳包(" + (int) (mInterval / 1000) + "): " + heartBeat);
            mWebSocketManager.send(heartBeat, this, 5000);

            // Checked again because stop may be called while send runs; without this check, the
            // loop would reschedule itself once more.
            if (mStop) {
                return true;
            }

            // The next beat runs one interval after this one was handled, regardless of whether
            // the reply has arrived.
            mHandler.sendEmptyMessageDelayed(MSG_RUN, mInterval);
        }

        return true;
    }

    @Override
    public void onSuccess(ProtocolEntity up, BackBodyEntity backBody) {
        WSLog.i(TAG, "心跳正常: " + backBody);
    }

    @Override
    public void onFailed(ProtocolEntity up, Throwable e) {
        WSLog.e(TAG, "心跳异常: " + up, e);
    }
}
