/*
 * Serves as a Handler that takes numbered Message codes and runs the matching work on the thread
 * whose Looper was current when it was built, since the implicit super() is Handler(). Most codes
 * pass msg.arg1, msg.arg2, msg.obj or the data bundle on to EvtHelper, the activity in
 * activityRef, ImeInputDialog, EvtAudioToText or the platform SDK. PSDK requests are dropped when
 * no SDK is set. Exit requests pass through exitGame, onPlatformSdkExit and realExitApp or
 * forceExitApp, and three flags stop a repeated request from running a stage twice. Device
 * identifier collection picks a telephony ID, a value from shared preferences or a file on
 * external storage, or a hash of build properties, then hands it to
 * EvtHelper.nativeNotifyDeviceUUID.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主逻辑线程执行的任务队列
 */
public class ActivityHandler extends Handler
{
	/**
	 * Each constant is a Message.what value matched by a case in handleMessage. Values must stay
	 * distinct, because two case labels with one value would not compile. A code with no case is
	 * ignored, since the switch has no default.
	 */
	public static final int HANDLER_ALERTDIALOG_SHOW              = 1;
	public static final int HANDLER_OVERLAYDIALOG_SHOW            = 2;
	public static final int HANDLER_EXITGAME                      = 3;
	public static final int HANDLER_EXITAPP                       = 5;
	/**
	 * Carries an object id in arg1 and an init count in arg2, which handleMessage passes unchanged
	 * to EvtHelper.notifyFmodState.
	 */
	public static final int HANDLER_REQUEST_INIT_UNINIT_FMOD      = 6;
	public static final int HANDLER_REQUEST_PERMISSIONS           = 7;  // arg1:requestId; arg2:mask
	public static final int HANDLER_REQUEST_START_NOTCHMONITOR    = 8;
	public static final int HANDLER_OVERLAYDIALOG_HIDE            = 9;
	public static final int HANDLER_SHOW_DEBUG_CONFIRM_DIALOG     = 11;
	public static final int HANDLER_HIDE_BOTTOM_UI                = 12;
	public static final int HANDLER_PROCESS_RESUME                = 13;
	public static final int HANDLER_SHOW_LOWVER_DIALOG            = 14;
	public static final int HANDLER_REQUEST_ENDGAME_EXIT          = 15;
	public static final int HANDLER_REQUEST_INIT_PLATFORM_SDK     = 16;

	/**
	 * Codes 20 to 29 and 100 to 108 are forwarded to the object from EvtHelper.getPlatformSDK().
	 * When that returns null the message is dropped, with a log line only for SubmitGameEvent.
	 */
	public static final int HANDLER_PSDK_Login                    = 20;
	public static final int HANDLER_PSDK_ShowStoreView            = 21;
	public static final int HANDLER_PSDK_Pay                      = 22;
	public static final int HANDLER_PSDK_SubmitRoleInfo           = 23;
	public static final int HANDLER_PSDK_LogOut                   = 24;
	public static final int HANDLER_PSDK_SetSwitchAccountListener = 25;
	public static final int HANDLER_PSDK_ShowUserCenter           = 26;
	public static final int HANDLER_PSDK_SetExitListener          = 27;
	public static final int HANDLER_PSDK_BindAccount              = 28;
	public static final int HANDLER_PSDK_UnbindAccount            = 29;

	public static final int HANDLER_REQUEST_RESTART_SYSTEM        = 30;
	public static final int HANDLER_REQUEST_START_NETWORK_MONITOR = 31;
	public static final int HANDLER_REQUEST_SHOW_IMAGE_TX         = 32;
	public static final int HANDLER_REQUEST_COLLECT_DEVICE_ID     = 33;
	public static final int HANDLER_REQUEST_FORCE_EXIT_APP        = 34;
	public static final int HANDLER_REQUEST_UI_THREAD_READY       = 35;

	public static final int HANDLER_REQUEST_SAVE_CLIPBOARD        = 36;
	public static final int HANDLER_REQUEST_GET_CLIPBOARD         = 37;
	public static final int HANDLER_REQUEST_SHOW_AGREEMENT_PAGE   = 38;

	public static final int HANDLER_REQUEST_OPEN_URL              = 39;

	public static final int HANDLER_REQUEST_INIT_ANDROID_PATHS    = 40;
	public static final int HANDLER_REQUEST_TEST_CRASH            = 41;
	public static final int HANDLER_REQUEST_SCAN_MEDIA_FILE       = 42;
	public static final int HANDLER_REQUEST_SHOW_WEB_PAGE         = 43;

