/*
 * Default plugin that claims every string URLUtil does not treat as a valid URL, such as tel:,
 * sms: or custom schemes. Handling first tries UriActionRunner.launchUri. If that fails on a
 * device without telephony, sms, mms and tel URLs return false. Anything else falls back to
 * doActionView and counts as handled.
 */
package app.webview

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.util.Log
import android.webkit.URLUtil
import android.webkit.WebView
import app.uri.UriActionRunner
import java.util.regex.Pattern

class SchemeIntentPlugin(val pluginHost: WebViewHandler.ActivityProvider) : WebViewHandler() {

	override fun shouldOverrideUrl(view: WebView?, url: String?, data: Any?): Boolean {
		val host = pluginHost.getParentActivity()

		var handled:Boolean
		try {
			handled = UriActionRunner.launchUri(host, url)
			if (!handled) {
				val isTelSupported:Boolean
				if(host != null) {
					val pm = host.getPackageManager()
					val tm = host.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
					val hasFeature = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
					// Either the telephony feature flag or a phone type other than NONE counts as
					// telephony support.
					val hasTelePhonyService = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
					isTelSupported =  hasFeature || hasTelePhonyService
				}else {
					isTelSupported = false
				}

				if (!isTelSupported) {
					val isSMSUrl = Pattern.matches("(sms|mms):.*", url)
					val isTelUrl = Pattern.matches("tel:.*", url)
					if (isSMSUrl || isTelUrl) {
						// handled is false here, so the URL is left unconsumed for any later
						// plugin or the WebView.
						return handled
					}
				}
			}

			if (!handled) {
				UriActionRunner.doActionView(host, url)
				handled = true
			}
		}catch(e:Exception){
			Log.w("SchemeIntentPlugin", "Unable to handle scheme url", e)
			// Exceptions are logged and the URL is still reported as handled, so the WebView never
			// tries to load it.
			handled = true
		}

		return handled
	}

	// default plugin!
	override fun handleScheme(url: String?): Boolean {
		// Scheme-only strings such as "tel:123" fail this check and are claimed; http and https
		// URLs pass it and are not.
		val isValidUrl = URLUtil.isValidUrl(url)
		val schemes = UriActionRunner.schemeActions
		return !isValidUrl
	}

}
