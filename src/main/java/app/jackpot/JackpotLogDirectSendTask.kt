/*
 * Sends one log map straight to the server without storing it first. If the response code is
 * exactly 2, the same map is sent once more. If the call fails, the map is written to the log
 * database through InsertLogTask and the batch collect job is scheduled. After that,
 * JackpotLogCollectSendTask delivers it.
 */
package app.jackpot

import callbacks.ApiClientHolder
import callbacks.DefaultCallback
import app.error.ApiCallExceptionHandler
import app.jackpot.db.InsertLogTask
import app.jackpot.db.JackpotLogDao
import app.log.TagLogger
import accounts.UuidPrefModel
import com.navercorp.nng.android.sdk.api.entity.statics.JackpotBody
import com.navercorp.nng.android.sdk.api.entity.statics.JackpotResponse
import com.navercorp.nng.android.sdk.api.service.JackpotService
import config.TimeoutConfig

/*
 * JackpotLogDirectSendTask
 */
internal class JackpotLogDirectSendTask(private var log: Map<String, Any?>) : Runnable {
    /**
     * Never reset, so each task instance resends at most once.
     */
    private var retryCount = 0
    private fun sendLog() {
        JackpotLogDirectSendTask.logger.debug("send call start")
        val service = ApiClientHolder.getInstance().create(JackpotService::class.java,
                                                            TimeoutConfig.DEFAULT)
        // The body carries the common parameters and this single map.
        val jackpotLogBody = JackpotBody(JackpotLogHelper.buildCommonParams(), log)
        service
                .sendLog(JackpotLogHelper.getEnvPath(), jackpotLogBody)
                .enqueue(object : DefaultCallback() {
                    override fun onSuccess(data: Any) {
                        data as JackpotResponse
                        // Only code 2 triggers the resend. Any other code, and a second code 2,
                        // are ignored and the log is dropped.
                        if (data.code == 2 && retryCount < 1) {
                            JackpotLogDirectSendTask.logger.debug("Jackpot retry::%s(%s):%s",
                                                                  UuidPrefModel().uuid,
                                                                  data.code,
                                                                  data.message)
                            ++retryCount
                            sendLog()
                        }
                    }
                }, object : ApiCallExceptionHandler() {
                    override fun showErrorToast(errorType: Int, errorCode: Int, errorMsg: String) {
                        super.showErrorToast(errorType, errorCode, errorMsg)
                        logger.debug("send call onErrors")
                        JackpotLogDirectSendTask.logger.debug("Jackpot onError:JackpotLogDirectSendTask:%s(%s)::saveLogToDb",
                                                              UuidPrefModel().uuid,
                                                              errorMsg)
                        // keep the log in the database so it is sent later
                        val helper = JackpotLogDao.providerHolder.get()
                        // The map is stored as a new row with status 0.
                        InsertLogTask(helper, log).execute()
                        // Stored logs are sent in a batch by the collect job, scheduled every few failures.
                        JackpotLogSendManager.scheduleJob()
                    }
                })

    }

    override fun run() {
        sendLog()
    }

    companion object {
        private val logger = TagLogger.create("JackpotLogDirectSendTask")
    }

}
