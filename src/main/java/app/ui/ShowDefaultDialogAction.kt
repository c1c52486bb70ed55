package app.ui

import android.app.Activity

/** 기본 배너 다이얼로그를 열도록 요청 */
class ShowDefaultDialogAction(val activity: Activity) : () -> Unit {
    /**
     * A null body means the banner view gets no pending arguments.
     */
    override fun invoke() {
        DialogManager.FragmentHolder.host.show(activity, null, DefaultDialogFactory(this))
    }
}
