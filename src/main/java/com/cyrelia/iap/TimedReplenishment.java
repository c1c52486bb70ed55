/*
 * Runs a repeating order re-check on the main looper. Each check asks the pay manager for orders
 * to replenish, and the outcome sets the next delay: 5 minutes after a replenishment, 30 when
 * nothing was pending, and a growing delay after repeated failures. scheduleNextTask keeps at most
 * one pending message, so a new schedule replaces the old one.
 */
package com.cyrelia.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.iap.base.IPayWay;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 定时补单模式
 */
public class TimedReplenishment {

    private static final String TAG = "【IAP Replenishment】";
    private static final int MSG_REPLENISHMENT = 370021;

    /**
     * Holds the last scheduled interval in minutes; the failure branch grows the delay from it.
     */
    private static int sIntervalMin = 5;
    private static final AtomicInteger FAIL_COUNT = new AtomicInteger();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == MSG_REPLENISHMENT) {
            check();
        }
        return true;
    });

    /**
     * 启动定时补单任务
     */
    public static void startPeriodicWork() {
        SqLogUtil.i(TAG + "启动定时任务");

        scheduleNextTask(5);
    }

    /**
     * 直接进行一次补单查询
     */
    private static void check() {
        SqLogUtil.d(TAG + "定时补单");

        // 未登录时不进行补单
        if (!UserInfoManager.getInstance().isLogin()) {
            SqLogUtil.w(TAG + "未登录, 不进行补单");
            // No next check is scheduled on this path, so checks stop until startPeriodicWork is
            // called again.
            return;
        }

        Context context = SQContextWrapper.getApplicationContext();
        SqSdkPayManager.getInstance().checkOrder(context, new IPayWay.CheckOrderCallback() {
            @Override
            public void onSuccess(IapContext iapContext) {
                SqLogUtil.d(TAG + "执行补单成功, 还原时间间隔为5分钟");

                FAIL_COUNT.set(0);
                scheduleNextTask(5);
            }

            @Override
            public void onEmpty(IapContext iapContext) {
                SqLogUtil.d(TAG + "无需补单, 还原时间间隔为30分钟");

                FAIL_COUNT.set(0);
                scheduleNextTask(30);
            }

            @Override
            public void onFailed(IapContext iapContext, SqPayError error) {
                SqLogUtil.d(TAG + "执行补单失败: " + error + ", count=" + FAIL_COUNT.get());

                // 失败后有限次数多次尝试
                if (FAIL_COUNT.incrementAndGet() < 5) {
                    scheduleNextTask(5);
                } else {
                    scheduleNextTask(sIntervalMin + 5);
                }
            }
        });
    }

    /**
     * 安排下一次定时任务
     *
     * @param minutes 时间, 分钟; 最少5分钟, 最多30分钟;
     */
    private static void scheduleNextTask(int minutes) {
        // The value is clamped to 5..30, so 35 becomes 30 and 0 becomes 5.
        sIntervalMin = Math.min(30, Math.max(5, minutes));
        // Removing the pending message first prevents a second chain when startPeriodicWork runs
        // while a check is already queued.
        HANDLER.removeMessages(MSG_REPLENISHMENT);
        HANDLER.sendEmptyMessageDelayed(MSG_REPLENISHMENT,
                TimeUnit.MINUTES.toMillis(sIntervalMin));
    }
}
