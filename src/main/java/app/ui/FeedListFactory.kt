package app.ui

import android.app.Dialog
import app.banner.ui.FeedListFragment

/** 요청한 Activity 로 피드 리스트 화면을 생성 */
class FeedListFactory(val action: ShowDialogAction) : (Dialog) -> FeedListFragment {
    /**
     * The dialog argument is unused. The view is built from the action's activity.
     */
    override fun invoke(p1: Dialog) = FeedListFragment(action.activity)
}
