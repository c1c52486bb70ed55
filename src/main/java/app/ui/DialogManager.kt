/*
 * Manages a single popup dialog shared by the whole app and opens feed articles in it as web
 * views. The first `show` builds the dialog through `createDialog`. That step links the dialog to
 * a hidden lifecycle fragment and turns on hardware acceleration if it was off. Each `show` then
 * builds a view from the factory, hands it the body and queues attach and stack actions before
 * showing the dialog. Dismissing the dialog undoes this setup and sets `currentDialog` to null, so
 * the next `show` starts over. `FeedLauncher` turns a feed id into an article URL, either directly
 * or after an API lookup, and opens it on the main thread.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.app.FragmentManager
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager
import app.article.ArticleUrlApi
import app.error.ApiCallExceptionHandler
import app.login.platform.SourceKind
import app.navigation.PopupDialog
import app.navigation.ViewAttachCallback
import app.navigation.AttachViewAction
import app.ui.base.stack.BaseStackView
import app.ui.base.stack.FileChooserFragment
import app.navigation.SetStackAction
import callbacks.ApiClientHolder
import callbacks.DefaultCallback
import com.navercorp.nng.android.sdk.NNGCallbackListener
import com.navercorp.nng.android.sdk.api.entity.community.FeedId
import com.navercorp.nng.android.sdk.api.service.nng.NNGCommunityService
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import com.cyrelia.social.navergame.R
import config.TimeoutConfig
import java.lang.ref.WeakReference

/**
 * 팝업 다이얼로그 생성 / 표시 / 파괴 및 피드 → URL 변환을 통합 제공한다.
 */
object DialogManager {

    // ---- 상태 필드 ----
    var currentActivity: Activity? = null
    /**
     * Non-null while a dialog exists: `show` reuses it, and only the dismiss listener sets it back
     * to null.
     */
    var currentDialog: PopupDialog? = null
    var dialogRef: WeakReference<ViewAttachCallback>? = null
    var isActive: Boolean = false
    /**
     * Gates `runOnMainThread`: while this is false, requested UI work is dropped, not queued.
     */
    var isForeground: Boolean = false
    var isInitialized: Boolean = false

    /**
     * Used only when `runOnMainThread` is called off the main thread; reading it before it is
     * assigned throws.
     */
    lateinit var uiHandler: Handler
    var pendingDialog: Dialog? = null
    var callbackListener: NNGCallbackListener? = null

    /**
     * Kept as one shared instance so `FeedIdCallback` can reach `runOnMainThread`.
     */
    val launcher = FeedLauncher()

    // ---- 다이얼로그 생성/관리용 내부 타입 ----
    object FragmentHolder {
        // Assigned only in `createDialog`, so the dismiss listener and `getFragmentManager` must
        // not run before the first dialog is created.
        lateinit var fragmentManager: FragmentManager
        val host = DialogHost()

