/*
 * Chooses which URLs are handed off instead of loading in the WebView. handleScheme keeps
 * login-related URLs inside and claims other URLs that have a host, except inapp_ paths on the
 * listed service hosts and the photoviewer host. shouldOverrideUrl passes a claimed URL to
 * UriActionRunner.doActionView and treats an exception as not handled.
 */
package app.webview

import android.net.Uri
import android.util.Log
import android.webkit.WebView
import app.uri.NaverUrlMatcher
import app.uri.UriActionRunner
import com.navercorp.nng.android.sdk.api.Host
import java.util.regex.Pattern

class ExternalHostPlugin(val pluginHost: WebViewHandler.ActivityProvider) : WebViewHandler() {

	override fun shouldOverrideUrl(view: WebView?, url: String?, data: Any?): Boolean {
		val host = pluginHost.getParentActivity()
		var handled:Boolean
		try{
			handled = UriActionRunner.doActionView(host, url)
		}catch (e:Exception){
			handled = false
		}

		return handled
	}

	override fun handleScheme(url: String?): Boolean {
		Log.d("ExternalHostUriPlugin", "url:$url")
		val requestUrl = Uri.parse(url)
		val isLoginPage:Boolean
		// A match here or on any check below sets isLoginPage, and such URLs are never claimed.
		// Anything NaverUrlMatcher.isNaverUrl accepts is kept inside the same way.
		if(Pattern.matches("https?://([^/]*\\.)?nid.naver.com/nidlogin.login(\\?.*)?", url)) {
			isLoginPage = true
		}
		else if(NaverUrlMatcher.isNaverUrl(url!!)
				|| Pattern.matches("https?://([^/]*\\.)?nid.naver.com/signin(/.*)?", url)
				|| Pattern.matches("https?://([^/]*\\.)?nid.naver.com/nidlogin.logout(\\?.*)?", url)
				|| Pattern.matches("https?://([^/]*\\.)?nid.naver.com/login/scheme.redirect(\\?.*)?", url)
		) {
			isLoginPage = true
		}else {
			isLoginPage = false
		}

		// 로그인 url은 내부에서 처리한다.
		if(isLoginPage) {
			return false
		}

		val host = requestUrl.host
		if (host != null) {
			var isNNGHost = isHostOrSubdomain(host, "ncc.naver.com") || isHostOrSubdomain(host, "game.naver.com") || isHostOrSubdomain(host, Host.NNG_WEB.domain)
			val isPhotoviewerUrl = isHostOrSubdomain(host, "m.photoviewer.naver.com")
			// Only the first path segment counts: "/inapp_feed/3" qualifies, "/feed/inapp_3" does
			// not.
			val isNoramlUrl = (if (requestUrl.pathSegments.size > 0) requestUrl.pathSegments.get(0).startsWith("inapp_") else false)
			// A URL is kept inside only if it is a listed host with an inapp_ first segment, or
			// any photoviewer URL; every other URL with a host is claimed.
			return !(isNNGHost && isNoramlUrl || isPhotoviewerUrl)
		}

		// URLs without a host, such as "about:blank", are left to the WebView.
		return false
	}

}

/** The host is the domain itself or one of its subdomains (a plain substring does not count). */
internal fun isHostOrSubdomain(host: String, domain: String): Boolean {
	// For example, "m.example.com" matches "example.com", but "badexample.com" does not, because
	// the check needs the leading dot.
	return host.equals(domain, ignoreCase = true) || host.endsWith(".$domain", ignoreCase = true)
}
