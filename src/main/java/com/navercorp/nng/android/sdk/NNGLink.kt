/*
 * Exposes static entry points that a host Activity calls to start, show and close the SDK.
 * initModule must run first: it stores credentials, the HMAC key, the logging mode and a lifecycle
 * tracker in shared singletons, then notifies the load listener. startBoard, startHome and
 * finishSdk each build a dialog action and run it on the main thread, posting through
 * DialogManager.uiHandler when called from another thread; until DialogManager.isInitialized is
 * set they skip the action but still log. startFeed goes straight to DialogManager.launcher, and
 * startSorry fetches banners asynchronously and opens the result through a callback.
 */
package com.navercorp.nng.android.sdk

import analytics.AnalyticsHelper
import analytics.InitTrackingEvent
import callbacks.ApiClientHolder
import config.TimeoutConfig
import app.log.TagLogger
import app.navigation.ActivityLifecycleTracker
import app.net.NngHmacUtil
import app.login.platform.PlatformCredentialStore
import app.login.platform.SourceKind
import app.screen.CountryDetector
import app.screen.KeyboardDetector
import app.screen.ScreenHelper
import app.context.AppGlobals
import app.ui.BannerUrlCallback
import app.ui.DefaultPlaceholder
import app.ui.DismissDialogAction
import app.ui.Function0Runnable
import app.ui.DialogManager
import app.ui.ShowDefaultDialogAction
import app.ui.ShowDialogAction
import app.ui.UrlOpenAction
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Pair
import com.navercorp.nng.android.sdk.api.service.nng.NNGBannerService
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import kotlin.jvm.JvmStatic
import kotlin.Throws

