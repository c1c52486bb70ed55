/*
 * Sends every stored log row to the server as one batch and then removes the rows that were sent.
 * sendPendingLogs reads all rows under the helper's lock, marks each one with status 1, and parses
 * its JSON into a map. It then posts the maps together with the common parameters. The response
 * callback either resends once or deletes the status-1 rows, and it reports completion through the
 * optional SendCallback. retryCount is shared between the task and every callback it creates,
 * which limits each send chain to one resend.
 */
package app.jackpot

import android.content.ContentValues
import android.content.Context
import callbacks.ApiClientHolder
import callbacks.DefaultCallback
import app.error.ApiCallExceptionHandler
import app.jackpot.db.JackpotLogDao
import app.jackpot.db.JackpotLogMapType
import app.log.TagLogger
import accounts.UuidPrefModel
import com.navercorp.nng.android.sdk.api.entity.statics.JackpotBody
import com.navercorp.nng.android.sdk.api.entity.statics.JackpotResponse
import com.navercorp.nng.android.sdk.api.service.JackpotService
import com.navercorp.nng.android.sdk.api.settings.GsonSingleton
import com.navercorp.nng.android.sdk.statics.jackpot.JackpotLogCollectSendService
import config.TimeoutConfig

/*
 * JackpotLogCollectSendTask
 */
