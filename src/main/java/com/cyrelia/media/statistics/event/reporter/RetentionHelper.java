/*
 * Decides on each app open whether a day-N retention event is due, and reports each day at most
 * once per recorded install time. The first open with no stored install time records the current
 * time in shared preferences and clears the per-day flags. Later opens compute the calendar day
 * since install. Days 2 and 3 are always reported; other days are reported only if they appear in
 * the config's custom retention list. A flag is then stored for that day. The config comes from
 * EventConfigManager and is cached once available, with EventConfig.DEFAULT used in the meantime.
 */
package com.cyrelia.media.statistics.event.reporter;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.util.TypeUtil;
import com.cyrelia.media.statistics.event.reporter.config.EventConfig;
import com.cyrelia.media.statistics.event.reporter.config.EventConfigManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

class RetentionHelper {

    private static final String TAG = "【Advertising】";

    private static volatile RetentionHelper sInstance;

    /**
     * Cached only when EventConfigManager returns a non-null config; the DEFAULT fallback is never
     * stored, so later calls ask the manager again.
     */
    private EventConfig mConfig;
    private final String FIRST_INSTALL_TIME = "FIRST_INSTALL_TIME";
    private final String INTRADAY2 = "INTRADAY2";
    private final String INTRADAY3 = "INTRADAY3";
    private final String INTRADAY_PREFIX = "INTRADAY";

    public static RetentionHelper getInstance() {
        if (sInstance == null) {
            synchronized (RetentionHelper.class) {
                if (sInstance == null) {
                    sInstance = new RetentionHelper();
                }
            }
        }
        return sInstance;
    }

    private final SpUtils mSpUtils;

    private RetentionHelper() {
        mSpUtils = SpUtils.getInstance();
    }

    private void saveFirstInstallTime() {
        mSpUtils.putLong("sq_prefs_sea", FIRST_INSTALL_TIME, System.currentTimeMillis());
    }

    private long getFirstInstallTime() {
        return mSpUtils.getLong("sq_prefs_sea",
                FIRST_INSTALL_TIME, 0);
    }

    private boolean hasReportDayRetention(int day) {
        switch (day) {
            case 2:
                // The stored value is the day number as text; calling equals on
                // String.valueOf(day) makes this false for the empty string written by
                // clearReportDayRetentionRecord and for a null result.
                return String.valueOf(day).equals(mSpUtils.getString("sq_prefs_sea",
                        INTRADAY2));
            case 3:
                return String.valueOf(day).equals(mSpUtils.getString("sq_prefs_sea",
                        INTRADAY3));
        }

        return String.valueOf(day).equals(mSpUtils.getString("sq_prefs_sea",
                INTRADAY_PREFIX + day));
    }

    private void saveHasReportDayRetention(int day) {
        switch (day) {
            case 2:
                mSpUtils.putString("sq_prefs_sea", INTRADAY2, String.valueOf(day));
                break;
            case 3:
                mSpUtils.putString("sq_prefs_sea", INTRADAY3, String.valueOf(day));
                break;
            default:
                mSpUtils.putString("sq_prefs_sea", INTRADAY_PREFIX + day, String.valueOf(day));
        }
    }

    private void clearReportDayRetentionRecord() {
        mSpUtils.putString("sq_prefs_sea", INTRADAY2, "");
        mSpUtils.putString("sq_prefs_sea", INTRADAY3, "");
        EventConfig config = getConfig();
        if (config.getCustomRetentionEvent() != null) {
            for (String s : config.getCustomRetentionEvent()) {
                // Entries that do not parse to a positive number are skipped, since
                // reportRetention only works with days of 1 or more.
                int safeParseInteger = TypeUtil.safeParseInteger(s, 0);
                if (safeParseInteger > 0) {
                    mSpUtils.putString("sq_prefs_sea", INTRADAY_PREFIX + safeParseInteger, "");
                }
            }
        }
    }

    private boolean isFirstInstall() {
        // A stored time of 0 or less, including the default 0 when nothing was saved, counts as a
        // first install.
        return getFirstInstallTime() <= 0;
    }

    public void reportRetention() {
        if (isFirstInstall()) {
            SqLogUtil.i(TAG + "首次启动，存储安装时间");
            saveFirstInstallTime();
            clearReportDayRetentionRecord();
        } else {
            // Day 1 is the install day itself; the first calendar day after install is day 2.
            int day = getRetentionDayInterval() + 1;
            if (hasReportDayRetention(day)) {
                return;
            }
            EventConfig config = getConfig();
            SqLogUtil.i(TAG + "非首次启动，上报留存事件, 当前已安装" + day + "天, " + config.getCustomRetentionEvent());
            switch (day) {
                case 2:
                case 3:
                    // The flag is saved right after the event is handed to MediaReporter, even
                    // when MediaReporter only queues it while its reporting gates are closed.
                    MediaReporter.getInstance().reportRetention(day);
                    saveHasReportDayRetention(day);
                    break;
                default:
                    List<String> customRetentionEvent = config.getCustomRetentionEvent();
                    // Custom days are matched as strings, so a configured "7" matches day 7 while
                    // "07" does not.
                    if (customRetentionEvent != null && customRetentionEvent.contains(String.valueOf(day))) {
                        MediaReporter.getInstance().reportRetention(day);
                        saveHasReportDayRetention(day);
                    }
            }
        }
    }


    private EventConfig getConfig() {
        if (mConfig != null) {
            return mConfig;
        }
        EventConfig eventConfig = EventConfigManager.getInstance().getEventConfig();
        if (eventConfig != null) {
            mConfig = eventConfig;
        } else {
            eventConfig = EventConfig.DEFAULT;
        }
        return eventConfig;
    }


    // Whole days elapsed since the end of the install day
    private int getRetentionDayInterval() {
        long start = getFirstInstallTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTimeInMillis(start);
        // Moving start to the last millisecond of its local day makes the count depend on calendar
        // days rather than on the hour of install.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long endTime = calendar.getTimeInMillis();
        long differentTime = System.currentTimeMillis() - endTime;
        if (differentTime < 0) {
            return 0;
        }
        // Example: for an install on Monday at 10:00, an open on Tuesday at 09:00 is about 9 h
        // past the boundary, giving 0 + 1 = 1, so reportRetention sees day 2. An open on Wednesday
        // at 09:00 is about 33 h past it, giving 1 + 1 = 2, which is day 3. Any time on Monday
        // returns 0.
        return (int) (differentTime / TimeUnit.DAYS.toMillis(1)) + 1;
    }
}
