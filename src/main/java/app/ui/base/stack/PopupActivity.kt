/*
 * Hosts a full-screen popup whose content comes from a FragmentStack, which holds either a banner
 * or a web page chosen by the TYPE and URL intent extras. The activity forwards its own lifecycle
 * callbacks into a LifecycleRegistry that the stack is built on, and it registers itself with
 * DialogManager while it is alive. Stack push and pop events and page start and finish events all
 * lead to updateButtons, which shows or hides the back button and the loading indicator. attach
 * and detach place a custom view in a full-size frame over the root layout.
 */
package app.ui.base.stack

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.feed.PluginWebViewClient
import app.navigation.FragmentAttacher
import app.navigation.FragmentStack
import app.navigation.FrameBannerFactory
import app.navigation.ViewAttachCallback
import app.navigation.ViewKind
import app.navigation.WebViewFragmentCreator
import app.screen.KeyboardDetector
import app.ui.DialogManager
import ui.webchrome.DialogWebChromeClient
import com.navercorp.nng.android.sdk.ui.custom.IndicatorView
import com.cyrelia.social.navergame.R
import java.lang.ref.WeakReference

class PopupActivity : Activity(), LifecycleOwner, FragmentStack.StackObserver, PluginWebViewClient.PageListener, ViewAttachCallback {
    private lateinit var viewStackManager: FragmentStack
    private lateinit var rootView: ViewGroup
    lateinit var contentView: FrameLayout
    /**
     * Holds the frame made by the latest attach and stays null until the first attach.
     */
    private var popupContainer: ViewGroup? = null
    private lateinit var closeButton: ImageView
    private lateinit var backButton: ImageView
    lateinit var indicator: IndicatorView

    /**
     * android.app.Activity is not a LifecycleOwner, so each callback below dispatches its event
     * here by hand.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /**
     * 액티비티 백버튼 > 오버라이드
     */
    override fun onBackPressed() {
        // When the stack does not handle back, the default Activity behaviour finishes the popup.
        if (!viewStackManager.navigateBack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These DialogManager references are set here and cleared in onDestroy.
        DialogManager.currentActivity = this
        DialogManager.dialogRef = WeakReference(this)

        // File inputs of its pages find the hidden fragment under this tag, as in the lounge dialog.
        fragmentManager.beginTransaction().add(FileChooserFragment(), "LIFECYCLE_FRAGMENT_TAG").commitAllowingStateLoss()

        val keyboardDetector = KeyboardDetector()

        // The stack is built on the registry and starts observing before ON_CREATE is dispatched.
        viewStackManager = FragmentStack(lifecycleRegistry)
        viewStackManager.addObserver(this)

        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

        // The views are looked up before any transaction runs, because observer callbacks reach
        // updateButtons, which reads the back button and the indicator.
        initViews()

        val url = intent.getStringExtra("URL")
        val type = intent.getStringExtra("TYPE")
        // TYPE 은 ViewKind 이름의 소문자 (일치하지 않으면 UNKNOWN)
        val viewKind = ViewKind.values().firstOrNull { it.name.toLowerCase() == type } ?: ViewKind.UNKNOWN
        // For example, "webview" matches WEBVIEW, but "WebView" or a missing extra gives UNKNOWN,
        // and UNKNOWN puts nothing on the stack.
        when (viewKind) {
            ViewKind.BANNER -> {
                val viewCreator = FrameBannerFactory(this)
                // A banner needs no address, so the URL extra is used only in the WEBVIEW branch.
                viewStackManager.runTransaction(FragmentAttacher(this, viewCreator, null))
            }
            ViewKind.WEBVIEW -> {
                val viewCreator = WebViewFragmentCreator(this)
                viewStackManager.runTransaction(FragmentAttacher(this, viewCreator, url))
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DialogManager.currentActivity = null
        DialogManager.dialogRef = null
        // isActive is set true in onStart, and onStop leaves it unchanged, so it is reset only
        // here.
        DialogManager.isActive = false
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    override fun onPause() {
        super.onPause()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // Transactions queued before the activity started run now, and the top view is made ready.
        viewStackManager.onResume(this)
        viewStackManager.onStop(this)
    }

    override fun onStart() {
        super.onStart()
        DialogManager.isActive = true
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onStop() {
        super.onStop()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // The same flags as in initViews are applied again on every focus change, whether focus is
        // gained or lost, so the bars stay hidden.
        fullScreenImmersive(window.decorView)
        super.onWindowFocusChanged(hasFocus)
    }

    fun setKeyboardArea(view: View?) {}

    override fun onPageStarted2(webView: WebView, url: String?) {
        updateButtons()
    }

    override fun onPageFinished2(webView: WebView, url: String?) {
        updateButtons()
    }

    override fun onHttpError(view: WebView, statusCode: Int, isHttpError: Boolean) {

    }

    private fun initViews() {
        run {
            val decorView = window.decorView
            // These flags are applied before setContentView, so the layout is laid out full screen
            // from the first pass.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        }


        setContentView(R.layout.nng_popup_frame)

        rootView = findViewById(R.id.root)
        contentView = findViewById(R.id.content_view)

        backButton = findViewById(R.id.back_btn)
        closeButton = findViewById(R.id.close_btn)
        indicator = findViewById(R.id.indicator)
        backButton.setOnClickListener { onBackPressed() }
        // Close finishes the popup at once, while back goes through onBackPressed so the stack can
        // pop first.
        closeButton.setOnClickListener { finish() }
    }

    override fun attach(activity: Activity, customView: View?) {
        // Each attach builds a new frame and replaces the reference, so detach removes only the
        // latest one.
        popupContainer = DialogWebChromeClient.BackgroundFrame(this)
        popupContainer?.addView(customView, DialogWebChromeClient.fullSizeParams)
        rootView.addView(popupContainer, DialogWebChromeClient.fullSizeParams)
    }

    override fun detach() {
        popupContainer?.removeAllViews()
        rootView.removeView(popupContainer)
    }

    override fun onPushed(stackRecord: FragmentStack.BackStackRecord, currentStackSize: Int) {
        updateButtons()
    }

    override fun onPopped(stackRecord: FragmentStack.BackStackRecord, currentStackSize: Int) {
        updateButtons()
    }

    fun fullScreenImmersive(view: View) {
        view.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    private fun updateButtons() {
        val currentRecord = viewStackManager.topRecord
        // If the stack is empty or its top record has no fragment, the method returns and both
        // views keep their last visibility.
        val currentFragment = currentRecord?.fragment ?: return

        if (viewStackManager.canNavigateBack()) {
            backButton.visibility = View.VISIBLE
        } else {
            backButton.visibility = View.GONE
        }

        // The indicator stays visible while the top fragment reports that its attach is deferred.
        if (currentFragment.shouldDeferAttach()) {
            indicator.visibility = View.VISIBLE
        } else {
            indicator.visibility = View.GONE
        }
    }
}
