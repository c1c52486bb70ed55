/*
 * WebViewClient that passes page start, finish and error callbacks to an optional PageListener and
 * lets a list of WebViewHandler plugins decide which URLs to intercept. The constructor adds a
 * SchemeIntentPlugin, so the list starts with one plugin; callers may add more to the public
 * plugins Vector. A URL checked through the String overload of shouldOverrideUrlLoading first
 * reports a page start to the listener, then goes through dispatchToPlugins.
 */
package app.feed

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.screen.DeviceSupport
import app.webview.SchemeIntentPlugin
import app.webview.WebViewHandler
import java.util.Vector

class PluginWebViewClient(parent: WebViewHandler.ActivityProvider) : WebViewClient() {

	interface PageListener {
		fun onPageStarted2(view: WebView, url: String?)

		fun onPageFinished2(view:WebView, url:String?)

		fun onHttpError(view: WebView, code: Int, isMain: Boolean)
	}

	val plugins = Vector<WebViewHandler>()

	var pageListener: PageListener? = null

	init{
		plugins.add(SchemeIntentPlugin(parent))
	}

	fun dispatchToPlugins(view: WebView?, url:StringBuffer): Boolean {
		val url = url.toString()

		if(!plugins.isEmpty()) {
			for(plugin in plugins) {
				if(plugin.handleScheme(url)) {
					val handled = plugin.shouldOverrideUrl(view, url, null)
					if(handled) {
						return true
					}
				}
			}
		}

		return false
	}

	override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {

		super.doUpdateVisitedHistory(view, url, isReload)
	}

	override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
		// Both this callback and the String overload below call onPageStarted2, so one navigation
		// can reach the listener twice.
		pageListener?.onPageStarted2(view!!, url)
		super.onPageStarted(view, url, favicon)
	}

	override fun onPageFinished(view: WebView, url: String) {
		pageListener?.onPageFinished2(view, url)
		super.onPageFinished(view, url)
	}

	/**
	 * Network errors always report code -1 with the last argument false, while HTTP errors pass
	 * true.
	 */
	override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
		pageListener?.onHttpError(view!!,
				if(DeviceSupport.isEnabled()) -1 else -1, false)
		super.onReceivedError(view, request, error)
	}

	override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
		// The real status code is passed only when DeviceSupport.isEnabled() is true; otherwise
		// -1.
		pageListener?.onHttpError(view!!,
				if(DeviceSupport.isEnabled()) response!!.statusCode else -1, true)
		super.onReceivedHttpError(view, request, response)
	}

	override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
		// The base class forwards this to the String overload below, so the same plugin dispatch
		// runs.
		return super.shouldOverrideUrlLoading(view, request)
	}

	override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
		pageListener?.onPageStarted2(view, url)

		return dispatchToPlugins(view, StringBuffer(url))
	}

}
