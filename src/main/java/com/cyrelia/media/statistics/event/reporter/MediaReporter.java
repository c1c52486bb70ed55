/*
 * Fans each media event out to every registered attribution reporter: AppsFlyer, Facebook and
 * Firebase when they can be constructed, plus any plugins. Events are held back until two gates
 * open: the event-config fetch started in init has called back, and setCustomId has run. Events
 * reported before then, or while earlier queued events are still draining, go into a queue. A
 * single background thread empties that queue in arrival order once reporting is allowed. Nothing
 * is reported when the shared multi-config disables it, and debuggable builds log and drop events
 * instead of sending them.
 */
package com.cyrelia.media.statistics.event.reporter;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.tool.logger.SQLog;
import com.sq.tools.report.media.IMediaReporter;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.media.statistics.event.reporter.config.EventConfigManager;
import com.cyrelia.media.statistics.sdk.appsflyer.AppsFlyer;
import com.cyrelia.media.statistics.sdk.facebook.Facebook;
import com.cyrelia.media.statistics.sdk.firebase.Firebase;
import com.cyrelia.plugin.PluginManager;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaReporter implements IMediaReporter {

    public static final String TAG = "【Advertising】";

    private static volatile MediaReporter sInstance;

    /**
     * Every active reporter in construction order, built in the constructor and only read
     * afterwards, so each call fans out in the same order.
     */
    private final List<IMediaReporter> mReporters;

    /**
     * The same AppsFlyer instance held in mReporters, kept separately for getUniqueId; it is null
     * when its construction threw.
     */
    private final IMediaReporter mAppsFlyer;

    /**
     * Set by the event-config fetch callback; it is one of the two conditions checkCanReport
     * needs.
     */
    private final AtomicBoolean mConfigDone = new AtomicBoolean();

    /**
     * Set after setCustomId has passed the id to every reporter, whether or not AppsFlyer is
     * present; it is the second condition.
     */
    private final AtomicBoolean mAppsFlyerDone = new AtomicBoolean();

    /**
     * Latches true once both gates are open and is never cleared, so direct reporting is allowed
     * from then on.
     */
    private final AtomicBoolean mCanReport = new AtomicBoolean();

    private final LinkedBlockingQueue<EventPack> mEventQueue = new LinkedBlockingQueue<>();

    /**
     * True while the drain thread runs; report queues new events during that time so they go out
     * after earlier queued events instead of overtaking them.
     */
    private final AtomicBoolean mReportingDelayEvent = new AtomicBoolean();

    private MediaReporter() {
        mReporters = new ArrayList<>();
        IMediaReporter af = null;
        // Each SDK is constructed in its own try, so a missing or failing SDK only drops that one
        // reporter; catching Throwable also covers class-loading errors.
        try {
            af = new AppsFlyer();
            mReporters.add(af);
        } catch (Throwable throwable) {
            SQLog.w(TAG + "不支持AF上报");

        }
        mAppsFlyer = af;
        try {
            mReporters.add(new Facebook());
        } catch (Throwable throwable) {
            SQLog.w(TAG + "不支持Facebook上报");
        }

        try {
            mReporters.add(new Firebase());
        } catch (Throwable throwable) {
            SQLog.w(TAG + "不支持Firebase上报");
        }
        // Plugin reporters are appended after the built-in ones.
        List<IMediaReporter> plugins = PluginManager.getInstance().getPlugins(IMediaReporter.class);
        mReporters.addAll(plugins);
    }

    public static MediaReporter getInstance() {
        if (sInstance == null) {
            synchronized (MediaReporter.class) {
                if (sInstance == null) {
                    sInstance = new MediaReporter();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void init(Context context) {
        SqLogUtil.d(TAG + "初始化, " + mReporters);
        for (IMediaReporter reporter : mReporters) {
            reporter.init(context);
        }
        // The callback ignores the fetched config; only the fact that the fetch finished opens
        // this gate.
        EventConfigManager.getInstance().fetchEventConfig(eventConfig -> {
            mConfigDone.set(true);
            checkCanReport();
        });
    }

    @Override
    public void report(String event, Map<String, String> params) {
        if (SqSdkCommonDataRam.getInstance().getMultiConfig().mediaReportEnable) {
            // Before both gates are open, or while queued events are still draining, the event is
            // queued instead of sent.
            if (mCanReport.get() && !mReportingDelayEvent.get()) {
                // Debuggable builds never report to media
                if ((SQContextWrapper.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    SqLogUtil.w(TAG + "debug版本, 不进行媒体上报: " + event + ", params=" + params);
                    return;
                }
                for (IMediaReporter reporter : mReporters) {
                    reporter.report(event, params);
                }
            } else {
                // Holds the same lock as startReportDelayEvent, so enqueueing and the decision
                // whether to start a drain thread do not interleave with another caller's.
                synchronized (this) {
                    SqLogUtil.w(TAG + "-->延迟上报" + event);
                    mEventQueue.add(new EventPack(event, params));
                    startReportDelayEvent();
                }
            }
        } else {
            SqLogUtil.w(TAG + "关闭上报, 不进行媒体上报: " + event + ", params=" + params);
        }
    }

    @Override
    public void setCustomId(Context context, String customId) {
        SqLogUtil.i(TAG + "设置custom id: " + customId);
        for (IMediaReporter reporter : mReporters) {
            reporter.setCustomId(context, customId);
        }

        // Reporting stays blocked until this method has been called at least once, even if no
        // reporter uses the id.
        mAppsFlyerDone.set(true);
        checkCanReport();
    }

    @Override
    public String getUniqueId(Context context) {
        // Returns an empty string both when AppsFlyer could not be constructed and when it returns
        // null, so callers never get null.
        String uniqueId = mAppsFlyer != null ? mAppsFlyer.getUniqueId(context) : "";
        return uniqueId != null ? uniqueId : "";
    }

    @Override
    public String getName() {
        return "MediaReporter";
    }

    @Override
    public String getRefer(Context context) {
        return null;
    }


    @Override
    public void setUserConsent(Map<String, Boolean> dataPrivacyMap) {
        SqLogUtil.i(TAG + "设置用户同意: " + dataPrivacyMap);
        for (IMediaReporter reporter : mReporters) {
            reporter.setUserConsent(dataPrivacyMap);
        }
    }

    private void checkCanReport() {
        // The !mCanReport check makes the switch happen once; the config callback and setCustomId
        // both call here, in either order.
        if (mConfigDone.get() && mAppsFlyerDone.get() && !mCanReport.get()) {
            mCanReport.set(true);
            SqLogUtil.d(TAG + "上报初始化完毕, 可以上报事件");
            startReportDelayEvent();
        }
    }

    private synchronized void startReportDelayEvent() {
        // Queued events wait until the gates open; checkCanReport calls back in at that moment.
        if (!mCanReport.get()) {
            return;
        }
        // The flag is set under this method's lock before the thread starts, so at most one drain
        // thread runs at a time.
        if (!mEventQueue.isEmpty() && !mReportingDelayEvent.get()) {
            mReportingDelayEvent.set(true);
            new Thread(() -> {
                SqLogUtil.i(TAG + "启动延迟上报线程, 事件数=" + mEventQueue.size());
                while (!mEventQueue.isEmpty() && mCanReport.get()) {
                    try {
                        // Polling removes the event before the debuggable check, so in debuggable
                        // builds queued events are consumed and discarded.
                        EventPack eventPack = mEventQueue.poll(1, TimeUnit.SECONDS);
                        SqLogUtil.d(TAG + "--> delay : " + "上报事件" + eventPack.event);
                        // Debuggable builds never report to media
                        if ((SQContextWrapper.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                            SqLogUtil.w(TAG + "debug版本, 不进行媒体上报: " + eventPack.event + ", params=" + eventPack.params);
                            continue;
                        }
                        for (IMediaReporter reporter : mReporters) {
                            reporter.report(eventPack.event, eventPack.params);
                        }
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                    }
                }
                // Clearing the flag and then calling back in picks up events that report queued
                // after the loop saw an empty queue, because report left those for this thread.
                mReportingDelayEvent.set(false);
                SqLogUtil.w(TAG + "退出延迟上报线程");
                startReportDelayEvent();
            }, "delay-report").start();
        }
    }


    public void report(String event) {
        report(event, null);
    }

    public void reportFirstOpen() {
        report("first_open");
    }

    public void reportAppOpen() {
        report("app_open");
        // Every app open also runs the retention check; on the first open that check records the
        // install time instead of reporting.
        RetentionHelper.getInstance().reportRetention();
    }

    public void reportLogin() {
        report("event_login");
    }

    public void reportRegister() {
        report("reg");
    }

    public void reportCreteRole() {
        report("event_create_role");
    }

    void reportCompleteTutorial() {
        report("event_completed_tutorial", null);
    }

    void reportLevelAchieve(Map<String, String> eventParams) {
        report("event_level_achieved", eventParams);
    }

    void reportJoinGroup(Map<String, String> eventParams) {
        report("join_group", eventParams);
    }

    void reportCustomRank(int level) {
        // Level 10 gives "event_rank_10".
        report("event_rank_" + level);
    }

    public void reportCheckout() {
        report("event_initiated_checkout");
    }

    public void reportPurchase(String price, String currencyCode) {
        // Validation only logs bad input through BuglessAction; the purchase is still reported
        // with the values as given.
        checkMoney(price, currencyCode);
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("af_revenue", price);
        eventParams.put("af_currency", currencyCode);
        report("event_purchased", eventParams);
    }

    private void checkMoney(String price, String currencyCode) {
        try {
            // Currency.getInstance throws for a code that is not an ISO 4217 currency and for
            // null, and that exception is what flags the code as invalid.
            Currency.getInstance(currencyCode);
        } catch (Exception e) {
            BuglessAction.reportCatchException(e, "invalid currency '" + currencyCode + "'", BuglessActionType.MEDIA_AD);
        }
        try {
            Double.parseDouble(price);
        } catch (Exception e) {
            BuglessAction.reportCatchException(e, "invalid price '" + price + "'", BuglessActionType.MEDIA_AD);
        }
    }

    public void reportRetention(int day) {
        if (day >= 0) {
            // Day 2 becomes "day2_retention"; negative days are dropped.
            report(String.format("day%s_retention", day));
        }
    }

    public void reportLevelUp(int level) {
        // RoleLevelHelper maps the level to tutorial, level-achieved, join-group or custom-rank
        // events using the configured ranks.
        RoleLevelHelper.getInstance().reportLevelUp(level);
    }
}
