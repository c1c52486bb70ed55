package app.ui

import android.app.Activity

/** URL 을 지정한 Activity 컨텍스트에서 웹뷰로 열도록 요청 */
class UrlOpenAction(private val activity: Activity) : (String) -> Unit {
    override fun invoke(p1: String) {
        // currentActivity is updated before showing, as the feed paths in DialogManager also do.
        DialogManager.currentActivity = activity
        DialogManager.FragmentHolder.host.show(activity, p1, WebViewFactory(activity, p1))
    }
}
