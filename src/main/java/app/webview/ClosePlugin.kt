/*
 * Handles URLs whose scheme contains "glink". When the URL's host is exactly "close", it calls
 * finishSdk and consumes the URL. Other hosts, and URLs that fail to parse, return false.
 */
package app.webview

import android.net.Uri
import android.webkit.WebView
import com.navercorp.nng.android.sdk.NNGLink

class ClosePlugin(val pluginHost: WebViewHandler.ActivityProvider) : WebViewHandler() {

	override fun shouldOverrideUrl(view: WebView?, url: String?, data: Any?): Boolean {
		val host = pluginHost.getParentActivity()
		try {
			val requestUrl = Uri.parse(url)
			val pathHost = requestUrl.getHost()
			if(pathHost != null) {
				when(pathHost) {
					"close" ->{
						NNGLink.finishSdk()
						return true
					}
				}
			}
		}catch (e:Exception) {
		}

		return false
	}

	override fun handleScheme(url: String?): Boolean {
		val requestUrl = Uri.parse(url)
		val scheme = requestUrl.getScheme()

		// Containment, not equality, so "myglink" or "glinkx" schemes are claimed too.
		val result = (scheme != null) && scheme.contains("glink")
		return result
	}

}