	public static final int HANDLER_REQUEST_SHOW_IMAGE_BYNAME     = 44;
	public static final int HANDLER_REQUEST_SHOW_AGREEMENT_LIST   = 45;

	public static final int HANDLER_REQUEST_SHOW_TOAST            = 46;
	public static final int HANDLER_REQUEST_SHOW_MESSAGE_BOX      = 47;
	public static final int HANDLER_REQUEST_SET_ORIENTATION       = 48;
	public static final int HANDLER_REQUEST_RESET_ORIENTATION     = 49;

	public static final int HANDLER_REQUEST_FETCH_IMAGE           = 50;
	public static final int HANDLER_PSDK_FETCH_DATA               = 51;

	public static final int HANDLER_REQUEST_SHOW_VERSIONMISMATCH  = 52;

	public static final int HANDLER_REQUEST_SET_DISPLAY_MODE      = 53;

	/**
	 * The audio-to-text codes carry a request id in arg1. Initialization instead takes three
	 * strings in obj and a flag in arg1, and microphone recognition packs two 16-bit values into
	 * arg2.
	 */
	public static final int HANDLER_AUDIO2TEXT_INIT               = 54;
	public static final int HANDLER_AUDIO2TEXT_RECOGNIZE_FILE     = 55;
	public static final int HANDLER_AUDIO2TEXT_RECOGNIZE_MIC      = 56;
	public static final int HANDLER_AUDIO2TEXT_STOP_REQ           = 57;
	public static final int HANDLER_AUDIO2TEXT_CANCEL_REQ         = 58;

	public static final int HANDLER_SYSTEM_RETURN_KEY_CALLBACK_RESULT = 59;

	public static final int HANDLER_REQUEST_SAVE_TO_ALBUM         = 60;
	public static final int HANDLER_REQUEST_SHOW_VERSIONMISMATCH_DIALOG = 61;

	public static final int HANDLER_PSDK_GetAnnouncement           = 100;
	public static final int HANDLER_PSDK_Exit                      = 101;
	public static final int HANDLER_PSDK_SubmitGameEvent           = 102;
	public static final int HANDLER_PSDK_InitAd                    = 103;
	public static final int HANDLER_PSDK_ShowGameAd                = 104;
	public static final int HANDLER_PSDK_SetloginListener          = 105;
	public static final int HANDLER_PSDK_SubmitFacebookRecord      = 106;
	public static final int HANDLER_PSDK_NotifyGame                = 107;
	public static final int HANDLER_PSDK_GetFBUser                 = 108;

	/**
	 * Holds the activity only weakly, so messages still queued do not keep it reachable. The
	 * parameter type ensures that the casts to EvtActivity in handleMessage match what was stored.
	 */
	public ActivityHandler(EvtActivity xsdkActivity)
	{
		activityRef = new WeakReference<Activity>(xsdkActivity);
		sdkExitRequested = false;
	}
	
	/**
	 * Writes the version on the first line and the identifier on the second, with no trailing
	 * newline, which is the two-line layout readUuidFromFile reads back.
	 */
	public static void saveUuidToFile(int uuidVer, String uuid, Boolean onlyVerifyExist)
	{
		// Only in verify mode is the existing file checked. An exception while checking is logged
		// and falls through to rewriting the file.
		if (onlyVerifyExist) {
			try {
				File file = new File("/sdcard/com.example.xgame/db/devid");
				if (file.isFile() && file.length() > 32) { // 长度不对,相当于也不存在
					return;
				}
			} catch (Exception e) {
				Log.i("xgame-log", "EvtHelper.createDirectory Exception : " + e.toString());
			}
		}

		// Parent first, then child, so the file's directory exists before createNewFile; otherwise
		// the write ends in the IOException branch and is only logged.
		EvtHelper.createDirectory("/sdcard/com.example.xgame/");
		EvtHelper.createDirectory("/sdcard/com.example.xgame/db");
		try {
			File file = new File("/sdcard/com.example.xgame/db/devid");
			// Deleting first empties the file, so the append-mode writer below starts from zero
			// bytes and the file holds only the two new lines.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			//使用true，将字节写入文件末尾处，而不是写入文件开始处
			FileWriter fw  = new FileWriter(file, true);
			BufferedWriter bfw = new BufferedWriter(fw);
			bfw.write(String.valueOf(uuidVer));
			bfw.newLine();
			bfw.write(uuid);
			bfw.flush();
			bfw.close();
		} catch (IOException e) {
			Log.i("xgame-log", "EvtHelper.saveUUIDToFile IOException : " + e.toString());
		} catch (Exception e) {
			Log.i("xgame-log", "EvtHelper.saveUUIDToFile Exception : " + e.toString());
		}
	}

