package app.ui

import android.app.Activity

/** 지정한 feedId 에 해당하는 피드 리스트 다이얼로그를 열도록 요청 */
class ShowDialogAction(
    val activity: Activity,
    val feedId: Int
) : () -> Unit {
    /**
     * The Int feedId is passed as the body, so the list view receives it.
     */
    override fun invoke() {
        DialogManager.FragmentHolder.host.show(activity, feedId, FeedListFactory(this))
    }
}