        // `keepFlag` records whether hardware acceleration was already on before `createDialog`
        // ran.
        private class DialogDismissListener(
            private val keepFlag: Boolean,
            private val activity: Activity
        ) : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                (currentDialog?.contentView as ViewGroup).removeAllViews()
                FragmentHolder.fragmentManager.apply {
                    // Same tag `createDialog` used, so this finds the hidden fragment added with
                    // the dialog.
                    findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")?.let { frag ->
                        if (frag is FileChooserFragment && currentDialog is PopupDialog) {
                            beginTransaction().remove(frag).commitAllowingStateLoss()
                        }
                    }
                }
                // Only undoes what `createDialog` did: if acceleration was already on, `keepFlag`
                // is true and the flag stays.
                if (!keepFlag) activity.window.clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
                // The next `show` will build a fresh dialog and fragment.
                currentDialog = null
            }
        }

        class DialogHost {
            fun getFragmentManager(): FragmentManager = FragmentHolder.fragmentManager

            fun createDialog(activity: Activity): PopupDialog {
                FragmentHolder.fragmentManager = activity.fragmentManager
                val hardwareAccel = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                // Bitwise test: the result is non-zero only when the acceleration bit is already
                // set in the window flags.
                val alreadyAccelerated = (activity.window.attributes.flags and hardwareAccel) != 0
                if (!alreadyAccelerated) {
                    activity.window.setFlags(hardwareAccel, hardwareAccel)
                }
                val overlayFragment = FileChooserFragment()
                // The dialog is given the hidden fragment's `lifecycleRegistry` and is added to
                // its `lifecycleCallbacks`, so the two share lifecycle events.
                val dialog = PopupDialog(activity, overlayFragment.lifecycleRegistry, R.style.Theme_NNG_Android_Translucent)
                overlayFragment.lifecycleCallbacks.add(dialog)
                // Added hidden, so the fragment shows no UI; state loss is allowed so the commit
                // does not throw after the state is saved.
                FragmentHolder.fragmentManager.beginTransaction()
                    .add(overlayFragment, "LIFECYCLE_FRAGMENT_TAG")
                    .hide(overlayFragment)
                    .commitAllowingStateLoss()
                dialog.setOnDismissListener(DialogDismissListener(alreadyAccelerated, activity))
                return dialog
            }

            fun show(context: Activity, body: Any?, dialogFactory: (Dialog) -> BaseStackView) {
                // Only the first call creates a dialog; later calls push more views onto the same
                // dialog's stack.
                if (currentDialog == null) currentDialog = createDialog(context)
                currentDialog?.let { dialog ->
                    val manager = dialog.stackManager
                    manager.runTransaction {
                        val view = dialogFactory.invoke(dialog)
                        if (body != null) {
                            // A view that is already attached takes the arguments at once;
                            // otherwise they are stored for it to apply later. A null body skips
                            // both.
                            if (view.isAttachedToWindow) view.applyPendingArguments(body) else view.pendingArguments = body
                        }
                        if (view is WebViewFragment) {
                            view.pageFinishedListener = dialog
                        }
                        view.viewPagerCallback = dialog.indicator
                        // Attaching and setting the stack are queued in the transaction in this
                        // order, not run right away.
                        deferredActions += AttachViewAction(this, view, dialog.contentView)
                        deferredActions += SetStackAction(this, view.tagName)
                    }
                    // Avoids showing twice, and skips showing when the dialog has no window.
                    if (!dialog.isShowing && dialog.window != null) {
                        dialog.show()
                    }
                }
            }
        }
    }

    // ---- 피드 처리 로직 ----
    class FeedLauncher {
        /**
         * With `viaApi`, the id is first looked up through the community service with the platform
         * id; otherwise it goes straight to `getArticleUrl`.
         */
        fun openFeed(activity: Activity, feedId: Long, viaApi: Boolean) {
            if (viaApi) {
                val apiWrapper = ArticleUrlApi()
                ApiClientHolder.getInstance()
                    .create(
                        NNGCommunityService::class.java,
                        TimeoutConfig.DEFAULT
                    )
                    .getFeedId(apiWrapper.environment.getCredentials(SourceKind.NNG).platformId, feedId)
                    ?.enqueue(FeedIdCallback(apiWrapper, activity), FeedFailureCallback())
            } else {
                // The URL is fetched on the caller's thread; only the dialog work moves to the
                // main thread.
                val info = ArticleUrlApi().getArticleUrl(feedId)
                runOnMainThread {
                    val url = info.url
                    currentActivity = activity
                    FragmentHolder.host.show(activity, url, WebViewFactory(activity, url))
                }
            }
        }

        /**
         * On the main thread the body runs at once; on any other thread it is posted to
         * `uiHandler`.
         */
        fun runOnMainThread(body: () -> Unit) {
            if (isForeground) {
                if (Thread.currentThread() != Looper.getMainLooper().thread) {
                    uiHandler.post(body)
                } else {
                    body()
                }
            }
        }

        class FeedIdCallback(private val api: ArticleUrlApi, private val activity: Activity) : DefaultCallback() {
            override fun onResult(result: Any?) {
                val feedId = result as FeedId
                // Ids of zero or below open nothing.
                if (feedId.feedId > 0L) {
                    val info = api.getArticleUrl(feedId.feedId)
                    launcher.runOnMainThread {
                        val articleUrl = info.url
                        currentActivity = activity
                        FragmentHolder.host.show(activity, articleUrl, WebViewFactory(activity, articleUrl))
                    }
                }
            }
        }

        /**
         * Request failures go to `ApiCallExceptionHandler` with no extra handling.
         */
        class FeedFailureCallback : ApiCallExceptionHandler()
    }
}
