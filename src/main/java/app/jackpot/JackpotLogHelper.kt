/*
 * Builds the shared fields that go with every batch or single log, and picks the URL path segment
 * for the configured API mode.
 */
package app.jackpot

import android.os.Build
import accounts.GuestAccount2
import app.context.AppGlobals
import app.log.TagLogger
import app.screen.CountryDetector
import accounts.UuidPrefModel
import com.navercorp.nng.android.sdk.NNGConfig

/**
 * JackpotLogHelper
 *
 */
object JackpotLogHelper {

    val logger = TagLogger.create("JackpotLogHelper")

    /**
     * Returns a new map on each call, so a caller can change it freely.
     */
    fun buildCommonParams():java.util.HashMap<String,Any>{
        val map = HashMap<String, Any>()
        map["service_id"] = "nng"
        // user key
        val account = GuestAccount2()
        // A missing user key reads as 0L, which is sent as "__UNKNOWN__".
        val userKey = account.get(account.userKey, 0L) as Long
        map["user_key"] = userKey.takeIf { it != 0L }?.toString()
                ?: "__UNKNOWN__"
        // product
        map["product"] = "sdk"
        // os name
        map["os_name"] = "android"
        // os version
        map["os_ver"] = Build.VERSION.RELEASE
        // app version
        map["app_ver"] = NNGConfig.versionName
        // country
        map["country"] = CountryDetector.getCountryCode(AppGlobals.accessor.context) ?: ""
        // language
        map["language"] = AppGlobals.accessor.context.resources.configuration.locale.language
        // device id
        map["device_id"] = UuidPrefModel().uuid
        // device model
        map["device_model"] = "${Build.MANUFACTURER} ${Build.MODEL}"
        return map
    }

    fun getEnvPath(): String {
        // Works by enum ordinal: 0 or 1 gives an empty path, 2 gives "/stage", and any higher
        // ordinal such as 3 gives "/test".
        return when (NNGConfig.apiMode.ordinal) {
            0, 1 -> ""
            2 -> "/stage"
            else -> "/test"
        }
    }

}