internal class JackpotLogCollectSendTask(context: Context, private val requestId: Long, private val callback: JackpotLogCollectSendService.SendCallback?) :
        Runnable {
    /**
     * Goes from 0 to 1 when a resend starts, and is reset to 0 after the delete branch or an
     * error, so a chain allows at most one resend.
     */
    private var retryCount = 0

    /**
     * Can run again from inside onSuccess. Each run reads the whole table again, so a resend also
     * picks up rows inserted since the first read.
     */
    private fun sendPendingLogs() {
        val helper = JackpotLogDao.providerHolder.get()
        val selectedLogs = mutableListOf<Map<String, Any?>>()
        // This lock is shared with InsertLogTask and the callbacks below, so marking, inserting
        // and deleting rows cannot overlap.
        synchronized(helper.lock!!) {
            val dbRead = helper.enterEvent.readableDatabase
            val dbWrite = helper.enterEvent.writableDatabase
            // There is no selection, so every row is returned, including rows an earlier run
            // already marked, in helper.sortOrder order.
            val cursor = dbRead
                    .query(
                            "jackpotlog_table",
                            helper.columns,
                            null,
                            null,
                            null,
                            null,
                            helper.sortOrder)
            while (cursor.moveToNext()) {
                val id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                val log = cursor.getString(cursor.getColumnIndexOrThrow("log"))
                JackpotLogDao.logger.debug("jackpotdb selectSendingLogs select data: _id=" + id + ", log=" + log)
                // mark the row as being sent
                val updateStatusValues = ContentValues()
                // Status 1 is what the success branch deletes by. A row that is not marked here
                // survives the delete.
                updateStatusValues.put("status", 1)
                // Matches the single row whose _id text equals this id.
                dbWrite.update("jackpotlog_table",
                               updateStatusValues,
                               "_id LIKE ?",
                               arrayOf(id.toString()))
                val type = JackpotLogMapType().type
                // Turns the stored JSON text back into a map. selectedLogs keeps the cursor order.
                val item = GsonSingleton.feedContentGson.fromJson<Any>(log, type) as Map<String, Any>
                selectedLogs.add(item)
            }
            cursor.close()
            dbRead.close()
            dbWrite.close()
        }
        val size = selectedLogs.size
        // If the table is empty, no request is made and completion is reported at once.
        if (size <= 0) {
            JackpotLogCollectSendTask.logger.debug("JackpotLog Size = 0")
            callback?.onSendCompleted(requestId)
            return
        }
        val service = ApiClientHolder.getInstance().create(JackpotService::class.java,
                                                            TimeoutConfig.DEFAULT)
        // One body carries the common parameters plus every selected row.
        val body = JackpotBody(JackpotLogHelper.buildCommonParams(), selectedLogs)
        service
                .sendLog(JackpotLogHelper.getEnvPath(), body)
                .enqueue(object : DefaultCallback() {
                    // Belongs to this callback object only. A resend creates a new callback, and
                    // that callback reports completion instead.
                    private var retrying = false

                    override fun onSuccess(data: Any) {
                        data as JackpotResponse
                        // Example: the first response has code 2, so retryCount becomes 1 and a
                        // resend starts. If the resend answers code 3, the check fails because
                        // retryCount is 1, so the rows are deleted anyway and retryCount returns
                        // to 0.
                        if (data.code >= 2 && retryCount < 1) {
                            JackpotLogCollectSendTask.logger.warn("Jackpot retry::%s(%s):%s",
                                                                  UuidPrefModel().uuid,
                                                                  data.code,
                                                                  data.message)
                            ++retryCount
                            retrying = true
                            sendPendingLogs()
                        } else {
                            // Reached on a code below 2, or after the one resend has been used.
                            val helper = JackpotLogDao.providerHolder.get()
                            synchronized(helper.lock!!) {
                                val dbWrite = helper.enterEvent.writableDatabase
                                // Removes every row with status 1, including rows marked by the
                                // resend's read.
                                val deleted = dbWrite
                                        .delete("jackpotlog_table",
                                                "status LIKE ?",
                                                arrayOf(1.toString()))
                                JackpotLogDao.logger.debug("jackpotdb deleteSendingLogs delete rows: $deleted")
                                dbWrite.close()
                            }
                            retryCount = 0
                        }
                    }

                    override fun onComplete(isSuccessful: Boolean) {
                        // On failure, every row in the table, not only the batch, is set to status
                        // 1.
                        if (!isSuccessful) {
                            val helper = JackpotLogDao.providerHolder.get()
                            synchronized(helper.lock!!) {
                                val dbRead = helper.enterEvent.readableDatabase
                                val dbWrite = helper.enterEvent.writableDatabase
                                val cursor = dbRead
                                        .query("jackpotlog_table",
                                               helper.columns,
                                               null,
                                               null,
                                               null,
                                               null,
                                               helper.sortOrder)
                                while (cursor.moveToNext()) {
                                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                                    val log = cursor.getString(cursor.getColumnIndexOrThrow("log"))
                                    JackpotLogDao.logger.debug("jackpotdb updateStatusReady select data: _id=" + id + ", log=" + log)
                                    val updateStatusValues = ContentValues()
                                    updateStatusValues.put("status", 1)
                                    dbWrite.update("jackpotlog_table",
                                                   updateStatusValues,
                                                   "_id LIKE ?",
                                                   arrayOf(id.toString()))
                                }
                                cursor.close()
                                dbRead.close()
                                dbWrite.close()
                            }
                        }
                        // Completion is reported whether or not the call succeeded, unless a
                        // resend was started; the resend reports it instead.
                        if (!retrying) {
                            callback?.onSendCompleted(requestId)
                        }
                    }
                }, object : ApiCallExceptionHandler() {
                    // Only resets the counter. The rows keep the status they already have.
                    override fun showErrorToast(errorType: Int, errorCode: Int, errorMsg: String) {
                        super.showErrorToast(errorType, errorCode, errorMsg)
                        JackpotLogCollectSendTask.logger.warn("Jackpot onError:%s(%s)",
                                                              UuidPrefModel().uuid,
                                                              errorMsg)
                        retryCount = 0
                    }
                })

    }

    /**
     * The whole job runs inside sendPendingLogs. The network call is enqueued, so run returns
     * before the response arrives.
     */
    override fun run() {
        sendPendingLogs()
    }

    companion object {
        private val logger = TagLogger.create("JackpotLogCollectSendTask")
    }

}
