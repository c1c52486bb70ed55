/*
 * Supplies a UUID kept in a private preferences file, generating and saving a random one on first
 * read.
 */
package accounts

import android.content.Context
import java.util.UUID

class UuidPrefModel : SharedPrefModel() {

    override val prefName: String = "PREF_NAME_API"
    override val prefMode: Int = Context.MODE_PRIVATE
    private val prefKey = "key_pref_uuid"

    companion object {}

    val uuid get() = get(prefKey, null) as String? ?: UUID.randomUUID().toString().also { put(prefKey, it)}
}
