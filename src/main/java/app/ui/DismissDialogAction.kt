package app.ui

/** 현재 열린 다이얼로그를 닫도록 요청 */
object DismissDialogAction : () -> Unit {
    override fun invoke() {
        // This does nothing when no dialog is open. Dismissal runs the cleanup listener set in
        // createDialog.
        DialogManager.currentDialog?.dismiss()
    }
}
