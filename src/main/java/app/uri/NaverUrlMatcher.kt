/*
 * Decides whether a link counts as one of a fixed set of naver.com pages. isNaverUrl first
 * requires an http or https link whose host ends in that domain. It then accepts the link if
 * getQueryParameter finds logintype equal to applogin, or if the host plus path equals an entry of
 * naverHostPaths. mobileServiceUrls is an exact-match list used only when the link cannot be
 * parsed as a URL.
 */
package app.uri

import android.text.TextUtils
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.util.regex.Pattern

object NaverUrlMatcher {
    @JvmField
    val mobileServiceUrls =
        arrayOf("http://m.mail.naver.com/",
            "http://m.calendar.naver.com/main.nhn",
            "http://m.commcast.naver.com/",
            "http://m.commcast.naver.com/",
            "http://m.kin.naver.com/mobile/mykin/messageList.nhn",
            "http://m.ndrive.naver.com/",
            "http://m.nphoto.naver.com/",
            "http://m.contact.naver.com/",
            "http://m.note.naver.com/")
    /**
     * Compared exactly with host plus path: no scheme, no query, and no trailing slash for a bare
     * host.
     */
    @JvmField
    val naverHostPaths =
        arrayOf("m.mail.naver.com",
            "m.mail.naver.com/write/index.nhn",
            "m.calendar.naver.com/main.nhn",
            "m.calendar.naver.com",
            "m.kin.naver.com/mobile/mykin/messageList.nhn",
            "m.kin.naver.com/mobile/qna/question.nhn",
            "m.ndrive.naver.com",
            "m.nphoto.naver.com",
            "m.contact.naver.com",
            "moneybook.naver.com/m",
            "m.myshelf.naver.com",
            "m.memo.naver.com",
            "m.memo.naver.com/plugin/view.nhn",
            "m.memo.naver.com/mobile/memo.nhn",
            "m.note.naver.com",
            "m.me.naver.com/mobile/main.nhn",
            "nid.naver.com/mobile/user/help/myInfo.nhn",
            "m.bookmark.naver.com/mobile/index.nhn",
            "m.me.naver.com/mobile/main.nhn?vTabCode=V0001")

    fun getQueryParameter(url: String, parameterName: String): String? {
        // Only text after the first question mark is searched; the result is null when there is
        // none or the name is absent.
        val questionPosition = url.indexOf('?')

        if (questionPosition >= 0) {
            val findPos = url.indexOf(parameterName + "=", questionPosition + 1)
            val ampersandPos = url.indexOf('&', findPos)

            // Takes the value up to the next ampersand or the end and URL-decodes it. In
            // a?x=1&y=2%20b, y gives "2 b" and x gives "1".
            if (findPos >= 0) {
                return URLDecoder.decode(
                    if (ampersandPos >= 0) url.substring(
                        findPos + parameterName.length + 1,
                        ampersandPos
                    ) else url.substring(findPos + parameterName.length + 1)
                )
            }
        }

        return null
    }


    fun isNaverUrl(link: String): Boolean {
        var isNaverUrl = false

        if (Pattern.matches("https?://[^/]*\\.naver.com(/.*)?", link)) {
            // TODO :: 일단은 해당 url을 체크
            val loginType = getQueryParameter(link, "logintype")
            isNaverUrl = (loginType != null && loginType == "applogin")

            if (!isNaverUrl) {
                try {
                    val url = URL(link)
                    val host = url.host
                    val path = url.path
                    var checkUrl: String? = host

                    // A path of just "/" is dropped, so a host root matches an entry that is only
                    // the host. URL.path excludes the query, so the query never takes part in this
                    // comparison.
                    if (!TextUtils.isEmpty(path) && path.length > 1)
                        checkUrl += path

                    isNaverUrl = naverHostPaths.any { it == checkUrl }
                } catch (ignored: MalformedURLException) {
                    // Exact string match only, and this list is checked only when URL construction
                    // throws.
                    for (url in mobileServiceUrls) {
                        if (url == link) {
                            isNaverUrl = true
                            break
                        }
                    }
                }
            }
        }
        return isNaverUrl
    }
}
