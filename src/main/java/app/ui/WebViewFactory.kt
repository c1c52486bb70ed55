/*
 * Builds a `WebViewFragment` for the activity whose first page is the given URL; the dialog
 * argument is ignored.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import com.navercorp.nng.android.sdk.ui.WebViewFragment

/** 지정한 URL을 로드하는 WebViewFragment를 생성 */
class WebViewFactory(
    private val activity: Activity,
    private val url: String
) : (Dialog) -> WebViewFragment {
    override fun invoke(p1: Dialog) =
        WebViewFragment(activity).apply { firstLoadingUrl = url }
}
