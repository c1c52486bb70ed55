/*
 * Holds per-platform client credentials in an insertion-ordered map keyed by SourceKind. Both
 * getters look up a key and never return null: when the key is absent they build a fresh
 * Credentials with all three fields blank.
 */
package app.login.platform

import com.navercorp.nng.android.sdk.NNGConfig

class PlatformCredentialStore {
    @JvmField
    var versionName: String = NNGConfig.versionName
    @JvmField
    var enabled: Boolean = false
    @JvmField
    val _credentialsByPlatform: MutableMap<SourceKind, Credentials> = LinkedHashMap()

    open class Credentials(
        val platformId: String,
        val clientId: String,
        val clientSecret: String
    )

    class EmptyCredentials private constructor() : Credentials("", "", "")

    fun getNngCredentials(): Credentials {
        return _credentialsByPlatform[SourceKind.NNG] ?: Credentials("", "", "")
    }

    fun getCredentials(sourceKind: SourceKind): Credentials {
        return _credentialsByPlatform[sourceKind] ?: Credentials("", "", "")
    }
}
