/*
 * Implements PlatformSDKDelegate with mostly empty hooks and turns SDK outcomes into messages for
 * EvtHelper, each framed as nativeBeginPostMsg, an integer message id, its payload fields if any,
 * then nativeEndPostMsg. Initialization state lives in sdkState: game actions submitted while it
 * is pending are queued and replayed by onInitSuccess, which then marks it initialized. An init
 * result that arrives before initSdk has attached the activity is stored and replayed by initSdk,
 * so the two may come in either order. readGidPidFromAssets fills the gid and pid fields from an
 * XML asset.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.RequiresPermission;

import com.tg.xscs2.gb.R;

import java.io.InputStream;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PlatformSDK implements PlatformSDKDelegate {

    /**
     * Shared by all instances; set from a boolean resource in initSdk and gating the debug logs in
     * the result callbacks.
     */
    public static boolean debugLog = false;
    protected Activity activity;
    protected String initErrorMsg;
    protected boolean started = false;
    protected boolean agreementAvailable = false;
    protected boolean webPageEnabled = false;
    protected boolean activityReady = false;
    protected boolean gameActionAvailable = false;
    /**
     * 0 means no stored result, 1 success, 2 failure; written only when onInitResult runs before
     * initSdk, and read by initSdk.
     */
    protected byte initResultState = 0;
    protected int initErrorCode = 0;
    /**
     * Starts at 2 (pending) and becomes 1 in onInitSuccess; volatile so a change made on one
     * thread is seen by others. submitGameAction drops actions in any other state.
     */
    protected volatile int sdkState = 2;
    /**
     * Created on the first queued action, holds at most 32 and is cleared after replay.
     */
    protected int[] pendingActions = null;
    protected int pendingActionCount = 0;
    protected int reserved = 0;
    /**
     * Both stay -1 until readGidPidFromAssets finds them.
     */
    protected int gid = -1;
    protected int pid = -1;

    /**
     * Each message is bracketed by begin and end calls, here id 1014 with the URL as one string
     * field.
     */
    public static void setAgeIconUrl(String url) {
        Log.i("xgame-log", "--->PlatformSDK.setAgeIconUrl:" + url);
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1014);
        EvtHelper.nativePostMsgString(url);
        EvtHelper.nativeEndPostMsg();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void setFloatViewVisible(boolean visible) {
    }

    @Override
    public boolean isInitSuccessed() {
        return sdkState == 1;
    }

    @Override
    public void onAgeIconClicked() {
    }

    @Override
    public void setTrialState(boolean visible) {
    }

    /**
     * All live and replayed actions reach this method; in this class throw null raises a
     * NullPointerException.
     */
    public void sendGameAction(int action) {
        throw null;
    }

    /**
     * While pending, actions are queued in arrival order and those past the 32nd are dropped,
     * though still logged; once initialized they go straight to sendGameAction.
     */
    @Override
    public void submitGameAction(int action) {
        if (this.sdkState == 2) {
            if (this.pendingActions == null) {
                this.pendingActions = new int[32];
            }
            if (this.pendingActionCount < 32) {
                this.pendingActions[this.pendingActionCount++] = action;
            }
            Log.i("xgame-log", "--->PlatformSDK.submitGameActionHandle 缓存 action " + action);
        } else if (this.sdkState == 1) {
            sendGameAction(action);
        }
    }

    @Override
    public void attachActivity(Activity activity) {
    }

    @Override
    public void destroyFloatView() {
        postGameEvent(3, 18);
    }

    @Override
    public ClassLoader wrapClassLoader(ClassLoader orig) {
        return null;
    }

    @Override
    public void setAgreementShown(boolean shown) {
    }

    @Override
    public boolean hasAgreement() {
        return this.agreementAvailable;
    }

    /**
     * The activity and the ready flag are set before the stored result is replayed, since the
     * failure path needs the activity for resources and the dialog, and later onInitResult calls
     * then act at once.
     */
    @Override
    public void initSdk(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        debugLog = activity.getResources().getBoolean(R.bool.EnablePlatSDKLog);

        activityReady = true;
        // Replay an init result that arrived before the activity was attached
        switch (initResultState) {
            case 0:
                break;
            case 1:
                onInitSuccess();
                break;
            // A stored failure without a message falls back to the InitFail string, as
            // onInitResult does.
            default:
                int i = PlatformSDK.this.initErrorCode;
                String str = PlatformSDK.this.initErrorMsg;
                if (str == null) {
                    str = PlatformSDK.this.activity.getResources().getString(R.string.InitFail);
                }
                showInitFailDialog(i, str);
                break;
        }
    }

    @Override
    public void callExtendFunc(String func, JSONObject paramsJson) {
    }

    @Override
    public boolean isSubmitGameActionAvailable() {
        return this.gameActionAvailable;
    }

    @Override
    public Resources wrapResources(Resources orig) {
        return null;
    }

    @Override
    public boolean canShowWebPage() {
        return this.webPageEnabled;
    }

    @Override
    public void showCertificationView() {
        // Marks the start and asks for the ready notification, which notifyEvtReady may skip.
        this.started = true;
        notifyEvtReady();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void startActivity(Intent intent) {
    }

    @Override
    public void startActivityForResult(@RequiresPermission Intent intent, int requestCode) {
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public int getGid() {
        return this.gid;
    }

    @Override
    public int getPid() {
        return this.pid;
    }

    /**
     * Message 1009 carries the event id and its parameter as two integer fields; destroyFloatView
     * sends 3 and 18.
     */
    protected void postGameEvent(int eventId, int param) {
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1009);
        EvtHelper.nativePostMsgInt(eventId);
        EvtHelper.nativePostMsgInt(param);
        EvtHelper.nativeEndPostMsg();
    }

    /**
     * The dialog cannot be cancelled, and its one button dismisses it and requests app exit; the
     * failure is reported to EvtHelper right after show(), not after the button is pressed.
     */
    protected void showInitFailDialog(int errorCode, String errorMsg) {
        new AlertDialog.Builder(this.activity).setTitle(R.string.TipsText).setMessage(this.activity.getResources().getString(R.string.InitSDKFail) + errorCode + ",msg:" + errorMsg).setCancelable(false).setPositiveButton(R.string.OkText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EvtHelper.requestExitApp();
            }
        }).create().show();
        EvtHelper.onInitPlatformSDKFinal(false);
    }

    protected void onPayFail(int errorCode, String errorMsg) {
        if (debugLog) {
            Log.i("xgame-log", "--->PlatformSDK.onPayFail");
        }
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1007);
        EvtHelper.nativePostMsgInt(errorCode);
        EvtHelper.nativePostMsgString(errorMsg);
        EvtHelper.nativeEndPostMsg();
    }

    /**
     * Queued actions are replayed in submission order before sdkState becomes 1, and EvtHelper
     * hears of success only after that, when isInitSuccessed already returns true.
     */
    protected void onInitSuccess() {
        Log.d("xgame-log", "PlatformSDK.onInitSuccess");
        if (this.pendingActions != null) {
            for (int i = 0; i < this.pendingActionCount; i++) {
                int action = this.pendingActions[i];
                Log.i("xgame-log", "--->PlatformSDK.onInitSuccess submitGameAction " + action);
                sendGameAction(action);
            }
            this.pendingActions = null;
            this.pendingActionCount = 0;
        }
        this.sdkState = 1;
        EvtHelper.onInitPlatformSDKFinal(true);
    }

    protected void onLoginFail(int errorCode, String errorMsg) {
        if (debugLog) {
            Log.i("xgame-log", "--->PlatformSDK.onLoginFail");
        }
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1001);
        EvtHelper.nativePostMsgInt(errorCode);
        EvtHelper.nativePostMsgString(errorMsg);
        EvtHelper.nativeEndPostMsg();
    }

    protected void onLoginSuccess(PlatformSDKUserInfo userInfo) {
        if (debugLog) {
            Log.i("xgame-log", "--->PlatformSDK.onLoginSuccess");
        }
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1000);
        EvtHelper.nativePostMsgString(userInfo.uid);
        EvtHelper.nativePostMsgString(userInfo.token);
        EvtHelper.nativeEndPostMsg();
    }

    protected void onPaySuccess() {
        if (debugLog) {
            Log.i("xgame-log", "--->PlatformSDK.onPaySuccess");
        }
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1006);
        EvtHelper.nativeEndPostMsg();
    }

    protected void onSwitchAccountFail(int errorCode, String errorMsg) {
        if (debugLog) {
            Log.i("xgame-log", "--->PlatformSDK.onSwitchAccountFail");
        }
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1003);
        EvtHelper.nativePostMsgInt(errorCode);
        EvtHelper.nativePostMsgString(errorMsg);
        EvtHelper.nativeEndPostMsg();
    }

    protected void notifyEvtReady() {
        // Runs notifyReady only when EvtHelper has both an activity and a game listener; otherwise
        // nothing is sent and nothing retries.
        if (!(EvtHelper.getActivity() == null || EvtHelper.getGameListener() == null)) {
            EvtHelper.getGameListener().notifyReady();
        }
    }

    protected void onSwitchAccountSuccess(PlatformSDKUserInfo userInfo) {
        if (debugLog) {
            Log.i("xgame-log", "--->PlatformSDK.onSwitchAccountSuccess");
        }
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1002);
        EvtHelper.nativePostMsgString(userInfo.uid);
        EvtHelper.nativePostMsgString(userInfo.token);
        EvtHelper.nativeEndPostMsg();
    }

    /**
     * Before initSdk the result is only stored for initSdk to replay; after it, success and
     * failure are handled at once, with a null message replaced by the InitFail string.
     */
    protected void onInitResult(boolean result, int errorCode, String errorMsg) {
        if (this.activityReady) {
            if (result) {
                onInitSuccess();
                return;
            }
            if (errorMsg == null) {
                errorMsg = this.activity.getResources().getString(R.string.InitFail);
            }
            showInitFailDialog(errorCode, errorMsg);
            return;
        }
        this.initResultState = (byte) (result ? 1 : 2);
        this.initErrorCode = errorCode;
        this.initErrorMsg = errorMsg;
    }

    /**
     * Scans the config asset for gameid and partner elements, matched case-insensitively, and
     * parses the text inside each as an int; the stream is closed by try-with-resources.
     */
    protected void readGidPidFromAssets() {
        try (InputStream inputStream = this.activity.getResources().getAssets().open("37wan_config.xml")) {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(inputStream, "UTF-8");
            int event = pullParser.getEventType();
            int gid = -1;
            int pid = -1;
            int current = 0;
            // Pull-parser events: 1 END_DOCUMENT ends the loop, 2 START_TAG selects which id the
            // text belongs to, 3 END_TAG clears that choice and 4 TEXT is parsed under it.
            while (event != 1) {
                switch (event) {
                    case 2:
                        String name = pullParser.getName();
                        if (name.equalsIgnoreCase("gameid")) {
                            current = 1;
                        } else if (name.equalsIgnoreCase("partner")) {
                            current = 2;
                        }
                        break;
                    case 3:
                        // Clearing on every end tag keeps whitespace between elements from being
                        // parsed as an id.
                        current = 0;
                        break;
                    case 4:
                        if (current == 1) {
                            gid = Integer.valueOf(pullParser.getText()).intValue();
                        } else if (current == 2) {
                            pid = Integer.valueOf(pullParser.getText()).intValue();
                        }
                        break;
                }
                // Stops as soon as both ids are known, so later elements are never read.
                if (gid != -1 && pid != -1) {
                    break;
                }
                event = pullParser.next();
            }
            // Fields change only after the scan finishes; a missing asset, bad XML or non-numeric
            // text is logged and leaves them unchanged, while an id absent from the file is stored
            // as -1.
            this.gid = gid;
            this.pid = pid;
        } catch (Exception e) {
            Log.e("xgame-log", "readGidPid_37Shouyou Exception " + e.toString());
        }
    }
}
