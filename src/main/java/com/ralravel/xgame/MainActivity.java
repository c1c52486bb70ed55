/*
 * Bridges runtime permission requests between the host event system and Android. onHostEvent
 * creates a PermissionRequester, keeps it in permissionRequests and starts it. System results and
 * returns from the app settings screen are routed back to the matching requester by code. When a
 * requester reports completion, it is dropped from the list, and its granted mask is merged into
 * EvtHelper and passed to native code. showOpenSettingsDialog lets the user either open the
 * settings page, which returns with code 2000 plus the request id, or decline, which rechecks the
 * request at once.
 */
package com.ralravel.xgame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.tg.xscs2.gb.R;

import java.util.ArrayList;

import org.bradalix.lib.EvtActivity;
import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.PermissionRequester;

public class MainActivity extends EvtActivity implements PermissionRequester.PermissionCallback {
    /**
     * Requests still in progress; each is removed when its completion callback arrives.
     */
    ArrayList<PermissionRequester> permissionRequests = new ArrayList<>();
    ArrayList<Object> pendingObjects = new ArrayList<>();

    private void completePermissionRequest(int requestCode, boolean goSetting) {
        Log.i("xgame-log", "onPermissionSettingsDialogComplete");
        for (int i = 0; i < this.permissionRequests.size(); i++) {
            final PermissionRequester permissionRequester = this.permissionRequests.get(i);
            // Only the first requester with a matching id is rechecked, since the method returns
            // right after.
            if (permissionRequester.getRequestCode() == requestCode) {
                permissionRequester.checkPermissions(goSetting);
                return;
            }
        }
    }

    private void dispatchPermissionResult(int requestCode, int resultMask, boolean goSetting, boolean isHasRefused) {

        // The mask accumulates across requests, so bits granted earlier stay set and native code
        // receives the combined mask, not just this result.
        EvtHelper.permissionMask |= resultMask;
        // Only this result's bits are tested for 0x4, not the accumulated mask.
        if((resultMask & 0x4) != 0){
            EvtHelper.onExtraPermissionGranted();
        }
        EvtHelper.nativeNotifyPermissionsResult(requestCode, EvtHelper.permissionMask, isHasRefused ? 1 : 0);
    }

    private void openAppSettings(int requestCode) {
        Log.i("xgame-log", "openPermissionSettings");
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        settingsIntent.setData(uri);
        // Offsetting by 2000 lets onActivityResult recognise a settings return and recover the id:
        // request 7 comes back as 2007.
        startActivityForResult(settingsIntent, 2000 + requestCode);
    }

    @Override
    public void onPermissionCheckComplete(final int id, final int resultMask, final boolean isReqComplete, final boolean isHasRefused) {
        boolean goSetting = false;
        int i = 0;
        while (true) {
            if (i >= this.permissionRequests.size()) {
                break;
            }
            final PermissionRequester permissionRequester = this.permissionRequests.get(i);
            if (permissionRequester.getRequestCode() == id) {
                goSetting = (permissionRequester.mSkipEncourage && !isReqComplete) && !goSetting;
                // The loop breaks right after removal, so the shifted indices are never read.
                this.permissionRequests.remove(i);
                break;
            }
            i++;
        }
        this.dispatchPermissionResult(id, resultMask, goSetting, isHasRefused);
    }

    @Override
    public void showOpenSettingsDialog(final String message, final int requestCode, final boolean showExitText) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(true).setPositiveButton(this.getString(R.string.ToSetText), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                dialogInterface.dismiss();
                MainActivity.this.openAppSettings(requestCode);
            }
        }).setNegativeButton(this.getString(showExitText ? R.string.ExitGameText : R.string.CancelText), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                dialogInterface.dismiss();
                // Declining rechecks the request with goSetting true, whereas a return from
                // settings rechecks with false.
                MainActivity.this.completePermissionRequest(requestCode, true);
            }
        }).create();
        alertDialog.show();
    }

    @Override
    public void onHostEvent(final int requestId, final int mask, final int showDlgMask, final int necessaryMask, final String title, final int flags) {
        final PermissionRequester permissionRequester = new PermissionRequester(this, requestId, mask, showDlgMask, necessaryMask, title, flags);
        this.permissionRequests.add(permissionRequester);
        PermissionRequester.startRequest(permissionRequester);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any code from 2000 up is treated as a settings return; smaller codes go only to the
        // superclass.
        if (requestCode >= 2000) {
            completePermissionRequest(requestCode - 2000, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int permissionRequestCode, final String[] permissions, final int[] grantResults) {
        for (int i = 0; i < this.permissionRequests.size(); i++) {
            final PermissionRequester permissionRequester = this.permissionRequests.get(i);
            Log.i("xgame-log", "MainActivity.onRequestPermissionsResult id=" + permissionRequester.getRequestCode() + " requestCode=" + permissionRequestCode);
            // Matching here uses the requester's permission request code, not the id used by the
            // other lookups.
            if (permissionRequester.getPermissionRequestCode() == permissionRequestCode) {
                permissionRequester.onRequestPermissionsResult(permissionRequestCode, permissions, grantResults);
                break;
            }
        }
        // The delegate sees every permission result, whether or not a requester matched.
        if (EvtHelper.getPermissionResultDelegate() != null) {
            EvtHelper.getPermissionResultDelegate().onRequestPermissionsResult(permissionRequestCode, permissions, grantResults);
        }
    }
}
