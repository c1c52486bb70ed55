/*
 * Derives a short app version string and a Base64 request token built from the MOOT client
 * credentials and a timestamp supplied by the caller.
 */
package app.util

import android.util.Base64
import app.context.AppGlobals
import crypto.CryptoUtil
import app.login.platform.SourceKind
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object TokenGenerator {
    val shortVersion: String?
        get() {
            val version = AppGlobals.globalModel.versionName ?: return null
            val splitted = version.split("\\.".toRegex()).toTypedArray()
            return if (splitted.size > 3) splitted[0] + "." + splitted[1] + "." + splitted[2] else version
        }

    fun createToken(timestamp: Long): String {
        val credentials = AppGlobals.globalModel
                .getCredentials(SourceKind.MOOT)
        val ss = String.format(Locale.US, "%d#%s#%s", timestamp, credentials.clientId, credentials.clientSecret)
        // Hex MD5 of the credential string, padded to 32 digits
        val md5: String? = try {
            val digest = MessageDigest.getInstance("MD5").digest(ss.toByteArray(Charset.forName("UTF-8")))
            // BigInteger drops leading zeros, so a digest whose first byte is 0x0a yields 31
            // digits and gets one "0" prepended.
            var hex = BigInteger(1, digest).toString(16)
            while (hex.length < 32) {
                hex = "0$hex"
            }
            hex
        } catch (e: NoSuchAlgorithmException) {
            CryptoUtil.logger.error(e)
            // Without MD5, the hash part of the token becomes the text "null".
            null
        }
        val token = String.format(Locale.US, "%d#%s", timestamp, md5)
        val encoded = Base64.encodeToString(token.toByteArray(charset("UTF-8")), Base64.DEFAULT)
        // Base64.DEFAULT inserts line breaks, and these are stripped so the token stays on one
        // line.
        return encoded.replace("\n", "")
    }
}