class NNGLink {
    companion object {
        private val logger = TagLogger.FACTORY.create("NNGLink")

        private var keyboardDetector: KeyboardDetector? = null

        /**
         * Created once and kept for the life of the process, so a later initModule re-registers
         * the same object rather than adding a second one.
         */
        private var lifeCycleTracker: ActivityLifecycleTracker? = null

        /**
         * Creates the tracker on the first call only. Its foreground and background hooks flip
         * DialogManager.isForeground.
         */
        private fun initLifeCycleTracker(context: Activity) {
            if (lifeCycleTracker == null) {
                lifeCycleTracker = object : ActivityLifecycleTracker() {
                    override
                    fun onForeground(activity: Activity?) {
                        DialogManager.isForeground = true
                    }

                    override
                    fun onBackground(activity: Activity?) {
                        DialogManager.isForeground = false
                    }
                }
                // The calling activity started before the tracker was registered, so it is counted here.
                lifeCycleTracker!!.onActivityStarted(context)
            }

            // Re-register so the tracker is attached exactly once
            context.application.unregisterActivityLifecycleCallbacks(lifeCycleTracker)
            context.application.registerActivityLifecycleCallbacks(lifeCycleTracker)
        }

        @JvmStatic
        fun checkInitialized(): Boolean {
            // Reads the flag that initModule sets to true; no code here sets it back to false.
            return AppGlobals.globalModel.enabled
        }

        @JvmStatic
        fun getCountryCode(context: Activity): String? {
            // Before initModule, country detection has not run yet, so it is done here on demand.
            if (!checkInitialized()) {
                CountryDetector.detectCountries(context)
            }
            // A null country code is returned as an empty string.
            if (CountryDetector.getCountryCode(context) == null) {
                return ""
            }
            return CountryDetector.getCountryCode(context)
        }

        @JvmStatic
        fun getSdkVersionName(): String {
            return NNGConfig.versionName
        }

        @JvmStatic
        @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
        fun initModule(context: Activity, platformId: String,
                       clientId: String, clientSecret: String) {

            CountryDetector.detectCountries(context)

            // The handler is bound to the main looper, so runnables posted from any thread run on
            // the UI thread. It is assigned before isInitialized because the launch methods use
            // uiHandler as soon as that flag is true.
            DialogManager.uiHandler = Handler(Looper.getMainLooper())
            DialogManager.isInitialized = true

            AppGlobals.context = context
            val globalModel = AppGlobals.globalModel
            // Stored under SourceKind.NNG; startSorry reads these same credentials back with
            // getCredentials(SourceKind.NNG).
            globalModel._credentialsByPlatform[SourceKind.NNG] =
                PlatformCredentialStore.Credentials(platformId, clientId, clientSecret)
            globalModel.enabled = true

            val appContext = context.applicationContext
            // Built from the application context rather than the Activity that was passed in.
            ScreenHelper.instance = ScreenHelper(appContext)

            NngHmacUtil.instance.initHmacKey(NNGConfig.apiMode)

            val enableDebugLog = NNGConfig.buildType == NNGConfig.BuildType.DEBUG
            // Debug logging is on only for the DEBUG build type; any other build type sets it to
            // false.
            TagLogger.enabled.set(enableDebugLog)

            initLifeCycleTracker(context)

            // The init analytics event carries the stored platformId under the key lounge_id.
            val initialProps = Pair<String, Any>("lounge_id", globalModel.getNngCredentials().platformId)
            AnalyticsHelper.trackWithPairs(InitTrackingEvent.INIT_TRACKING, initialProps)

            val action: () -> Unit = {
                DialogManager.callbackListener?.onSdkDidLoaded()
            }
            // Run on the main thread, posting to it when called from another thread
            if (DialogManager.isInitialized) {
                if (Thread.currentThread() !== Looper.getMainLooper().thread) {
                    DialogManager.uiHandler.post(Function0Runnable(action))
                } else {
                    action()
                }
            }

            logger.debug("initialized success : ApiMode(${NNGConfig.apiMode})"
                            + ",buildType(${NNGConfig.buildType})")
        }

        @JvmStatic
        fun setSdkLoadListener(listener: NNGCallbackListener) {
            // The load callback in initModule reads this field when it runs. When initModule is
            // called on the main thread, the listener must therefore be set beforehand to receive
            // onSdkDidLoaded.
            DialogManager.callbackListener = listener
        }

        @JvmStatic
        fun finishSdk() {
            // DismissDialogAction is itself the function to run, so no instance is constructed.
            val action = DismissDialogAction
            if (DialogManager.isInitialized) {
                // Compares thread identity: only the looper's own thread runs the action inline.
                if (Thread.currentThread() !== Looper.getMainLooper().thread) {
                    DialogManager.uiHandler.post(Function0Runnable(action))
                } else {
                    action()
                }
            }
            logger.debug("call unloadSdk")
        }

        @JvmStatic
        fun startBoard(context: Activity, boardId: Int) {
            // The activity is recorded even when the SDK is not initialized and the dialog is
            // skipped.
            DialogManager.currentActivity = context
            val action = ShowDialogAction(context, boardId)
            if (DialogManager.isInitialized) {
                if (Thread.currentThread() !== Looper.getMainLooper().thread) {
                    DialogManager.uiHandler.post(Function0Runnable(action))
                } else {
                    action()
                }
            }
            logger.debug("call startBoard")
        }

        @JvmStatic
        fun startHome(context: Activity) {
            DialogManager.currentActivity = context
            val action = ShowDefaultDialogAction(context)
            if (DialogManager.isInitialized) {
                if (Thread.currentThread() !== Looper.getMainLooper().thread) {
                    DialogManager.uiHandler.post(Function0Runnable(action))
                } else {
                    action()
                }
            }
            logger.debug("call starthome")
        }

        @JvmStatic
        fun startFeed(context: Activity, feedId: Long, isTempFeedId: Boolean) {
            // Unlike the other launch methods, this call has no isInitialized check and no
            // main-thread dispatch.
            DialogManager.launcher.openFeed(context, feedId, isTempFeedId)
            logger.debug("call startFeed")
        }

        @JvmStatic
        fun startSorry(context: Activity) {
            val spec = UrlOpenAction(context)
            val globalModel = AppGlobals.globalModel
            val credentials = globalModel.getCredentials(SourceKind.NNG)

            // The banner service is created with TimeoutConfig.DEFAULT.
            val apiService = ApiClientHolder.getInstance()
                    .create(NNGBannerService::class.java, TimeoutConfig.DEFAULT)
            val call = apiService.getSorryBanners(credentials.platformId)

            // The request is enqueued, so this method returns before any response arrives. The
            // response goes to a BannerUrlCallback that wraps the UrlOpenAction for this activity.
            call.enqueue(BannerUrlCallback(spec), DefaultPlaceholder())

            logger.debug("call startSorry")
        }
    }
}
