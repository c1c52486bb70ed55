/*
 * Writes one log map as a row of the log table on an AsyncTask worker. The map is saved as JSON
 * with status 0 and a creation time, under the helper's lock so it cannot interleave with the
 * collect task's reads or deletes.
 */
package app.jackpot.db

import android.content.ContentValues
import android.os.AsyncTask
import com.navercorp.nng.android.sdk.api.settings.GsonSingleton

/*
 * InsertLogTask
 */
internal class InsertLogTask(private val helper: JackpotLogDao?, private val log: Map<String, Any?>) : AsyncTask<Void?, Void?, Void?>() {
    override fun doInBackground(vararg params: Void?): Void? {
        // A null helper, or a null lock, throws at this point.
        synchronized(helper!!.lock!!) {
            val dbWritable = helper.enterEvent.writableDatabase
            val enqueueValues = ContentValues()
            enqueueValues.put("log", GsonSingleton.feedContentGson.toJson(log))
            // new rows start in the ready state
            enqueueValues.put("status", 0.toString())
            enqueueValues.put("create_at", System.currentTimeMillis())
            val result = dbWritable.insert("jackpotlog_table",
                                           null,
                                           enqueueValues)
            // SQLiteDatabase.insert returns -1 when the insert fails. That case is only logged, so
            // the log is lost.
            if (result == -1L) {
                JackpotLogDao.logger.warn(String.format("Ream DB Error from %s", "insertLog"))
            }
            JackpotLogDao.logger.debug("jackpotdb insert data: result=" + result + ", log=" + GsonSingleton.feedContentGson.toJson(
                    log))
            dbWritable.close()
        }
        return null
    }

}
