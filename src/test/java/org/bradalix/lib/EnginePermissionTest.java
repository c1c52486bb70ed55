/*
 * Tests of the permission flow from EvtHelper.requestPermissions through the system request, the
 * answer, an optional settings-page detour, to nativeNotifyPermissionsResult as ShadowEvtHelper
 * records it. Each test starts the launcher without a game, asks with a bit mask, runs the posted
 * request with idle(), and answers through onRequestPermissionsResult as the system would. The
 * reported mask holds every permission granted so far, not only those of this request. The bits
 * used here are 0x1 for phone state, 8 for audio and 0x10 for camera.
 */
package org.bradalix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.ralravel.xgame.MainActivityFullScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** requestPermissions through PermissionRequester to nativeNotifyPermissionsResult's cumulative mask. */
@RunWith(RobolectricTestRunner.class)
public class EnginePermissionTest {

    @After
    public void tearDown() {
        EngineHost.end();
    }

    /**
     * Checks that the last request asked for this permission first, grants it in the application's
     * shadow before delivering the result so a later granted-mask read agrees, then runs what the
     * result posts.
     */
    private static void answer(MainActivityFullScreen activity, String permission, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        if (grant) shadowOf(activity.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        EngineHost.idle();
    }

    @Test
    public void resultsCarryEveryPermissionGrantedSoFar() {
        MainActivityFullScreen activity = EngineHost.start();
        // Mask 8 asks for audio alone; the return value is the request id the engine's answer must
        // carry.
        int audio = EvtHelper.requestPermissions(8, 0, 0, null, 0);
        EngineHost.idle();
        answer(activity, Manifest.permission.RECORD_AUDIO, true);
        // 0x10 asks for the camera, which is then refused.
        int camera = EvtHelper.requestPermissions(0x10, 0, 0, null, 0);
        EngineHost.idle();
        answer(activity, Manifest.permission.CAMERA, false);

        assertEquals(2, ShadowEvtHelper.named("nativeNotifyPermissionsResult").size());
        assertEquals(audio, ShadowEvtHelper.named("nativeNotifyPermissionsResult").get(0).arg(0));
        assertEquals(8, ShadowEvtHelper.named("nativeNotifyPermissionsResult").get(0).arg(1));
        assertEquals(camera, ShadowEvtHelper.named("nativeNotifyPermissionsResult").get(1).arg(0));
        // The second answer still carries 8: the mask is read from what is granted, and the
        // camera's refusal removes nothing.
        assertEquals("the refused camera adds nothing, audio stays", 8, ShadowEvtHelper.named("nativeNotifyPermissionsResult").get(1).arg(1));
    }

    @Test
    public void refusedPermissionWithDialogGoesThroughTheSettingsPage() {
        MainActivityFullScreen activity = EngineHost.start();
        // The second argument 0x10 names the camera too; here a refusal leads to a dialog instead
        // of an answer.
        int id = EvtHelper.requestPermissions(0x10, 0x10, 0, null, 0);
        EngineHost.idle();
        answer(activity, Manifest.permission.CAMERA, false);
        // While the dialog is up the engine has had no answer.
        assertEquals(0, ShadowEvtHelper.named("nativeNotifyPermissionsResult").size());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names the permission through its string resource, so a changed translation
        // still matches.
        assertTrue(shadowOf(dialog).getMessage().toString().contains(activity.getString(com.tg.xscs2.gb.R.string.PermissionName_CAMERA)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EngineHost.idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The settings page is started for a result with request code 2000 + id, which is how its
        // return is matched to this request.
        assertEquals(2000 + id, settings.requestCode);

        // back from the settings page with the camera allowed there
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // RESULT_CANCELED is what the settings page gives back; the answer depends on the grant
        // read afterwards, 0x10 here.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        EngineHost.idle();
        assertEquals(id, ShadowEvtHelper.named("nativeNotifyPermissionsResult").get(0).arg(0));
        assertEquals(0x10, ShadowEvtHelper.named("nativeNotifyPermissionsResult").get(0).arg(1));
    }

    @Test
    public void masksFollowThePermissionLevelsAndGrantBits() {
        MainActivityFullScreen activity = EngineHost.start();
        // levels: WriteSDCard 2 (bits 6), AudioRecord 1 (8), EnablePostNotice 1 (0x40), SendSms 0, IMEI 0
        assertEquals(0x4E, EvtHelper.capiGetReqPermissionMask());
        // 0x06 is WriteSDCard's two bits alone, the only entry at level 2.
        assertEquals(0x06, EvtHelper.capiGetShowDlgPermissionMask());
        assertEquals(0, EvtHelper.capiGetNecessaryPermissionMask());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // Phone state and camera granted give 0x1 | 0x10 = 0x11; audio and storage add nothing
        // since they were not granted.
        assertEquals(0x1 | 0x10, PermissionRequester.getGrantedMask(activity, -1));
    }

    /** A request the system breaks off comes back with no results; the engine is still answered. */
    @Test
    public void interruptedRequestStillAnswersTheEngine() {
        MainActivityFullScreen activity = EngineHost.start();
        int id = EvtHelper.requestPermissions(8, 0, 0, null, 0);
        EngineHost.idle();
        // Empty arrays act out a request the system broke off.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        EngineHost.idle();
        assertEquals(1, ShadowEvtHelper.named("nativeNotifyPermissionsResult").size());
        // Even with no results the engine gets one answer with the request's id.
        assertEquals(id, ShadowEvtHelper.named("nativeNotifyPermissionsResult").get(0).arg(0));
    }
}
