/*
 * RequestCallback base that shows the shared loading popup while a call runs. onPreExecute sets
 * PopupHelper.showing and posts a ShowPopupTask for the activity. onFinish clears the flag and
 * dismisses the popup that PopupHelper.popupRef still holds. Subclasses supply only onSuccess.
 */
package callbacks;

import android.app.Activity;
import android.widget.PopupWindow;

import app.popup.PopupHelper;
import app.popup.ShowPopupTask;

/**
 * Shows the loading popup over the activity while the call runs, and hands the data to onSuccess.
 */
public abstract class ApiResponseCallback<T> implements RequestCallback<T> {

    public final Activity activity;

    public ApiResponseCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public abstract void onSuccess(T data);

    @Override
    public void onPreExecute() {
        // Without an activity, no popup is posted.
        if (activity != null) {
            PopupHelper.showing = true;
            PopupHelper.mainHandler.post(new ShowPopupTask(activity, null));
        }
    }

    @Override
    public void onFinish(boolean isSuccessful) {
        PopupHelper.showing = false;
        PopupWindow popup = PopupHelper.popupRef == null ? null : PopupHelper.popupRef.get();
        if (popup != null) {
            popup.dismiss();
            PopupHelper.popupRef = null;
        }
    }
}
