/*
 * Keeps one process-wide LoadingDialog and shows or hides it on the main thread, reposting calls
 * from other threads through ThreadHelper. The showLoading overloads all lead to the four-argument
 * form, with an empty message, not cancelable and no callback as defaults. Each show first hides
 * any visible loader, then sets up the dialog for the given context. Cancelling the dialog runs
 * the optional callback and drops the manager's reference.
 */
package com.cyrelia.common.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;

public class LoadingDialogManager {
    private static LoadingDialogManager sInstance;
    private LoadingDialog dialog;
    private OnCancelCallBack callback;

    private LoadingDialogManager() {

    }

    public interface OnCancelCallBack {
        void onCancel();
    }

    /**
     * synchronized keeps the lazy creation to a single instance even when first calls come from
     * several threads.
     */
    public synchronized static LoadingDialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoadingDialogManager();
        }
        return sInstance;
    }


    public void showLoading(Context context) {
        showLoading(context, "");
    }

    public void showLoading(final Context context, final String msg) {
        showLoading(context, msg, false);
    }

    public void showLoading(final Context context, final String msg, final boolean cancelable) {
        showLoading(context, msg, cancelable, null);
    }

    public void showLoading(final Context context, final String msg, final boolean cancelable, final OnCancelCallBack cancelCallback) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // A loader that is already showing is dismissed, and a new one is built for this
            // call's Activity and message.
            hideLoading();

            if (dialog == null || !dialog.isShowing()) {
                dialog = new LoadingDialog(context);
                dialog.setMsg(msg);
            }
            // The listener is set again on every call, so the latest callback is the one run; the
            // lambda parameter hides the field, hence the qualified
            // LoadingDialogManager.this.dialog.
            dialog.setOnCancelListener(dialog -> {
                SqLogUtil.e("弹窗取消掉了");
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
                LoadingDialogManager.this.dialog = null;
            });

            dialog.setCancelable(cancelable);
            // Only an Activity that is not finishing gets the dialog shown; for any other context
            // the dialog is built and kept in the field but not shown.
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                }
            }

        } else {
            ThreadHelper.getInstance().postRunInUiThread(() -> showLoading(context, msg, cancelable, cancelCallback));

        }
    }

    public boolean isShowing() {
        // An exception from isShowing is swallowed and reported as not showing.
        try {
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public void hideLoading() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            try {
                // The field is cleared only after a visible dialog is dismissed; a dialog that was
                // never shown stays referenced until the next show replaces it.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e) {
            }
        } else {
            ThreadHelper.getInstance().postRunInUiThread(this::hideLoading);
        }
    }

}
