/*
 * Base for dialog fragments. It adds a way to show a dialog after state has been saved, a way to
 * show nested dialogs, resource lookups that prefer the attached activity, and an external dismiss
 * listener. onCreate sets a no-title style, and onViewCreated installs this class as the dialog's
 * key listener so subclasses can override onKey. The system UI is hidden in two places: in
 * showAllowingStateLoss on the activity found through SQContextWrapper, and in onStart on the
 * attached activity.
 */
package com.cyrelia.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.common.util.StatusBarUtil;

import java.lang.reflect.Field;

/**
 * 对外弹出 Dialog 的基类，可在此增加各类全局控制方法
 */
public class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Optional; it is called after the framework's own dismiss handling, and each
     * setOnDismissListener call replaces it.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(this);
        }
    }

    public void showAllowingStateLoss(FragmentManager fragmentManager, String tag) {
        Activity activity = SQContextWrapper.getActivity();
        Window window = activity.getWindow();
        if (window != null) {
            StatusBarUtil.hideSystemUI(window);
        }
        // These two private DialogFragment flags are set the same way show() sets them, so the
        // dialog counts as shown by this fragment when it is later dismissed. If a field is
        // missing, only the stack trace is printed and the show continues.
        try {
            Field mDismissField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissField.setAccessible(true);
            mDismissField.set(this, false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    public void showOtherDialogFragment(DialogFragment otherDialogFragment, String tag) {
        try {
            Activity activity = getActivity();
            // Nothing is shown once the host activity is gone or finishing, and any exception is
            // reported rather than thrown.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (otherDialogFragment instanceof BaseDialogFragment) {
                ((BaseDialogFragment) otherDialogFragment).showAllowingStateLoss(activity.getFragmentManager(), tag);
            } else {
                otherDialogFragment.show(activity.getFragmentManager(), tag);
            }
        } catch (Exception e) {
            BuglessAction.reportCatchException(e, BuglessActionType.DEV_CATCH);
        }
    }

    /**
     * 弹窗套弹窗
     */
    public void showOtherDialogFragment(DialogFragment DialogFragment) {
        // The tag is the dialog's simple class name, so two dialogs of the same class share one
        // tag.
        String tag = DialogFragment.getClass().getSimpleName();
        showOtherDialogFragment(DialogFragment, tag);
    }

    public int getColorById(int id) {
        // When the fragment is not attached, this falls back to the resource util's own context
        // lookup.
        if (getActivity() != null) {
            return SqResUtilEx.getColorById(getActivity(), id);
        }
        return SqResUtilEx.getColorById(id);
    }

    public int getDimenById(int id) {
        if (getActivity() != null) {
            return SqResUtilEx.getDimenById(getActivity(), id);
        }
        return SqResUtilEx.getDimenById(id);
    }

    public String getStringById(int id) {
        if (getActivity() != null) {
            return SqResUtilEx.getStringById(getActivity(), id);
        }
        return SqResUtilEx.getStringById(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            StatusBarUtil.hideSystemUI(getActivity());
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves every key to the dialog's default handling.
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.mOnDismissListener != null) {
            this.mOnDismissListener.onDismiss(dialog);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }
}
