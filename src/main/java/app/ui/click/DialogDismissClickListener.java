package app.ui.click;

import android.content.DialogInterface;
import android.view.View;

/**
 * 버튼 요소를 클릭 했을 때 주어진 DialogInterface.OnClickListener 를 실행하고,
 * 주어진 다이얼로그를 닫는 클릭 리스너.
 */
public final class DialogDismissClickListener implements View.OnClickListener {

    public final DialogInterface.OnClickListener listener;
    public final SimpleDialog dialog;

    /**
     * 다이얼로그 사라질 때 동작 추가하는 클릭 리스너 생성자.
     *
     * @param dialog          닫을 다이얼로그
     * @param onClickListener 클릭 리스너
     */
    public DialogDismissClickListener(SimpleDialog dialog, DialogInterface.OnClickListener onClickListener) {
        this.dialog = dialog;
        this.listener = onClickListener;
    }

    /**
     * The clicked view is ignored; only the stored dialog and listener are used.
     */
    @Override
    public final void onClick(View view) {
        // The listener runs first, with button index 0, and only when both listener and dialog are
        // set.
        if (listener != null && dialog != null) {
            listener.onClick(dialog, 0);
        }
        // Dismiss follows the listener and also runs when no listener was given.
        dialog.dismiss();
    }
}