	/**
	 * Returns ANDROID_ID as is when allowed and non-empty. Otherwise returns EvtHelper.md5 of a
	 * newline-separated text of ANDROID_ID, the serial and build fields. The same device and
	 * system build give the same result on each call, while FINGERPRINT and BUILD_TIME change with
	 * a system update and change the hash with them.
	 */
	private static String buildDeviceId(boolean disableAndroidId)
	{
		Context context = EvtHelper.getActivity();
		String androidID="";
		String serial="";

		if (!disableAndroidId)
		{
			// Error is caught as well as Exception, so even a linkage error from the settings
			// lookup leaves androidID empty and falls through to the hash below; a null result
			// also falls through.
			try {
				androidID = Settings.System.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Error e) {
				Log.i("xgame-log", e.toString());
			} catch (Exception e) {
				Log.i("xgame-log", e.toString());
			}
			if (androidID != null && androidID.length() != 0){
				return androidID;
			}
		}

		String SupportedAbis = "";
		try {
			// Joins the ABIs with commas: {arm64-v8a, armeabi-v7a} gives "arm64-v8a,armeabi-v7a",
			// and an empty array gives "".
			if(Build.SUPPORTED_ABIS != null)
			{
				for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++)
				{
					if (i == 0) {
						SupportedAbis += Build.SUPPORTED_ABIS[i];
					}else{
						SupportedAbis += "," + Build.SUPPORTED_ABIS[i];
					}
				}
			}
		} catch (Error e) {
			Log.i("xgame-log", e.toString());
		}  catch (Exception e) {
			Log.i("xgame-log", e.toString());
		}
		// ANDROID_ID is read again here, so it is part of the hashed text even when
		// disableAndroidId is true. A null result is concatenated as the text "null".
		try {
			androidID = Settings.System.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Error e) {
			Log.i("xgame-log", e.toString());
		} catch (Exception e) {
			Log.i("xgame-log", e.toString());
		}
		try{
			serial = android.os.Build.SERIAL;
		} catch (Error e) {
			Log.i("xgame-log", e.toString());
		} catch (Exception e) {
			Log.i("xgame-log", e.toString());
		}
		// Field order and labels are part of the hashed input. Reordering, relabelling or adding a
		// field gives a different identifier for the same device.
		String str = "ANDROID_ID:"+androidID
				+"\nSERIAL:"+serial
				+"\nFINGERPRINT:"+Build.FINGERPRINT
				+"\nBUILD_TIME:"+Build.TIME
				+"\nRadioVersion:"+android.os.Build.getRadioVersion()
				+"\nHARDWARE:"+Build.HARDWARE
				+"\nSUPPORTED_ABIS:"+SupportedAbis
				+"\nBOARD:"+Build.BOARD
				+"\nBRAND:"+Build.BRAND
				+"\nMANUFACTURER:"+Build.MANUFACTURER;
		Log.d("xgame-log", "DeviceId string:\n"+str);
		return EvtHelper.md5(str);
	}

	
	/**
	 * Shares exitStarted with realExitApp, so whichever of the two runs first is the only one to
	 * reach EvtHelper; later calls of either return at once.
	 */
	private void forceExitApp()
	{
		if (exitStarted) return;
        Log.d("xgame-log", "EvtHandler.forceExitApp");
        exitStarted = true;
		EvtHelper.forceExitApp();
	}

	/**
	 * Never returns null. A null ID or any exception from the telephony lookup gives "", which
	 * initDeviceUuid reads as no ID.
	 */
	public static String getTelephonyDeviceId(Activity activity)
	{
		Context context = activity.getApplicationContext();
		String id = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = telephonyManager.getDeviceId();
		} catch (Exception e) {
			Log.e("xgame-log", e.toString());
		}
		if (id == null) {
			id = "";
		}
		return id;
	}

    /**
     * action 1 skips the telephony ID. Any non-zero action stops buildDeviceId from returning
     * ANDROID_ID directly, and action 0 allows both. Below Android 10, with action not 1, a
     * non-empty telephony ID is reported and nothing is stored.
     */
    private static void initDeviceUuid(int action) {
        EvtActivity activity = EvtHelper.getActivity();
        if (action != 1
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {   // Android 10 以下使用telephony的device_id
            String telephonyId = getTelephonyDeviceId(activity);
            if (telephonyId.length() != 0) {
                EvtHelper.nativeNotifyDeviceUUID(telephonyId);
                return;
            }
        }

        String deviceId;
        android.content.SharedPreferences settings;
        // Preferences come first: a stored ID with version 2 is used, and it is copied to the file
        // only when the file is missing or 32 bytes or shorter. Otherwise the file's two lines
        // replace both values.
        settings = activity.getSharedPreferences("spData", Context.MODE_PRIVATE);
        deviceId = settings.getString("UUID", "");
        int deviceIdVer = settings.getInt("UUIDVer", 0);
        String[] strings = null;

        if (deviceId.length() != 0 && deviceIdVer == 2) {
            // save in files
            saveUuidToFile(2, deviceId, true);
        } else {
            strings = readUuidFromFile();
            if (strings != null)
            {
                // For example, a file holding "2" and "abc" yields version 2 and ID "abc". That ID
                // is then reported without being copied back into the preferences.
                deviceIdVer = Integer.valueOf(strings[0]);
                deviceId = strings[1];
            }
        }

        // Any other version, or no ID from either store, regenerates the ID and writes it to both
        // stores with version 2. commit() writes the preferences synchronously before the file is
        // rewritten.
        if (deviceId.length() == 0 || deviceIdVer != 2)
        {
            deviceId = buildDeviceId(action != 0);

            settings.edit()
                    .putString("UUID", deviceId)
                    .putInt("UUIDVer", 2)
                    .commit();
            saveUuidToFile(2, deviceId, false);
        }
        EvtHelper.nativeNotifyDeviceUUID(deviceId);
    }

	/**
	 * Returns null when the file is missing, unreadable or has fewer than two lines. Otherwise it
	 * returns the first two lines, version then ID, without line terminators, and any extra lines
	 * are ignored.
	 */
	public static String[] readUuidFromFile()
	{
		String[] res = null;
		try {
			File file = new File("/sdcard/com.example.xgame/db/devid");
			if (!file.isFile()) {
				return res;
			}

			String uuidVer = null;
			String uuid = null;

			BufferedReader bufferReader = new BufferedReader(new FileReader(file));

			uuidVer = bufferReader.readLine();
			uuid = bufferReader.readLine();

			bufferReader.close();

			if (uuidVer != null && uuid != null)
			{
				res = new String[2];
				res[0] = uuidVer;
				res[1] = uuid;
			}
		} catch (IOException e) {
			Log.i("xgame-log", "EvtHelper.readUUIDFromFile IOException : " + e.toString());
		} catch (Exception e) {
			Log.i("xgame-log", "EvtHelper.readUUIDFromFile Exception : " + e.toString());
		}
		return res;
	}

	/**
	 * Reached only through onPlatformSdkExit, after its cleanup. The exitStarted check makes it a
	 * no-op once forceExitApp or an earlier call has run.
	 */
	private void realExitApp()
	{
		if (exitStarted) return;
        Log.d("xgame-log", "EvtHandler.realExitApp");
        exitStarted = true;
		EvtHelper.exitApp();
	}
	
	/**
	 * Expects msg.obj to be a DialogData. The Ok listener does nothing, so the button only closes
	 * the dialog through AlertDialog's default dismiss on click.
	 */
	private void showAlertDialog(Message msg)
	{
		Activity activity = activityRef.get();
		DialogData dialogData = (DialogData)msg.obj;
		
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
		     .setTitle(dialogData.title)
		     .setMessage(dialogData.message)
		     .setPositiveButton("Ok", new DialogInterface.OnClickListener()
		     {
		         @Override
		         public void onClick(DialogInterface dialog, int which)
		         {
		             return;
		         }
		     })
		     .create();
		     alertDialog.show();

	}
	
	/**
	 * ImeInputDialog.activeInstance holds at most one dialog. msg.obj must be a DialogWindowData,
	 * and its fields go to ImeInputDialog in the same order as its own constructor takes them.
	 */
	private void showOverlayDialog(Message msg)
	{
		// 上一个还没有正常销毁， 先强制销毁一个
		if (ImeInputDialog.activeInstance != null) {
			ImeInputDialog.activeInstance.closeInput();
			ImeInputDialog.activeInstance = null;
		}

		DialogWindowData data = (DialogWindowData)msg.obj;
		ImeInputDialog.activeInstance = new ImeInputDialog(
				activityRef.get(),
				data.kind,
				data.caption,
				data.content,
				data.buttonText,
				data.x,
				data.y,
				data.flags,
				data.width,
				data.height,
				data.style);
		ImeInputDialog.activeInstance.show();
	}

    /**
     * Set by exitGame before asking the SDK to exit and cleared only by onExitCancelled, so
     * repeated exit requests while that request is open are ignored.
     */
    private boolean sdkExitRequested;

	/**
	 * platformExitDone is never cleared, not even by onExitCancelled, so the body runs once per
	 * handler. Cleanup and the reset of versionMismatchShown and runningState happen before
	 * realExitApp.
	 */
	public void onPlatformSdkExit()
    {
        Log.i("xgame-log", "EvtHandler.onPlatformSDKExit");
        if (platformExitDone) {
            return;
        }
		Log.i("xgame-log", "EvtHandler.onPlatformSDKExit1");
        platformExitDone = true;
        EvtHelper.cleanupBeforeExit();
        EvtHelper.versionMismatchShown = false;
        EvtHelper.runningState = 0;
        realExitApp();
    }

    /**
     * With a platform SDK, ending the app is left to requestExit and this method does not end it
     * itself. Without an SDK it goes straight to onPlatformSdkExit.
     */
    public void exitGame() {
	    if (sdkExitRequested) return;
	    sdkExitRequested = true;
	    if (EvtHelper.getPlatformSDK() != null) {
	        EvtHelper.getPlatformSDK().requestExit();
        } else {
	        onPlatformSdkExit();
        }
    }

    /** The SDK's exit was cancelled: a later exit request goes through again. */
    public void onExitCancelled() {
        sdkExitRequested = false;
    }

    /**
     * Shared by realExitApp and forceExitApp. It is set before the EvtHelper call, so a re-entrant
     * call during exit returns early.
     */
    private boolean exitStarted = false;
	private boolean platformExitDone = false;
	protected WeakReference<Activity> activityRef;
	
	/**
	 * Dispatches on msg.what only. Several cases cast activityRef.get() to EvtActivity and rely on
	 * the constructor having stored one.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ActivityHandler.HANDLER_ALERTDIALOG_SHOW:
			showAlertDialog(msg);
			break;
		case ActivityHandler.HANDLER_OVERLAYDIALOG_SHOW:
			showOverlayDialog(msg);
			break;
		case ActivityHandler.HANDLER_EXITGAME:
			exitGame();
			break;
		case ActivityHandler.HANDLER_EXITAPP:
			forceExitApp();
			break;
		case ActivityHandler.HANDLER_REQUEST_INIT_UNINIT_FMOD:
			Log.d("xgame-log", "handleMessage HANDLER_REQUEST_INIT_UNINIT_FMOD");

            int objId = msg.arg1;
            int initCnt = msg.arg2;

            EvtHelper.notifyFmodState(objId, initCnt);
			break;
		case ActivityHandler.HANDLER_REQUEST_PERMISSIONS:
            // 设置global参数
			BaseBundle bundle = msg.getData();
			// arg1 and arg2 carry the request id and permission mask. The other values come from
			// the bundle and default to 0 or null when a key is absent; Flags also gives 0, since
			// getInt without a default returns 0.
			int requestId = msg.arg1;
			int mask = msg.arg2;
			String title = null;
			int showDlgMask = 0;
			int necessaryMask = 0;
			int flags = 0;
			if (bundle != null)
			{
				necessaryMask = bundle.getInt("necessaryMask", 0);
				showDlgMask = bundle.getInt("showDlgMask",0);
				title = bundle.getString("title", null);
				flags = bundle.getInt("Flags");
			}
			EvtHelper.dispatchActivityEvent(requestId, mask, showDlgMask, necessaryMask, title, flags);
			break;
		case ActivityHandler.HANDLER_REQUEST_START_NOTCHMONITOR:
			EvtActivity evtActivity = EvtHelper.getActivity();
			evtActivity.startNotchMonitor();
			break;
		case ActivityHandler.HANDLER_OVERLAYDIALOG_HIDE:
			ImeInputDialog inputDialog = ImeInputDialog.activeInstance;
			// The targetId check stops a late hide for an earlier dialog from closing a newer one
			// that has since replaced it in activeInstance.
			if (inputDialog != null && inputDialog.targetId == msg.arg1) {
				inputDialog.closeInput();
				ImeInputDialog.activeInstance = null;
			}
			break;
		case HANDLER_SHOW_DEBUG_CONFIRM_DIALOG:
			((EvtActivity)(activityRef.get())).showDebugConfirmDialog();
			break;

		case HANDLER_HIDE_BOTTOM_UI:
				try {
					((EvtActivity)(activityRef.get())).hideBottomUi();
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;

		case HANDLER_PROCESS_RESUME:
				// hideBottomUi runs only when processResume returns false. An exception from
				// either is printed and swallowed, so it does not leave handleMessage.
				try {
					if (!((EvtActivity)(activityRef.get())).processResume()) {
						((EvtActivity)(activityRef.get())).hideBottomUi();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;

		case HANDLER_REQUEST_ENDGAME_EXIT:
			// Calls onPlatformSdkExit without going through exitGame, so it neither consults the
			// platform SDK nor sets sdkExitRequested.
			onPlatformSdkExit();
			break;

		case HANDLER_SHOW_LOWVER_DIALOG:
			((EvtActivity)(activityRef.get())).showLowVersionDialog();
			break;

		case HANDLER_REQUEST_INIT_PLATFORM_SDK:
			EvtActivity xapp = EvtHelper.getActivity();
			// Initializes the platform SDK with the bundle EvtHelper saved. The PSDK cases below
			// find an SDK only after this has run.
			EvtHelper.initPlatformSDK(xapp, EvtHelper.getSavedBundle());
			break;

		case HANDLER_PSDK_Login:
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().login();
			}
			break;
		case HANDLER_PSDK_ShowStoreView:
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().showStoreView();
			}
			break;
		case HANDLER_PSDK_Pay:
			if (EvtHelper.getPlatformSDK() != null) {
				PlatformSDKPayParams sdkPayParams = (PlatformSDKPayParams) msg.obj;

				EvtHelper.getPlatformSDK().pay2(sdkPayParams);
			}
			break;
		case HANDLER_PSDK_SubmitRoleInfo:
			if (EvtHelper.getPlatformSDK() != null) {
				PlatformSDKRoleReport roleInfo = (PlatformSDKRoleReport) msg.obj;
				EvtHelper.getPlatformSDK().roleReport(roleInfo);
			}
			break;
		case HANDLER_PSDK_LogOut:
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().logout();
			}
			break;
		case HANDLER_PSDK_SetSwitchAccountListener:
			if (EvtHelper.getPlatformSDK() != null) {
				// Only arg1 == 1 passes true; 0, 2 or any other value passes false.
				EvtHelper.getPlatformSDK().setSwitchAccountListener(msg.arg1 == 1);
			}
			break;
		case HANDLER_PSDK_ShowUserCenter:
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().showUserCenter();
			}
			break;
		case HANDLER_PSDK_SetExitListener:
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().setExitListener(msg.arg1 == 1);
			}
			break;
		case HANDLER_PSDK_BindAccount:
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().bindAccount();
			}
			break;
		case HANDLER_PSDK_UnbindAccount:
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().unbindAccount();
			}
			break;

		case HANDLER_REQUEST_RESTART_SYSTEM:
			((EvtActivity)activityRef.get()).restartApp();
			break;

		case HANDLER_REQUEST_START_NETWORK_MONITOR:
			EvtHelper.startNetworkMonitor();
			break;

		// Both image messages are handled the same way: obj is the Bitmap (none for 32) and arg1
		// is passed through to onPictureCaptured.
		case HANDLER_REQUEST_SHOW_IMAGE_TX:
		case HANDLER_REQUEST_SHOW_IMAGE_BYNAME:
			{
                Bitmap imgBitmap = (Bitmap) msg.obj;
                EvtHelper.onPictureCaptured(imgBitmap, msg.arg1);
			}
			break;
			
		case HANDLER_REQUEST_COLLECT_DEVICE_ID:
			initDeviceUuid(msg.arg1);
			break;

		// Unlike HANDLER_EXITAPP, this calls EvtHelper.forceExitApp directly, so the exitStarted
		// flag is neither checked nor set.
		case HANDLER_REQUEST_FORCE_EXIT_APP:
			EvtHelper.forceExitApp();
			break;

		case HANDLER_REQUEST_UI_THREAD_READY:
			EvtHelper.onUiThreadReady();
			break;

		case HANDLER_REQUEST_SAVE_CLIPBOARD:
			{
				String copyStr = (String)msg.obj;
                // msg.obj becomes a plain-text clip with the fixed label "data", replacing the
                // current primary clip.
                ClipboardManager cmb = (ClipboardManager)activityRef.get().getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("data", copyStr));
			}
			break;
		case HANDLER_REQUEST_GET_CLIPBOARD:
			{
				ValueHolder holder = (ValueHolder) msg.obj;
				// Only the first item is read. An item without text gives null from getText and
				// leaves holder.text unchanged.
				ClipboardManager cmb = (ClipboardManager) activityRef.get().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData data = cmb.getPrimaryClip();
				if (data != null && data.getItemCount() > 0) {
					ClipData.Item item = data.getItemAt(0);
					CharSequence text = item.getText();
					if (text != null) {
						holder.text = text.toString();
					}
				}
				// state is set to 1 even when the clipboard is empty, and in that case text keeps
				// its previous value.
				holder.state = 1;
			}
			break;

		case HANDLER_REQUEST_SHOW_AGREEMENT_PAGE:
			// arg2 is a fixed-point value in units of 1/128, since 0.0078125 is 1/128: arg2 = 64
			// gives 0.5f and arg2 = 128 gives 1.0f.
			EvtHelper.showProgressDialog((String)msg.obj, msg.arg1, (float)(msg.arg2 * 0.0078125));
			break;

		case HANDLER_REQUEST_OPEN_URL:
			EvtHelper.openUrl((String)msg.obj);
			break;

		case HANDLER_REQUEST_INIT_ANDROID_PATHS:
			EvtHelper.initAndroidPaths();
			break;

		case HANDLER_REQUEST_TEST_CRASH:
			EvtHelper.throwNull();
			break;

		case HANDLER_REQUEST_SCAN_MEDIA_FILE:
			EvtHelper.scanMediaFile((String)msg.obj);
			break;

		case HANDLER_REQUEST_SHOW_WEB_PAGE:
			EvtHelper.showTipDialog((String)msg.obj, msg.arg1);
			break;

		case HANDLER_REQUEST_SHOW_AGREEMENT_LIST:
			// msg.obj is passed to showSelectDialog without a cast, so it must be whatever type
			// that method accepts.
			EvtHelper.showSelectDialog(msg.obj, msg.arg1);
			break;

		case ActivityHandler.HANDLER_REQUEST_SHOW_TOAST:
			// The second argument is true only when arg1 is exactly 1.
			EvtHelper.showToast2((String)msg.obj, msg.arg1 == 1);
			break;

		case ActivityHandler.HANDLER_REQUEST_SHOW_MESSAGE_BOX:
            {
            	BaseBundle bb = msg.getData();
                // The title comes from the bundle key "title" and is null without a bundle. The
                // message text is msg.obj, and arg1 == 1 gives the last argument.
                String dialogTitle = bb != null ? bb.getString("title") : null;
                EvtHelper.showAlertDialog((String)msg.obj, dialogTitle, msg.arg1 == 1);
            }
			break;

		case ActivityHandler.HANDLER_REQUEST_SET_ORIENTATION:
			((EvtActivity)activityRef.get()).setSensorDelay(msg.arg1);
			break;

		case ActivityHandler.HANDLER_REQUEST_RESET_ORIENTATION:
			((EvtActivity)activityRef.get()).resetSensorOrientation();
			break;

		case HANDLER_REQUEST_FETCH_IMAGE:
			((EvtActivity)activityRef.get()).openImagePicker();
			break;

		case ActivityHandler.HANDLER_PSDK_FETCH_DATA:
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().fetchData((String) msg.obj);
			}
			break;

		case HANDLER_REQUEST_SHOW_VERSIONMISMATCH:
			// Only records the flag and shows nothing; HANDLER_REQUEST_SHOW_VERSIONMISMATCH_DIALOG
			// shows the dialog, and onPlatformSdkExit clears the flag again.
			EvtHelper.versionMismatchShown = true;
			break;
		case HANDLER_REQUEST_SET_DISPLAY_MODE:
			EvtHelper.applyPreferredDisplayMode(msg.arg1);
			break;

		case HANDLER_AUDIO2TEXT_INIT: {
			// obj must be an array of at least three strings, used in order. A non-zero arg1
			// passes true.
			String[] params = (String[]) msg.obj;
			EvtAudioToText.initialize(params[0], params[1], params[2], msg.arg1 != 0);
			break;
		}
		case HANDLER_AUDIO2TEXT_RECOGNIZE_FILE: {
			String fileName = (String) msg.obj;
			// A false return from the recognizer is reported through postError with the same
			// request id.
			if (!EvtAudioToText.getInstance().recognizeFile(msg.arg1, fileName)) {
				EvtAudioToText.postError(msg.arg1);
			}
			break;
		}
		case HANDLER_AUDIO2TEXT_RECOGNIZE_MIC: {
			EvtAudioToText ins = EvtAudioToText.getInstance();
			// arg2 packs two values: the high 16 bits through an arithmetic shift and the low 16
			// bits through the mask. For example, arg2 = (3 << 16) | 500 gives 3 and 500.
			if (!ins.recognizeMic(msg.arg1, msg.arg2 >> 16, msg.arg2 & 0xffff)) {
				EvtAudioToText.postError(msg.arg1);
			}
			break;
		}
		case HANDLER_AUDIO2TEXT_STOP_REQ:
			EvtAudioToText.getInstance().stopRequest(msg.arg1);
			break;
		case HANDLER_AUDIO2TEXT_CANCEL_REQ:
			EvtAudioToText.getInstance().cancelRequest(msg.arg1);
			break;
		case HANDLER_SYSTEM_RETURN_KEY_CALLBACK_RESULT:{
			Log.i("xgame-log","--->HANDLER_SYSTEM_RETURN_KEY_CALLBACK_RESULT arg1 = "+msg.arg1);

			// Only arg1 == 0 performs the system back action, while returnKeyPending is cleared
			// for every value.
			if (msg.arg1 == 0) {
				//系统，返回按钮
				EvtHelper.getActivity().performSystemBack();
			}
			EvtHelper.returnKeyPending = false;
		}
		break;
		case HANDLER_REQUEST_SAVE_TO_ALBUM: {
			// obj carries the bitmap, relative path and display name, and arg1 is passed through
			// unchanged.
			EvtHelper.NativeCallbackData data = (EvtHelper.NativeCallbackData)msg.obj;
			EvtHelper.saveBitmapToAlbum(data.bitmap, data.relativePath, data.displayName, msg.arg1);
		}
		break;
		case HANDLER_REQUEST_SHOW_VERSIONMISMATCH_DIALOG:
			((EvtActivity)activityRef.get()).showVersionMismatchDialog();
			break;
		case HANDLER_PSDK_GetAnnouncement:// 获取综合公告信息
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().getAnnouncement();
			}
			break;
		case HANDLER_PSDK_Exit:// 结束游戏
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().exit();
			}
			break;
		case HANDLER_PSDK_SubmitGameEvent:

			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().submitGameAction(msg.arg1);
			}else{
				Log.e("xgame-log", "EvtHandler.HANDLER_PSDK_SubmitGameEvent failed!!! arg="+msg.arg1);
			}
			break;
		case HANDLER_PSDK_InitAd:// 初始化广告
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().initAd();
			}
			break;
		case HANDLER_PSDK_ShowGameAd:// 显示广告
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().showGameAd();
			}
			break;
		case HANDLER_PSDK_SetloginListener:// 设置登入回调
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().setLoginListener(msg.arg1 == 1);
			}
			break;
		case HANDLER_PSDK_SubmitFacebookRecord:
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().itemShare((PlatformSDKItemShare) msg.obj);
			}
			break;
		case HANDLER_PSDK_NotifyGame:// 通知游戏客户端
			if (EvtHelper.getPlatformSDK() != null) {
				JSONObject jsonObject = null;
				// obj is an Object array: element 0 is the function name and element 1 a JSON
				// object string. On a parse failure the error is logged and the break inside catch
				// leaves the switch, so callExtendFunc is not called.
				Object[] param = (Object[])msg.obj;
				try {
					jsonObject = new JSONObject((String)param[1]);
				}catch (JSONException e) {
					Log.e("xgame-log", e.toString());
					break;
				}

				EvtHelper.getPlatformSDK().callExtendFunc((String)param[0], jsonObject);
			}
			break;
		case HANDLER_PSDK_GetFBUser:
			if (EvtHelper.getPlatformSDK() != null) {
				EvtHelper.getPlatformSDK().getFbUser();
			}
			break;
		}
	}
	
	/**
	 * Payload for HANDLER_ALERTDIALOG_SHOW, read as the dialog's title and message.
	 */
	public static class DialogData
	{
		public String title;
		public String message;
		
		public DialogData(String title, String message)
		{
			this.title	 = title;
			this.message = message;
		}
	}
	
	/**
	 * Payload for HANDLER_OVERLAYDIALOG_SHOW. The constructor's parameters follow ImeInputDialog's
	 * own after the activity, so showOverlayDialog copies each field across one for one.
	 */
	public static class DialogWindowData
	{
		public String content;
		public String caption;
		public String buttonText;
		public int x;
		public int y;
		public int flags;
		public int width;
		public int height;
		public int kind;
		public int style;

		public DialogWindowData(int kind, String caption, String content, String buttonText,
				int x, int y, int flags, int width, int height, int style) {
			this.content = content;
			this.caption = caption;
			this.buttonText = buttonText;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.kind = kind;
			this.flags = flags;
			this.style = style;
		}
	}
}
