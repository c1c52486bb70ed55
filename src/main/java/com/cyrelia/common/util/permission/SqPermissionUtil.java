/*
 * Collects permissions on a builder tied to one activity. If all are granted already it reports
 * them at once; otherwise it attaches a RequestFragment without a view, which asks the system when
 * it resumes and splits the answer into granted and denied lists. The fragment takes the list and
 * the callback as fields. It clears them and removes itself before calling back, so each answer is
 * delivered once.
 */
package com.cyrelia.common.util.permission;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions: with(activity).permissions(list).request(callback). Permissions
 * already granted are reported at once; the others are asked through a fragment without a view
 * added to the activity, which hands the answer to the callback.
 */
public class SqPermissionUtil {

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private SqPermissionUtil(Activity activity) {
        mActivity = activity;
    }

    public static SqPermissionUtil with(Activity activity) {
        return new SqPermissionUtil(activity);
    }

    public SqPermissionUtil permissions(List<String> permissions) {
        if (permissions != null) {
            // Calls add up and keep duplicates; a null list is ignored.
            mPermissions.addAll(permissions);
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        // With no activity, a finishing one, or an empty list, the callback is never called.
        if (mActivity == null || mActivity.isFinishing() || mPermissions.isEmpty()) {
            return;
        }
        if (PermissionUtil.isGrantedPermissions(mActivity, mPermissions)) {
            // The callback gets a copy of the list, and true because every permission was granted.
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        // Below Android 6.0 permissions are granted at install, so a list that is not fully
        // granted gets no callback at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // The fragment shares this builder's list, not a copy.
        fragment.mPermissions = mPermissions;
        fragment.mCallback = callback;
        // The fragment is added by TAG without a view; commitAllowingStateLoss lets this run even
        // after the activity has saved its state.
        mActivity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.TAG)
                .commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        static final String TAG = "SqPermissionRequest";
        static final int REQUEST_CODE = 0x5150;

        List<String> mPermissions;
        OnPermissionCallback mCallback;
        private boolean mRequested;

        @Override
        public void onResume() {
            super.onResume();
            // A fragment with no list removes itself, for example one the system re-created
            // through its empty constructor.
            if (mPermissions == null) {
                remove();
                return;
            }
            // The system's permission dialog pauses the activity; it is asked once only.
            if (!mRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mRequested = true;
                requestPermissions(mPermissions.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results with another request code, or after the callback has been dropped, are
            // ignored.
            if (requestCode != REQUEST_CODE || mCallback == null) {
                return;
            }
            List<String> asked = PermissionUtil.asArrayList(permissions);
            List<String> granted = PermissionUtil.getGrantedPermissions(asked, grantResults);
            List<String> denied = PermissionUtil.getDeniedPermissions(asked, grantResults);
            OnPermissionCallback callback = mCallback;
            // State is cleared and the fragment removed before the callback runs, so a later
            // resume finds a null list and removes the fragment instead of asking again.
            mPermissions = null;
            mCallback = null;
            remove();
            if (!granted.isEmpty()) {
                // onGranted comes first even when some were denied; its flag is then false, and
                // onDenied follows.
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                boolean never = false;
                for (String permission : denied) {
                    // A denied permission for which no rationale would be shown counts as denied
                    // for good, and one such permission sets the flag for the whole list.
                    if (getActivity() != null && !getActivity().shouldShowRequestPermissionRationale(permission)) {
                        never = true;
                    }
                }
                callback.onDenied(denied, never);
            }
        }

        private void remove() {
            if (getFragmentManager() != null) {
                // getFragmentManager is null once the fragment is detached, and the removal is
                // skipped then.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
