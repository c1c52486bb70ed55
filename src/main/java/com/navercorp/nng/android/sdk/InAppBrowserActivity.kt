/*
 * Shows a full-screen in-app browser that loads the URL given in the launching intent's "URL"
 * extra into a WebView built in code. setupViews, called from onCreate, builds the view tree: a
 * vertical LinearLayout holds a thin progress bar above the WebView, and a RelativeLayout wraps it
 * with a close image drawn on top. Two inner clients share the progress bar. The WebViewClient
 * shows it when a page starts and hides it when the page finishes or an error arrives, while the
 * WebChromeClient feeds it the 0 to 100 load progress. Pause and resume are forwarded to the
 * WebView, the back key walks the WebView history before leaving, and onDestroy detaches and
 * destroys the WebView.
 */
package com.navercorp.nng.android.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.ui.KeyboardLayoutListener
import com.cyrelia.social.navergame.R

class InAppBrowserActivity : Activity(), View.OnClickListener {
    private lateinit var webView: WebView
    private lateinit var imgCloseButton: ImageView
    private lateinit var wholeView: LinearLayout
    /**
     * Hidden until onPageStarted, and hidden again by onPageFinished or onReceivedError.
     */
    private lateinit var webviewProgressBar: ProgressBar

    /**
     * Only the close image registers this listener, so any click here ends the activity.
     */
    override fun onClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        // This must come after setupViews, because wholeView is only assigned there and reading it
        // earlier would throw UninitializedPropertyAccessException.
        wholeView.viewTreeObserver.addOnGlobalLayoutListener(
                KeyboardLayoutListener(
                        wholeView
                )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The load is stopped and the WebView is removed from its parent before destroy(), so it
        // is no longer in the view hierarchy when it is destroyed.
        webView.stopLoading()
        val parent: ViewGroup = webView.parent as ViewGroup
        parent.removeView(webView)
        wholeView.removeView(webView)
        webView.removeAllViews()
        webView.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back first steps through the WebView history; only when there is no earlier page does
        // the key fall through to the default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers restarts JavaScript timers for every WebView in the process, not only this
        // one.
        webView.resumeTimers()
        webView.onResume()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupViews() {
        // This must run before setContentView, which is why setupViews starts with it; calling it
        // after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        webviewProgressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
        // The height of 5 is in raw pixels, not dp.
        webviewProgressBar.layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5)

        webviewProgressBar.visibility = ProgressBar.GONE
        // A max of 100 matches the 0 to 100 range that onProgressChanged reports.
        webviewProgressBar.max = 100

        webView = WebView(this)
        // A weight of 1 gives the WebView all the height left below the progress bar.
        webView.layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        // userAgent 에서 wv 값을 제거한다.
        webView.settings.userAgentString = webView.settings.userAgentString.replace(" wv", "")

        webView.run {
            setVerticalScrollbarOverlay(true)
            setHorizontalScrollbarOverlay(true)
        }

        webView.webViewClient = PageLoadWebViewClient()
        webView.webChromeClient = ProgressWebChromeClient()

        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        // Pinch zoom stays on through builtInZoomControls, while the on-screen zoom buttons are
        // hidden.
        webView.settings.displayZoomControls = false
        webView.settings.loadWithOverviewMode = true // 컨텐츠를 정해진 규격에 맞게 가져온다.
        webView.settings.useWideViewPort = true

        webView.settings.javaScriptEnabled = true // 옵션일 때 javascript 사용이 가능 해

        webView.settings.allowUniversalAccessFromFileURLs = false // 파일 URL 의 접근 제한을 유지한다

        webView.settings.databaseEnabled = true // db 를 허용한다.
        webView.settings.domStorageEnabled = true

        imgCloseButton = ImageView(this)
        imgCloseButton.setImageResource(R.drawable.nng_btn_close)
        imgCloseButton.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        imgCloseButton.isClickable = true
        imgCloseButton.setOnClickListener(this)

        wholeView = LinearLayout(this)
        wholeView.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        )

        wholeView.orientation = LinearLayout.VERTICAL
        wholeView.addView(webviewProgressBar)
        wholeView.addView(webView)

        val layout = RelativeLayout(this)
        layout.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        )
        layout.addView(wholeView)
        // It is added after wholeView, so the close image draws over the web content in the
        // top-left corner.
        layout.addView(imgCloseButton)

        setContentView(layout)
        val targetUrl = intent.getStringExtra("URL")
        webView.loadUrl(targetUrl)
    }

    inner class PageLoadWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            webviewProgressBar.visibility = ProgressBar.GONE
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            webviewProgressBar.visibility = ProgressBar.VISIBLE
        }

        /**
         * With this request-based callback, errors can come from any resource on the page, not
         * only the main frame, and each one hides the bar.
         */
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            webviewProgressBar.visibility = ProgressBar.GONE
            super.onReceivedError(view, request, error)
        }
    }

    inner class ProgressWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            webviewProgressBar.progress = newProgress
        }
    }
}
