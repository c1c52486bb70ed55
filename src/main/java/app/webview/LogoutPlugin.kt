/*
 * Claims URLs on the listed service hosts that end with "#logout". Handling closes the top screen
 * of the current dialog: it pops the top fragment when the back stack holds more than one entry,
 * otherwise it dismisses the dialog. It returns true even when no dialog is current, so a claimed
 * logout URL is never loaded.
 */
package app.webview

import android.net.Uri
import android.util.Log
import android.webkit.WebView
import app.ui.DialogManager
import com.navercorp.nng.android.sdk.api.Host

class LogoutPlugin(val pluginHost: WebViewHandler.ActivityProvider) : WebViewHandler() {

	override fun shouldOverrideUrl(view: WebView?, url: String?, data: Any?): Boolean {
		val dlg = DialogManager.currentDialog
		if(dlg != null) {
			val stackCount = dlg.stackManager.backStack.size
			if(stackCount > 1) {
				dlg.stackManager.popTopFragment()
			}else  {
				dlg.dismiss()
			}
		}

		return true
	}

	override fun handleScheme(url: String?): Boolean {
		Log.d("ExternalHostUriPlugin", "url:" + url)
		val requestUrl = Uri.parse(url)

		val host = requestUrl.host
		val isLogoutUrl:Boolean
		if (host != null && url != null) {
			val isCorrectHost = isHostOrSubdomain(host, "ncc.naver.com") || isHostOrSubdomain(host, "game.naver.com") || isHostOrSubdomain(host, Host.NNG_WEB.domain)
			// The fragment must end the URL, so "…#logout" matches but "…#logout&x" does not.
			val isValidUrl = url.endsWith("#logout")
			isLogoutUrl = isCorrectHost && isValidUrl

		}else {
			isLogoutUrl = false
		}

		return isLogoutUrl
	}

}
