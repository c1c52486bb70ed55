package app.context

import android.content.Context
import app.login.platform.PlatformCredentialStore

object AppGlobals {

    val accessor = Accessor()
    /**
     * Must be assigned before any SharedPrefModel is built, or reading it throws.
     */
    lateinit var context: Context
    val globalModel = PlatformCredentialStore()

    class Accessor {
        val context: Context
            get() = AppGlobals.context

        val globalModel: PlatformCredentialStore
            get() = AppGlobals.globalModel
    }
}
