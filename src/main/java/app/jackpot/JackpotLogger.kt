/*
 * Builds one event as a property map and hands it off either for storage or for immediate sending.
 * Callers fill props and extras and then call send. The first send stamps event_time and nests
 * extras under "extra". In REAL mode, COLLECT stores the map in the log database and schedules the
 * batch job, while DIRECT sends it now. In every other mode the log is sent directly.
 */
package app.jackpot

import app.jackpot.db.InsertLogTask
import app.jackpot.db.JackpotLogDao
import app.log.TagLogger
import com.navercorp.nng.android.sdk.NNGConfig

/**
 * JackpotLogger
 *
 */
class JackpotLogger {


    interface LogEvent {
        fun getName(): String
        fun getLabel(): String?
        fun getEventType(): EventType?
    }

    enum class SendMode {
        COLLECT,
        DIRECT
    }

    enum class EventType(@JvmField val value: String) {
        /** 화면 진입  */
        SCENE_ENTER("scene_enter"),

        /** 클릭  */
        CLICK("click"),

        /** 노출  */
        EXPOSURE("exposure"),

        /** 이벤트 발생  */
        OCCUR("occur"),

        /** 퍼포먼스  */
        PERFORM("perform"),

        /** 포스트백  */
        POSTBACK("postback"),

        /** 검색  */
        SEARCH("search"),

        /** 생성  */
        CREATE("create")
    }

    /**
     * Guards the stamping, so later sends reuse the first event_time.
     */
    private var sent: Boolean = false

    /**
     * Set after each send, whether or not anything was sent.
     */
    var finished: Boolean = false
        private set

    @JvmField
    val props: MutableMap<String, Any> = LinkedHashMap()

    @JvmField
    val extras: MutableMap<String, Any> = LinkedHashMap()

    fun send(mode: SendMode) {
        if (!sent) {
            props["event_time"] = System.currentTimeMillis()
            // Extras are added by reference, so changes to extras after the first send still show
            // in props.
            if (extras.isNotEmpty()) props["extra"] = extras

            sent = true
        }

        val log = try {
            props
        } catch (e: Exception) {
            logger.error(e)
            null
        }

        // An empty props map is never stored or sent.
        if (log != null && log.isNotEmpty()) {
            try {
                if (NNGConfig.apiMode === NNGConfig.ApiMode.REAL) {
                    when (mode) {
                        SendMode.COLLECT -> {
                            val helper = JackpotLogDao.providerHolder.get()

                            // The map handed on is props itself, not a copy.
                            InsertLogTask(helper, log).execute()
                            JackpotLogSendManager.scheduleJob()
                        }
                        SendMode.DIRECT -> {
                            JackpotLogSendManager.sendLogs(log)
                        }
                    }
                } else {
                    // Outside REAL mode, the mode argument is ignored and the log is sent
                    // directly.
                    JackpotLogSendManager.sendLogs(log)
                }
            } catch (e: Exception) {
                JackpotLogSendManager.logger.error(e)
            }
        }

        finished = true
    }

    companion object {
        private val logger = TagLogger.create("JackpotLog")
    }
}
