/*
 * Holds one lazily created, process-wide DAO for stored Jackpot logs. It wraps a database helper
 * built from the app context, together with the column list and the newest-first sort order used
 * for queries. Callers obtain it through providerHolder.get().
 */
package app.jackpot.db;

import app.context.AppGlobals;
import app.log.TagLogger;

import org.jetbrains.annotations.NotNull;

public final class JackpotLogDao {
    public static final JackpotLogDao.InstanceProvider providerHolder = new JackpotLogDao.InstanceProvider();
    public static JackpotLogDao instance;
    public static final TagLogger logger = TagLogger.FACTORY.create("JackpotLogRealmDao");
    public final JackpotLogDbHelper enterEvent;
    public final Object lock;
    /**
     * Lists the query columns in order: id, log payload, status and creation time.
     */
    public final String[] columns;
    public final String sortOrder;

    public JackpotLogDao() {
        this.enterEvent = new JackpotLogDbHelper(AppGlobals.accessor.getContext());
        this.lock = new Object();
        this.columns = new String[]{"_id", "log", "status", "create_at"};
        this.sortOrder = "create_at DESC";
    }

    public static final class InstanceProvider {

        @NotNull
        public final JackpotLogDao get() {
            // Double-checked creation. The first read skips locking once the instance exists, and
            // the read repeated inside the lock keeps two threads from each building one.
            JackpotLogDao dao = JackpotLogDao.instance;
            if (dao == null) {
                synchronized (this) {
                    // another thread may have created it while we waited for the lock
                    dao = JackpotLogDao.instance;
                    if (dao == null) {
                        dao = new JackpotLogDao();
                        JackpotLogDao.instance = dao;
                    }
                }
            }
            return dao;
        }
    }

}
