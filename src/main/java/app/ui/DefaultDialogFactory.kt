package app.ui

import android.app.Dialog
import app.banner.ui.BannerFragment

/** 요청한 Activity 로 기본 배너 화면을 생성 */
class DefaultDialogFactory(val action: ShowDefaultDialogAction) : (Dialog) -> BannerFragment {
    /**
     * The dialog argument is unused. The view is built from the action's activity.
     */
    override fun invoke(p1: Dialog) = BannerFragment(action.activity)
}
