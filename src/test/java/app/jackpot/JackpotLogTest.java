/*
 * Robolectric tests of how tracked events reach the jackpot log host: sent at once when the host
 * answers, stored in the log table when it does not, and resent later in batches by the collect
 * job or task. Before each test the DAO instance and the failure count are cleared and a lounge
 * with a fresh id is started, and the test waits for that lounge's init log. Stored rows are read
 * straight from the table through storedStatuses.
 */
package app.jackpot;

import static com.navercorp.nng.android.sdk.LoungeTestSupport.await;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.hasJackpotEvent;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.initLounge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import analytics.AnalyticsHelper;
import analytics.SceneClickEvent;
import app.jackpot.db.JackpotLogDao;

import com.navercorp.nng.android.sdk.LoungeTestSupport;
import com.navercorp.nng.android.sdk.NNGConfig;
import com.navercorp.nng.android.sdk.statics.jackpot.JackpotLogCollectJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JackpotLogTest {

    /**
     * Counts setUp runs, so each test gets its own lounge id (stats-lounge-1, stats-lounge-2, and
     * so on) and the init-log wait cannot match an event from an earlier test.
     */
    private static int lounges;

    @Before
    public void setUp() throws Exception {
        JackpotLogDao.instance = null;
        // Starts the failure count at zero, so failures from earlier tests do not shift when the
        // seventh one schedules the job.
        JackpotLogSendManager.failureCount = 0;
        String lounge = "stats-lounge-" + ++lounges;
        initLounge(lounge, new LoungeTestSupport.Listener());
        // The init log goes first, while the host is reachable
        await("the init log", () -> hasJackpotEvent("sdk_init", "lounge_id", lounge));
    }

    @After
    public void tearDown() {
        // Puts the real host back even when an assertion fails after a test switched to the stage
        // host.
        NNGConfig.INSTANCE.setApiMode(NNGConfig.ApiMode.REAL);
    }

    @Test
    public void logIsSentAtOnceWithTheDeviceParams() {
        AnalyticsHelper.track(SceneClickEvent.ARTICLE_LIST_DETAIL, Collections.singletonMap("feed_id", 42), true);
        await("the log", () -> hasJackpotEvent("sdk_article_list_detail", "feed_id", 42));
        // An empty table means the direct send succeeded and nothing was queued.
        assertTrue(storedStatuses().isEmpty());
    }

    @Test
    public void logsTheHostMissesAreStoredAndTheJobServiceSendsThemLater() {
        // The stage host does not resolve here, so each direct send fails
        NNGConfig.INSTANCE.setApiMode(NNGConfig.ApiMode.STAGE);
        for (int i = 1; i <= 7; i++) {
            AnalyticsHelper.track(SceneClickEvent.HOME_BANNER, Collections.singletonMap("banner_index", 100 + i), true);
        }
        await("the stored logs", () -> storedStatuses().size() == 7);
        // Each log that is stored but not yet tried in a batch holds status "0".
        assertEquals(Collections.nCopies(7, "0"), storedStatuses());
        // Every seventh failure schedules the collect job
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(JackpotLogSendManager.jobId);
        assertEquals(JackpotLogCollectJobService.class.getName(), job.getService().getClassName());

        NNGConfig.INSTANCE.setApiMode(NNGConfig.ApiMode.REAL);
        // The host is switched back first so the job's batch can reach it; onStartJob gets null
        // parameters and the test waits for the shadow's finished flag.
        JackpotLogCollectJobService service = Robolectric.buildService(JackpotLogCollectJobService.class).create().get();
        service.onStartJob(null);
        await("the job's batch", () -> shadowOf(service).getIsJobFinished());
        for (int i = 1; i <= 7; i++) {
            assertTrue(hasJackpotEvent("sdk_home_banner_click", "banner_index", 100 + i));
        }
        // Sent rows are removed, which leaves the table empty.
        assertTrue(storedStatuses().isEmpty());
    }

    @Test
    public void aBatchThatFailsKeepsItsLogsForTheNextOne() {
        NNGConfig.INSTANCE.setApiMode(NNGConfig.ApiMode.STAGE);
        AnalyticsHelper.track(SceneClickEvent.HOME_BANNER, Collections.singletonMap("banner_index", 200), true);
        await("the stored log", () -> storedStatuses().size() == 1);

        List<Long> done = new ArrayList<>();
        // The task runs on this thread with id 1, and its callback adds to done, so the size of
        // done counts the batches that finished, failed or not.
        new JackpotLogCollectSendTask(RuntimeEnvironment.getApplication(), 1, done::add).run();
        await("the failed batch", () -> done.size() == 1);
        // After the failed batch the row stays with its status changed from "0" to "1"; the second
        // task, on the real host, sends it and empties the table.
        assertEquals(Collections.singletonList("1"), storedStatuses());

        NNGConfig.INSTANCE.setApiMode(NNGConfig.ApiMode.REAL);
        new JackpotLogCollectSendTask(RuntimeEnvironment.getApplication(), 2, done::add).run();
        await("the second batch", () -> done.size() == 2);
        assertTrue(hasJackpotEvent("sdk_home_banner_click", "banner_index", 200));
        assertTrue(storedStatuses().isEmpty());
    }

    /** The status of each stored log. */
    private static List<String> storedStatuses() {
        JackpotLogDao dao = JackpotLogDao.providerHolder.get();
        List<String> statuses = new ArrayList<>();
        // Holds the lock object the DAO exposes, so the query waits for any other code holding it.
        synchronized (dao.lock) {
            SQLiteDatabase db = dao.enterEvent.getReadableDatabase();
            try (Cursor cursor = db.rawQuery("SELECT status FROM jackpotlog_table", null)) {
                while (cursor.moveToNext()) {
                    statuses.add(cursor.getString(0));
                }
            }
        }
        return statuses;
    }
}
