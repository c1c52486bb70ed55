/*
 * Shows a web page inside a stack view. createContentView inflates the layout and configures the
 * WebView. It installs a JavaScript bridge, a plugin-based page client and a chrome client, builds
 * request headers from stored credentials, and loads any URL already stored. PluginWebViewClient
 * reports page events through the PageListener callbacks, which log them and pass them on to the
 * optional pageFinishedListener. The initialized flag is shared state: onReady and onPrepared only
 * resume or pause the WebView once createContentView has set it, because the lateinit webView does
 * not exist before then. File chooser requests from the chrome client go to a FileUploader.
 */
package com.navercorp.nng.android.sdk.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ui.webchrome.DialogWebChromeClient
import app.ui.base.stack.BaseStackView
import app.ui.base.stack.BaseStackView.KeyboardListener
import app.article.ArticleUrlApi
import app.ui.DialogManager
import app.context.AppGlobals
import app.log.TagLogger
import app.login.platform.SourceKind
import app.feed.PluginWebViewClient
import app.webview.ClosePlugin
import app.webview.ExternalHostPlugin
import app.webview.FileUploader
import app.webview.LogoutPlugin
import app.webview.WebViewHandler

import com.navercorp.nng.android.sdk.NNGConfig
import com.navercorp.nng.android.sdk.ui.webkit.VideoEnabledWebView
import com.cyrelia.social.navergame.R

class WebViewFragment : BaseStackView, FileUploader.ShowFileChooserListener, WebViewHandler.ActivityProvider, PluginWebViewClient.PageListener {

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    lateinit var root: View
    lateinit var swipeLayout: SwipeRefreshLayout
    lateinit var webView: VideoEnabledWebView
    lateinit var webViewClient: PluginWebViewClient
    lateinit var webChromeClient: DialogWebChromeClient
    var pageFinishedListener: PluginWebViewClient.PageListener? = null
    var headerMap: Map<String, String>? = null
    var firstLoadingUrl: String? = null

    private val webViewLogger: TagLogger = TagLogger.FACTORY.create("WegView")

    var initialized = false

    var apiServiceViewModel = ArticleUrlApi()

    /**
     * Global name under which SwipeRefreshBridge is exposed to page scripts. createContentView
     * reads it once, so changing it later has no effect on the current page.
     */
    var JAVASCRIPT_INTERFACE_ANDROID = "NngSdk"
    /**
     * Lets page JavaScript switch the surrounding pull-to-refresh gesture on or off through one
     * annotated method.
     */
    class SwipeRefreshBridge(
            context: Context?,
            private val swipeRefreshLayout: SwipeRefreshLayout
    ) {
        /**
         * Only methods carrying this annotation are callable from JavaScript, and WebView invokes
         * them on its own background thread rather than the main thread.
         */
        @JavascriptInterface
        fun enableSwipeRefresh(enable: Boolean) {
            swipeRefreshLayout.isEnabled = enable
        }
    }

    override val tagName get() = "WebViewFragment"

    override fun restoreState(savedInstanceState: Bundle?) {
        webViewLogger.debug("onCreate")
    }
    override fun onShown() {
        webViewLogger.debug("onResume")
    }

    override fun onDetached() {
        webViewLogger.debug("onDestroy")
    }

