/*
 * Wraps android.util.Log under one fixed tag, with printf-style formatting for debug and warn
 * messages. Debug output is gated by the shared enabled flag, while error and warn always log.
 */
package app.log

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

class TagLogger(@JvmField val tag: String) {
  fun error(msg: String?, throwable: Throwable) {
    Log.e(tag, msg, throwable)
  }

  fun debug(message: String?, vararg params: Any) {
    if (!enabled.get()) {
      return
    }

    var text = message ?: ""
    if (params.isNotEmpty()) {
      // Formatting runs only when params are given, so a message containing % but no params is
      // logged as it is.
      text = String.format(text, *params)
    }

    // Long messages are split into 3000-character chunks between separator lines
    if (text.length > 3000) {
      Log.d(tag, "--------------------------------------------------------------")
      // A 7000-character text logs chunks of 3000, 3000 and 1000 characters.
      while (text.length > 3000) {
        val substring = text.substring(0, 3000)
        Log.d(tag, substring)
        text = text.substring(3000)
      }
      Log.d(tag, text)
      Log.d(tag, "--------------------------------------------------------------")
    } else {
      Log.d(tag, text)
    }
  }

  fun error(throwable: Throwable) {
    error(throwable.message, throwable)
  }

  fun warn(message: String?, vararg params: Any) {
    var text: String? = message
    if (text != null && params.isNotEmpty()) {
      text = String.format(text, *params)
    }
    // A null message is formatted as the text null, giving [WARN] null.
    val formatted = String.format("[WARN] %s", text)
    Log.w(tag, formatted)
  }

  class TagLoggerFactory {
    fun create(tag: String): TagLogger {
      return TagLogger(tag)
    }
  }

  companion object {
    @JvmField
    val enabled = AtomicBoolean(false)
    @JvmField
    val FACTORY: TagLoggerFactory = TagLoggerFactory()

    @JvmStatic
    fun create(tag: String): TagLogger = FACTORY.create(tag)
  }
}
