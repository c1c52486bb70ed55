package app.context

import android.content.Context
import app.login.platform.PlatformCredentialStore
import app.login.platform.SourceKind

object AppGlobals {

    @JvmField
    val accessor = Accessor()
    /**
     * Must be assigned before any SharedPrefModel is built, or reading it throws.
     */
    lateinit var context: Context
    @JvmField
    val globalModel = PlatformCredentialStore()

    class Accessor {
        val context: Context
            get() = AppGlobals.context

        val globalModel: PlatformCredentialStore
            get() = AppGlobals.globalModel

        /**
         * The platform whose credentials the SDK's requests use; this SDK serves the NNG lounge.
         */
        val currentPlatform: SourceKind
            get() = SourceKind.NNG

        fun getCredentials(kind: SourceKind) = globalModel.getCredentials(kind)
    }
}