    override fun onHidden() {
        webViewLogger.debug("onStop")
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun onReady() {
        webViewLogger.debug("onResume")
        // webView is lateinit, so reading it before createContentView would throw
        // UninitializedPropertyAccessException.
        if (initialized) {
            // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
            webView.resumeTimers()
            webView.onResume()
        }
    }

    override fun onPrepared() {
        webViewLogger.debug("onPause")
        if (initialized) {
            webView.onPause()
            webView.pauseTimers()
        }
    }

    override fun getAnchorViewUsingByKeyboardDetector(): View? {
        return swipeLayout
    }

    /**
     * Throws NullPointerException when DialogManager holds no current activity.
     */
    override fun getParentActivity(): Activity {
        return DialogManager.currentActivity!!
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The listener is cleared before destroy so no page callbacks reach it once the view is
        // gone. The destroyed webView must not be used afterwards.
        pageFinishedListener = null
        webView.destroy()
    }

    fun setHeader(additionalHeader: Map<String, String>?) {
        this.headerMap = additionalHeader
    }

    fun setParentActivityForFullscreen(activity: Activity) {
        webChromeClient.activity = activity
    }

    var useCookieManager = true

    override fun onHttpError(view: WebView, httpStatusCode: Int, isForMainFrame: Boolean) {
        webViewLogger.debug("onPageLoadFailed ${view.originalUrl} statusCode = $httpStatusCode")
        // Forwards this view's own webView rather than the view argument.
        pageFinishedListener?.onHttpError(webView, httpStatusCode, isForMainFrame)
    }

    override fun onPageFinished2(view: WebView, url: String?) {
        webViewLogger.debug("onPageFinished $url")
        pageFinishedListener?.onPageFinished2(view, url)

        if (useCookieManager) {
            // Writes cookies set during the load to persistent storage after each finished page.
            CookieManager.getInstance().flush()
        }
    }

    override fun onPageStarted2(view: WebView, url: String?) {
        webViewLogger.debug("onPageStarted $url")
        // Stops the spinner started by a swipe as soon as the reload begins.
        swipeLayout.isRefreshing = false
        pageFinishedListener?.onPageStarted2(view, url)
    }

    override fun applyPendingArguments(data: Any?) {
        // Data of any other type is ignored. When createContentView replays a null
        // firstLoadingUrl, nothing is loaded.
        if (data is String) {
            firstLoadingUrl = data

            firstLoadingUrl?.let {
                // After createContentView this map holds the credential headers, which are sent
                // with the initial request.
                if (headerMap != null) {
                    webView.loadUrl(it, headerMap!!)
                } else {
                    webView.loadUrl(it)
                }
            }

        }
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        webViewFileUploader.showFileChooser(filePathCallback, fileChooserParams)
        // Returning true tells WebView the app handles the chooser and will answer through
        // filePathCallback via FileUploader.
        return true
    }

    lateinit var webViewFileUploader: FileUploader

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun createContentView(inflater: LayoutInflater): View {
        root = inflater.inflate(R.layout.nng_frag_webview, this, true)

        swipeLayout = root.findViewById(R.id.nng_refresh_layout)
        webView = root.findViewById(R.id.nng_webview)

        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        // Tag the user agent with the SDK version
        var ua = webView.settings.userAgentString
        // For example, "...; wv) AppleWebKit" becomes "...;wv nng-<versionName>) AppleWebKit". A
        // user agent without " wv" is left unchanged.
        ua = ua.replace(" wv", "wv nng-${NNGConfig.versionName}")
        webView.settings.userAgentString = ua
        webView.setVerticalScrollbarOverlay(true)
        webView.setHorizontalScrollbarOverlay(true)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.requestFocus()

        val swipeRefreshBridge = SwipeRefreshBridge(context, swipeLayout)
        // Added before any load, so the first page already sees the bridge object.
        webView.addJavascriptInterface(swipeRefreshBridge, JAVASCRIPT_INTERFACE_ANDROID)

        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // Cached resources are used even when expired, and the network is only contacted when
        // nothing is cached.
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.settings.setAppCacheEnabled(true)
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        webView.settings.useWideViewPort = true
        webView.settings.setEnableSmoothTransition(true)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.NNG_g_d8, null))

        apiServiceViewModel = ArticleUrlApi()

        // useCookieManager must be set before createContentView to affect this setup.
        // onPageFinished2 reads it again on every load.
        if (useCookieManager) {
            // Any exception here is swallowed, and the view continues without the cookie settings
            // applied.
            try {
                var cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)
                webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                cookieManager.setAcceptThirdPartyCookies(webView, true)
            } catch (e: Exception) {
            }

        }

        webViewClient = PluginWebViewClient(this)
        // Each insert goes to index 0, so the final order is ClosePlugin, LogoutPlugin,
        // ExternalHostPlugin, followed by any plugins the client already held.
        webViewClient.plugins!!.add(0, ExternalHostPlugin(this))
        webViewClient.plugins!!.add(0, LogoutPlugin(this))
        webViewClient.plugins!!.add(0, ClosePlugin(this))
        // Captures whichever activity is current at creation time.
        webViewFileUploader = FileUploader(DialogManager.currentActivity)
        webViewClient.pageListener = this

        webChromeClient = DialogWebChromeClient()
        webChromeClient.run {
            fileChooserHandler = this@WebViewFragment
            // setParentActivityForFullscreen can replace this activity later.
            activity = DialogManager.currentActivity
        }

        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient
        swipeLayout.setOnRefreshListener {
            webView.reload()
        }

        // Client credentials sent with every page request
        val map = mutableMapOf<String, String>()
        // setHeader below overwrites headerMap, so headers a caller set before createContentView
        // are discarded in favour of these two.
        map["X-Naver-Client-Id"] = AppGlobals.globalModel.getCredentials(SourceKind.NNG).clientId
        map["X-Naver-Client-Secret"] = AppGlobals.globalModel.getCredentials(SourceKind.NNG).clientSecret

        setHeader(map)
        // Set before the replay so later onReady and onPrepared calls reach webView. The replay
        // loads firstLoadingUrl if one was stored.
        initialized = true
        applyPendingArguments(firstLoadingUrl)
        return root
    }

    override fun attachKeyboardListener(view: View?, savedInstanceState: Bundle?) {
        val anchorView = getAnchorViewUsingByKeyboardDetector()
        // The anchor is swipeLayout, so this does nothing useful before createContentView has
        // assigned it.
        anchorView?.let {
            keyboardDetector.attach(it, KeyboardListener(it, this))
        }
    }
}
