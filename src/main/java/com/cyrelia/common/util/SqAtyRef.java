/*
 * Tracks the front activity through a weak reference. SQContextWrapper.init sets it, and so do the
 * lifecycle callbacks once they are registered; it is cleared when that activity is destroyed.
 * Each getInstance call tries to register with the Application, so the callbacks start as soon as
 * the wrapper yields one. It also shows dialog fragments on the tracked or given activity, and
 * only logs when there is none or the activity is finishing.
 */
package com.cyrelia.common.util;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.ui.dialog.BaseDialogFragment;

import java.lang.ref.WeakReference;

/**
 * The activity in front. It follows the activity lifecycle itself once the Application is
 * reachable through SQContextWrapper.
 */
public class SqAtyRef implements Application.ActivityLifecycleCallbacks {

    private static final SqAtyRef sInstance = new SqAtyRef();

    /**
     * A weak reference, so holding it does not keep the activity alive; get() returns null once
     * the activity is collected.
     */
    private WeakReference<Activity> mActivity;
    private Application mApplication;

    private SqAtyRef() {
    }

    public static SqAtyRef getInstance() {
        sInstance.register();
        return sInstance;
    }

    /**
     * The identity check registers each Application only once, so callbacks are not delivered
     * twice. Until the wrapper can supply an Application, the context is null or of another kind,
     * and nothing happens.
     */
    private synchronized void register() {
        Context context = SQContextWrapper.getApplicationContext();
        if (context instanceof Application && context != mApplication) {
            mApplication = (Application) context;
            mApplication.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Package-private: outside these callbacks, only code in this package can set it, such as
     * SQContextWrapper.init.
     */
    void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return mActivity == null ? null : mActivity.get();
    }

    public void showDialogFragment(DialogFragment dialog) {
        showDialogFragment(getActivity(), dialog);
    }

    public void showDialogFragment(DialogFragment dialog, String tag) {
        showDialogFragment(getActivity(), dialog, tag);
    }

    public static void showDialogFragment(Activity activity, DialogFragment dialog) {
        // The default tag is the dialog's simple class name, so an AgreementBottomDialog is tagged
        // "AgreementBottomDialog".
        showDialogFragment(activity, dialog, dialog.getClass().getSimpleName());
    }

    public static void showDialogFragment(Activity activity, DialogFragment dialog, String tag) {
        if (activity == null || activity.isFinishing()) {
            SqLogUtil.e("【SqAtyRef】no activity to show " + tag);
            return;
        }
        // BaseDialogFragment instances go through their own showAllowingStateLoss; any other
        // dialog uses the platform show.
        if (dialog instanceof BaseDialogFragment) {
            ((BaseDialogFragment) dialog).showAllowingStateLoss(activity.getFragmentManager(), tag);
        } else {
            dialog.show(activity.getFragmentManager(), tag);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Setting it again on resume makes an activity the front one again when the user comes
        // back to it.
        setActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only when the destroyed activity is the tracked one; a background
        // activity that ends leaves it as it is.
        if (getActivity() == activity) {
            mActivity = null;
        }
    }
}
