/*
 * Static bridge between the game's native engine and the hosting Android activity: it keeps the
 * current EvtActivity and process-wide flags, answers the engine's queries (the capi methods,
 * paths, device, audio and display facts), and declares the natives it calls to push results back.
 * Most engine requests that touch the UI are not done inline but posted as messages to the
 * activity's safeAreaHandler, whose handling lives in ActivityHandler. Call order matters:
 * attachActivity and beforeCreate set the activity and create the platform SDK delegate, then
 * afterCreate and initPlatformSDKInner start it. Nearly every other method dereferences the stored
 * activity, so they assume it is set and not yet cleared by release or an exit. Storage paths flow
 * from probeSdcardWritable, getExternalSDCardPath and getInnerSDCardPath into initAndroidPaths,
 * and cutout sizes flow from the notch helpers into updateSafeAreaInsets.
 */
package org.bradalix.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tg.xscs2.gb.R;

import dalvik.system.BaseDexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import platform.bridge.SdkAdapterFactory;

public class EvtHelper {

    /**
     * Reported to the engine as 1 or 0 by capiIsActivate.
     */
    public static volatile boolean activated = true;


    /**
     * While non-null, showProgressDialog and showSelectDialog return without showing anything;
     * cleanupBeforeExit dismisses it and resets it to null.
     */
    public static Dialog dialog = null;

    /**
     * Set by attachActivity and onActivityCreate, cleared by exitApp, forceExitApp and release;
     * most methods below dereference it without a null check, so they must run while it is set.
     */
    private static EvtActivity activity = null;


    /**
     * Created by startNetworkMonitorImpl and unregistered by release.
     */
    public static NetworkStateMonitor networkMonitor = null;

    /**
     * Created at most once by earlyInitPlatformSDK while null; clearPlatformSDK drops it, after
     * which the next earlyInitPlatformSDK call builds a new delegate.
     */
    private static PlatformSDKDelegate platformSDK = null;

    // 2 = not checked yet, 1 = Google Play, 0 = other
    public static int googlePlayMode = 2;

    /**
     * Stays -1 until readVulkanInfo finds the level feature; vulkanVersion stays 0 if the version
     * feature is absent or unparsable.
     */
    private static int vulkanLevel = -1;
    private static int vulkanVersion = 0;

    // 刘海屏（挖孔）适配
    public static volatile boolean notchEnabled = true;
    /**
     * While true, needsNotchAdaptation returns false at once without probing the display.
     */
    public static volatile boolean notchChecked = false;

    /**
     * Gates the removable-storage lookup in getExternalSDCardPath; probeSdcardWritable clears it
     * when its test write fails or when the write also shows up under /sdcard before API 23.
     */
    public static boolean externalSdcardEnabled = true;

    /**
     * True only after probeSdcardWritable managed to write a test file; while false,
     * initAndroidPaths ignores the configured DocumentDir and uses the app's own external or
     * internal directories.
     */
    public static volatile boolean sdcardProbed = false;
    // 平台 SDK 初始化
    private static volatile boolean platformSdkInited = false;
    /**
     * Set by onInitPlatformSDKFinal; startNetworkMonitor waits on it when the SDKInitFirst
     * resource is true, and capiIsInitPSDKFinal reports it.
     */
    private static volatile boolean platformSdkFinished = false;
    /**
     * Returned as is by capiGetSavedFCMToken.
     */
    private static String savedFcmToken = "";
    /**
     * Written by setGameStarted: true while playing, false in the lobby.
     */
    public static volatile boolean gameStarted = false;

    /**
     * Set by the engine through capiEnableSystemReturnKeyCallback.
     */
    public static volatile boolean systemReturnKeyEnabled = false;

    /**
     * Set when startNetworkMonitor had to wait for the SDK; onInitPlatformSDKFinal clears it and
     * starts the monitor then.
     */
    private static boolean networkMonitorPending = false;

    public static volatile boolean ready = false;
    public static volatile boolean pendingInit = false;
    public static volatile boolean pendingRestore = false;
    /**
     * Below API 28, filled once from NotchUtil by device type and then reused; element 0 is scaled
     * against the screen height and element 1 against the screen width.
     */
    public static int[] cutoutInsets = null;
    /**
     * Set by markSafeAreaDirty; only while it is true does updateSafeAreaInsets re-read the
     * content view size, and it is cleared on that read.
     */
    private static boolean safeAreaDirty = false;
    /**
     * Last orientation for which insets were sent; a different reading, or a render size change,
     * makes updateSafeAreaInsets send them again.
     */
    private static int lastOrientation = -1;

    /**
     * Set by setHeadsetDetectionSupport and reset to 0 when setGameStarted(false) returns to the
     * lobby.
     */
    public static volatile int headsetState;

    private static int reservedState = 2;

    public static volatile boolean nativeRegistered = false;
    public static volatile boolean activityUiInited = false;

    /**
     * The creation Bundle kept by onActivityCreate and returned by getSavedBundle; release drops
     * it.
     */
    public static Bundle savedBundle = null;

    /**
     * Filled by onActivityCreate from the default display; readings under 10 Hz are replaced with
     * 60.
     */
    private static float screenRefreshRate = 0.0f;

    /**
     * Lowercase digits indexed by a 4-bit value, so appendHexByte turns each byte into two
     * lowercase characters.
     */
    static protected char[] hexDigits = {

            '0', '1', '2', '3', '4', '5', '6', '7',

            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Granted permission bits; afterCreate probes the sdcard only when the value 4 is set.
     */
    public static int permissionMask = 0;

    // Set by the launcher activity after EvtBootstrap.init.
    public static boolean isFullScreen = true;
    public static boolean screenModeOverride = false;
    // The back key's release that follows a popup's own handling of the key.
    public static volatile boolean ignoreNextBackPress = false;
    // The first back press within 2 s of a resume is swallowed.
    public static boolean debounceBackAfterResume = true;
    // A back key sent to the engine (message 8) waits for capiSystemReturnKeyCallbackResult.
    public static volatile boolean returnKeyPending = false;
    public static volatile boolean activityResumed = false;
    public static volatile boolean versionMismatchShown = false;
    public static volatile int runningState = 0;
    // Crash reports go through the engine's nativeSendErrorRpt, so only once its natives are there.
    public static volatile boolean bugReportEnabled = false;

    /**
     * Single-callback listener; the shown code only stores and returns it, so notifyReady is
     * invoked by other classes.
     */
    public interface GameListener {
        void notifyReady();
    }

    public static GameListener gameListener = null;

    public static GameListener getGameListener() {
        return gameListener;
    }

    /**
     * From attachBaseContext, before onCreate: the activity is known from here on (isGooglePlay
     * and loadNativeLibrary read it).
     */
    public static void attachActivity(EvtActivity evtActivity) {
        activity = evtActivity;
    }

    /**
     * Before the engine starts: the activity's facts, the crash handler, and the platform SDK's
     * adapter.
     */
    public static void beforeCreate(EvtActivity evtActivity, Bundle bundle) {
        // Stores the activity, reads the refresh rate and Vulkan features and keeps the Bundle
        // before anything below needs them.
        onActivityCreate(evtActivity, bundle);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) { // once per process
            CrashHandler.getInstance().init(evtActivity.getApplicationContext());
        }
        // Must run before afterCreate, because preInitPlatformSDK and initPlatformSDKInner only
        // log an error when the delegate is missing.
        earlyInitPlatformSDK(evtActivity);
    }

    /**
     * After the engine has started, with permissionMask read: the sdcard probe when storage is
     * granted, and the platform SDK's start (Platform.init).
     */
    public static void afterCreate(EvtActivity evtActivity, Bundle bundle) {
        // If storage is not yet granted here, onExtraPermissionGranted runs the same probe once it
        // is.
        if ((permissionMask & 4) != 0) {
            probeSdcardWritable();
        }
        // Forwards onCreate to the delegate; initSdk itself waits for initPlatformSDKInner.
        preInitPlatformSDK(evtActivity, bundle);
    }

    public static void onActivityResume() {
        // Reapplying the stored display mode on every resume keeps the preference set by
        // applyPreferredDisplayMode after the window comes back.
        activityResumed = true;
        applyRequestedOrientation();
    }

    public static void detectAudioOutputDevice() {
        if (activity != null) {
            // Passing -1 excludes no device type, so wired (1), Bluetooth (2) or none (0) is
            // recorded as found.
            EvtActivity.audioOutputType = getAudioDeviceType(activity, -1);
        }
    }

    /** Storage (bit 4) was granted: the sdcard can be probed now. */
    public static void onExtraPermissionGranted() {
        probeSdcardWritable();
    }

    /** OK on a low-version or version-mismatch tip: the game cannot go on. */
    public static void onFatalTipsConfirmed() {
        forceExitApp();
    }

    /** Popups that would outlive the activity are closed before the exit. */
    public static void cleanupBeforeExit() {
        // Dismisses the agreement dialog, the full-screen web dialog and the text input popup in
        // that order, clearing the references it owns.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (FullscreenWebDialog.instance != null) {
            FullscreenWebDialog.instance.dismiss();
        }
        if (ImeInputDialog.activeInstance != null) {
            ImeInputDialog.activeInstance.closeInput();
            ImeInputDialog.activeInstance = null;
        }
    }

    public static EvtActivity getInstance() {
        return activity;
    }

    /**
     * The SDK receives the activity's callbacks only once initSdk has run; before that
     * EvtActivity records onStart/onResume and initPlatformSDKInner replays them.
     */
    public static PlatformSDKDelegate getActivityDelegate() {
        return platformSdkInited ? platformSDK : null;
    }

    public static PlatformSDKDelegate getPermissionResultDelegate() {
        return platformSDK;
    }

    /**
     * Hashes the String's bytes and returns the 16-byte digest as 32 lowercase hex characters, or
     * an empty string if the MD5 algorithm is unavailable; a null argument throws
     * NullPointerException outside the try.
     */
    public static String md5(String strSrc) {

        try {

            MessageDigest md;

            md = MessageDigest.getInstance("MD5");

            md.update(strSrc.getBytes());

            byte[] bt = md.digest();

            String strDes = toHexString(bt);


            return strDes;

        } catch (NoSuchAlgorithmException e) {

            Log.i("xgame-log", e.toString());

        }

        return "";

    }

    private static void appendHexByte(byte b, StringBuffer buf) {

        // The byte is sign-extended to int, but the masks keep only one nibble each: for byte -1
        // (0xff), (0xffffffff & 0xf0) >>> 4 is 15 and -1 & 0x0f is 15, giving "ff".
        buf.append(hexDigits[(b & 0xf0) >>> 4]).append(hexDigits[b & 0x0f]);

    }

    private static String toHexString(byte[] bytes) {

        return toHexRange(bytes, 0, bytes.length);

    }

    /**
     * Encodes bytes[off] through bytes[off + len - 1]; the buffer is sized two characters per
     * byte, and a range past the array end throws ArrayIndexOutOfBoundsException.
     */
    private static String toHexRange(byte[] bytes, int off, int len) {

        StringBuffer buf = new StringBuffer(len * 2);

        int i0 = off, i1 = off + len;

        for (int i = i0; i < i1; i++)

            appendHexByte(bytes[i], buf);

        return buf.toString();

    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it; with no handler installed
     * startActivity throws ActivityNotFoundException to the caller.
     */
    public static void openUrl(String url) {

        Intent intent = new Intent();

        intent.setData(Uri.parse(url));

        intent.setAction(Intent.ACTION_VIEW);

        activity.startActivity(intent);

    }

    public static void clearPlatformSDK() {

        // platformSdkInited is left true, so a delegate built later by earlyInitPlatformSDK never
        // gets initSdk from initPlatformSDKInner, while getActivityDelegate returns it at once.
        platformSDK = null;

    }

    // 读取Vulkan硬件等级和Vulkan版本
    private static void readVulkanInfo() {

        // Feature reading needs API 24; on older systems vulkanLevel stays -1 and vulkanVersion
        // stays 0.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0
            PackageManager packageManager = activity.getPackageManager();
            FeatureInfo[] FeatureList = packageManager.getSystemAvailableFeatures();
            if (FeatureList == null) return; // the documented answer when no feature is reported
            for (FeatureInfo feature: FeatureList)
            {
                if (feature.name != null)
                {
                    if (feature.name.equals("android.hardware.vulkan.level")) {
                        String text = feature.toString();
                        // The number is taken from the feature's toString text, from just after
                        // "v=" up to the next space; if no space follows, the stored value is left
                        // unchanged.
                        int keyIndex = text.indexOf("v=");
                        if (keyIndex >= 0)
                        {
                            keyIndex += 2;
                            String temp = text.substring(keyIndex);
                            int separatorIndex = temp.indexOf(" ");
                            if (separatorIndex >= 0)
                            {
                                String v = temp.substring(0, separatorIndex);
                                vulkanLevel = Integer.parseInt(v);
                                Log.d("xgame-log", "Vulkan level: " + vulkanLevel);
                            }
                        }
                    }
                    else if (feature.name.equals("android.hardware.vulkan.version")) {
                        String text = feature.toString();
                        int keyIndex = text.indexOf("v=");
                        if (keyIndex >= 0)
                        {
                            keyIndex += 2;
                            String temp = text.substring(keyIndex);
                            int separatorIndex = temp.indexOf(" ");
                            if (separatorIndex >= 0)
                            {
                                String v = temp.substring(0, separatorIndex);
                                vulkanVersion = Integer.parseInt(v);
                                // The version uses the Vulkan packing of major in bits 22 and up,
                                // minor in the next 10 bits and patch in the low 12, so 4198400 (1
                                // << 22 plus 1 << 12) logs as 1.1.0.
                                Log.d("xgame-log", "Vulkan version: " + (vulkanVersion >> 22 & 0x3ff) + "." + (vulkanVersion >> 12 & 0x3ff) + "." + (vulkanVersion & 0xfff));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Before API 23, if a path under /storage/emulated/0/ is also visible through /sdcard/, it
     * returns the /sdcard form, e.g. /storage/emulated/0/Android/data/p/files becomes
     * /sdcard/Android/data/p/files; in every other case it returns the same String object it
     * received.
     */
    private static String fixSdcardPath(String path) {

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            String key = "/storage/emulated/0/";
            int index = path.indexOf(key);
            if (index == 0) {// path first 20 chars is "/storage/emulated/0/"
                // Random suffix from 1 to 1000 so the probe file name is unlikely to clash with an
                // existing file.
                int testVal = (int) (Math.random() * 1000) + 1;
                String testPath = "/test" + testVal + ".dat";

                File file;
                try {

                    file = new File(path + testPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream outfile = new FileOutputStream(file);
                    String msg = "hello";
                    byte bMsg[] = msg.getBytes();
                    outfile.write(bMsg);
                    outfile.close();

                    // test ok
                    try {
                        String newPath = "/sdcard/" + path.substring(key.length());
                        File file2;
                        String testPath2 = newPath + testPath;
                        file2 = new File(testPath2);
                        // Seeing the just-written file under the /sdcard name proves both names
                        // reach the same storage; the test file is removed on this path and on the
                        // unchanged path below.
                        if (file2.exists()) { // newPath is ok, fix path
                            file.delete();
                            return newPath;
                        }
                    } catch (Exception e) {
                        Log.e("xgame-log", e.toString());
                    }

                    // delete test file
                    file.delete();

                } catch (Exception e) {
                    Log.e("xgame-log", e.toString());
                }

            }
        }
        return path;
    }


    /**
     * True means no exception was raised; the result of mkdirs is not consulted, and mkdirs
     * creates any missing parent directories.
     */
    public static boolean createDirectory(String directoryName) {
        try {
            File folder = new File(directoryName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            return true;
        } catch (Exception e) {
            Log.i("xgame-log", "EvtHelper.createDirectory Exception : " + e.toString());
            return false;
        }
    }

    public static void showProgressDialog(String url, int cmd, float value)

    {


        // Only one agreement dialog at a time; a second request while one is tracked is ignored
        // and no result is posted for it.
        if (dialog != null) return;

        AgreementDialog2 d = null;

        try {

            d = new AgreementDialog2(activity, url, cmd, value);

            d.show();

            // The window is sized after show, once the dialog's window exists.
            d.sizeWindow();

            final AgreementDialog2 target = d;

            // The WebView is set up 30 ms later on this thread's Looper, after the shown window
            // has had a chance to lay out; the Handler needs a Looper on the calling thread.
            new Handler().postDelayed(new Runnable() {

                @Override

                public void run() {

                    target.setupWebView();

                }

            }, 30);

        } catch (Exception | Error e) {

            Log.e("xgame-log", e.toString());

        }


        // If construction threw or the dialog did not mark itself created, the engine still gets a
        // negative agreement result so it does not wait for one.
        if (d == null || d.created == false) {

            AgreementDialog2.postAgreementResult(false);

        }


    }

    public static void showSelectDialog(Object obj, int cmd) {


        if (dialog != null) return;

        // obj must be an AgreementDialog3.AgreementItem[]; the cast sits outside the try, so any
        // other type throws ClassCastException to the caller and no result is posted.
        AgreementDialog3.AgreementItem[] items = (AgreementDialog3.AgreementItem[]) obj;

        AgreementDialog3 d = null;

        try {

            d = new AgreementDialog3(activity, items, cmd);

            d.show();

            d.resizeWindow();


        } catch (Exception | Error e) {

            Log.e("xgame-log", e.toString());

        }


        // Failure is reported through AgreementDialog2.postAgreementResult(false), the same path
        // the progress dialog uses.
        if (d == null || d.created == false) {

            AgreementDialog2.postAgreementResult(false);

        }


    }

    public static void showAlertDialog(String text, String title, boolean big) {

        // A null title falls back to the TipsText string; the dialog cannot be dismissed with the
        // back key, only with its OK button.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title == null ? activity.getApplicationContext().getResources().getString(R.string.TipsText) : title)
                .setMessage(text)
                .setCancelable(false)//返回键无法撤销
                .setPositiveButton(R.string.OkText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        // big enlarges the button to 16 sp, then reaches the title and message TextViews through
        // the platform AlertDialog's private mAlert controller fields, since AlertDialog offers no
        // setter for them; a missing field is only printed.
        if (big) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16);/*修改字体大小*/
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(16);/*修改字体大小*/

            /*得到mAlert对象*/
            try {
                Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
                mAlert.setAccessible(true);
                Object mAlertController = mAlert.get(dialog);

                Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
                mTitle.setAccessible(true);
                TextView mTitleView = (TextView) mTitle.get(mAlertController);
                mTitleView.setTextSize(16);/*修改字体大小*/

                Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
                mMessage.setAccessible(true);
                TextView mMessageView = (TextView) mMessage.get(mAlertController);
                mMessageView.setTextSize(14);/*修改字体大小*/

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    public static void showTipDialog(String url, int cmd) {


        // An existing full-screen web dialog is closed first, so at most one instance is tracked.
        if (FullscreenWebDialog.instance != null) {

            FullscreenWebDialog.instance.dismiss();

            FullscreenWebDialog.instance = null;

        }

        FullscreenWebDialog d = null;

        try {

            d = new FullscreenWebDialog(activity, url, cmd);

            d.show();

            d.onDismissed();
            final FullscreenWebDialog target = d;

            // As in showProgressDialog, WebView setup waits 30 ms after show on this thread's
            // Looper.
            new Handler().postDelayed(new Runnable() {

                @Override

                public void run() {

                    target.setupWebView();

                }

            }, 30);

        } catch (Exception | Error e) {

            Log.e("xgame-log", e.toString());

        }


        // If building or showing failed, or the dialog did not set ready, the failure is posted so
        // the engine is not left waiting.
        if (d == null || d.ready == false) {

            FullscreenWebDialog.postFullscreenMessage(false);

        }


    }

    /**
     * Shows the toast at once on the calling thread; showToast instead posts the text to
     * safeAreaHandler.
     */
    public static void showToast2(String text, boolean longToast) {

        Toast toast = Toast.makeText(activity.getApplicationContext(), text,

                longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

        toast.show();

    }

    public static void earlyInitPlatformSDK(EvtActivity evtActivity) {
        Log.d("xgame-log", "earlyInitPlatformSDK");
        // Builds the delegate only when none exists, so repeated calls keep the first delegate and
        // its attached activity.
        if (platformSDK == null) {
            platformSDK = SdkAdapterFactory.create();

            platformSDK.attachActivity(evtActivity);
        }
    }

    /**
     * Finishes the activity and forgets it but leaves the process running; afterwards every method
     * that dereferences activity throws until a new one is attached.
     */
    public static void exitApp() {
        Log.d("xgame-log", "EvtHelper.exitApp enter");

        try {

            if (activity != null) {

                activity.finish();

                activity = null;


            }

        } catch (Exception | Error e) {

            Log.e("xgame-log", e.toString());

        }

        Log.d("xgame-log", "EvtHelper.exitApp2");

        Log.d("xgame-log", "EvtHelper.exitApp leave");
    }

    public static EvtActivity getActivity() {
        return activity;
    }

    /**
     * Same finish as exitApp, then kills the own process, so nothing after this call runs.
     */
    public static void forceExitApp() {
        Log.d("xgame-log", "EvtHelper.forceExitApp");
        try {
            if (activity != null) {
                activity.finish();
                activity = null;
            }
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        } catch (Error e) {
            Log.e("xgame-log", e.toString());
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Resolves the label through its resource ID; failures, such as a label with no resource, are
     * logged and give an empty string.
     */
    public static String getAppName() {
        try {

            Context context = activity.getApplicationContext();

            PackageManager packageManager = context.getPackageManager();

            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            int labelRes = packageInfo.applicationInfo.labelRes;

            String name = context.getResources().getString(labelRes);

            return name;

        } catch (Exception e) {

            Log.e("xgame-log", e.toString());

        }
        return "";
    }

    /**
     * Largest of the four cutout insets in pixels, from API 28 only; it is 0 when the root insets,
     * the cutout or its bounding rectangles are missing, or while in multi-window mode.
     */
    private static int getNotchHeight() {
        int notchHeight = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 9.0
            try {
                WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets == null) {
                    return notchHeight;
                }
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout == null) {
                    return notchHeight;
                }
                List<Rect> rectList = displayCutout.getBoundingRects();
                if (rectList != null && rectList.size() > 0) {
                    for (int i = 0; i < rectList.size(); i++) {
                        Rect r = rectList.get(i);
                        if (r != null)
                            Log.i("xgame-log", "---->Android9 Cutout Rect[" + i + "]:" + " Left:" + r.left + " Right:" + r.right + " Top:" + r.top + " Bottom:" + r.bottom);
                    }
                    if (!activity.isInMultiWindowMode()) {
                        int left = displayCutout.getSafeInsetLeft();
                        int right = displayCutout.getSafeInsetRight();
                        int top = displayCutout.getSafeInsetTop();
                        int bottom = displayCutout.getSafeInsetBottom();

                        Log.i("xgame-log", "---->Android9 安全区域 Left:" + left + " Right:" + right + " Top:" + top + " Bottom:" + bottom);

                        // With insets left 0, right 0, top 96 and bottom 0 the height is 96; only
                        // the largest side counts, not their sum.
                        notchHeight = Math.max(Math.max(Math.max(left, right), top), bottom);

                    }

                }
            } catch (Exception e) {
                Log.e("xgame-log", "getNotchHeightAndroid9 Exception" + e.toString());
            }
        }

        return notchHeight;
    }

    /**
     * Cached cutout size, refreshed by needsNotchAdaptation and by updateSafeAreaInsets after a
     * size change; updateSafeAreaInsets scales it into the render width.
     */
    private static int notchHeight = 0;


    /**
     * Null-tolerant form of getMainHandler, which dereferences activity without a check.
     */
    public static ActivityHandler getMessenger() {
        return activity != null ? activity.safeAreaHandler : null;
    }

    /**
     * Returns 1 for wired output, 2 for Bluetooth output, else 0; exceptFlags equal to 1 or 2
     * skips that kind, and -1 skips none.
     */
    public static int getAudioDeviceType(Context context, int exceptFlags) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if (devices != null) {
                for (AudioDeviceInfo device : devices) {
                    // The first matching device in the order the AudioManager lists them decides
                    // the answer, so with both wired and Bluetooth present the earlier entry wins.
                    if ((device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) && exceptFlags != 1) {
                        return 1;
                    }
                    if ((device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) && exceptFlags != 2) {
                        return 2;
                    }
                }
            }
        } else {
            // Before API 23 the answer comes from the AudioManager's on/off queries instead of a
            // device list.
            if (exceptFlags != 1 && audioManager.isWiredHeadsetOn()) {
                return 1;
            }
            if ((exceptFlags != 2 && audioManager.isBluetoothA2dpOn()) || audioManager.isBluetoothScoOn()) {
                return 2;
            }
        }
        return 0;
    }


    /**
     * Returns "true" or "false" as text, "false" also when the key is absent, and null when the
     * lookup throws, for example when the manifest has no meta-data at all.
     */
    public static String getMetaDataBoolean(String Metakey) {
        String retval = null;
        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);

            boolean isGP = appInfo.metaData.getBoolean(Metakey);

            retval = Boolean.toString(isGP);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("xgame-log", e.toString());
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        } catch (Error e) {
            Log.e("xgame-log", e.toString());
        }

        return retval;
    }

    /**
     * Returns the meta-data string, or null when the key is absent, the value is not a string, or
     * the lookup throws.
     */
    public static String getMetaDataString(String Metakey) {

        String value = null;

        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);

            value = appInfo.metaData.getString(Metakey);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("xgame-log", e.toString());
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        } catch (Error e) {
            Log.e("xgame-log", e.toString());
        }
        return value;

    }

    /**
     * Lists storage volumes through the hidden StorageManager.getVolumeList by reflection and
     * returns the path of the first volume whose removable flag equals the argument, or null when
     * none matches or reflection fails.
     */
    private static String findStoragePath(boolean isRemovable) {

        String retval = null;

        StorageManager sm = (StorageManager) activity.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);

        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovableMethod = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(sm);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                // Volumes whose path contains usbdisk or usbotg are never chosen, whatever their
                // removable flag.
                if (path.indexOf("usbdisk") != -1 || path.indexOf("usbotg") != -1) {
                    continue;
                }
                boolean removable = (Boolean) isRemovableMethod.invoke(storageVolumeElement);
                Log.d("xgame-log", "storage: " + path + " isremovale " + removable);
                if (isRemovable == removable) {
                    retval = path;
                    break;
                }

            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return retval;
    }

    public static Bundle getSavedBundle() {
        return savedBundle;
    }

    public static PlatformSDKDelegate getPlatformSDK() {
        return platformSDK;
    }

    public static Handler getMainHandler() {
        return activity.safeAreaHandler;
    }

    public static void onActivityCreate(EvtActivity evtActivity, Bundle bundle) {
        activity = evtActivity;
        WindowManager wm = activity.getWindowManager();
        // Below 10 Hz is taken as an implausible reading and replaced with 60.
        screenRefreshRate = wm.getDefaultDisplay().getRefreshRate();
        if (screenRefreshRate < 10f) {
            screenRefreshRate = 60f;
        }
        // Needs activity set on the line above, since readVulkanInfo asks it for the
        // PackageManager.
        readVulkanInfo();
        savedBundle = bundle;
    }

    /**
     * Builds the newline-separated path list the engine reads and then tells the engine it is
     * ready; any missing activity info or package name ends the process through System.exit.
     */
    public static void initAndroidPaths() {

        Context c = activity.getApplicationContext();

        PackageManager pm = c.getPackageManager();

        ActivityInfo activityInfo = null;

        try {

            // The library name comes from this activity's own meta-data, so the activity entry
            // must carry android.app.lib_name.
            activityInfo = pm.getActivityInfo(activity.getIntent().getComponent(), PackageManager.GET_META_DATA);


        } catch (PackageManager.NameNotFoundException e) {

            Log.e("xgame-log", "--->InitAndroidPaths getActivityInfo exctption " + e.toString());

            System.exit(0);

        }

        String libName = activityInfo.metaData.getString("android.app.lib_name");

        String documentDir = "";

        // The configured DocumentDir is read only below API 30; from API 30 on it stays empty and
        // the app's own directories are always used.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {

            documentDir = activity.getResources().getString(R.string.DocumentDir);
        }

        String sdcardPath = null;

        String cachePath = null;

        try {

            // The app's private files directory, always reported as the sdcard entry whatever
            // storage is chosen below.
            sdcardPath = c.getFilesDir().getAbsolutePath();


            // The configured directory is used only when the probe succeeded and the value is
            // neither empty nor "false"; otherwise the app's external files and cache directories
            // are used when storage is mounted.
            if (!sdcardProbed || documentDir.length() == 0 || documentDir.compareToIgnoreCase("false") == 0) {

                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    String packageName = null;
                    File file = c.getExternalFilesDir(null);
                    if (file != null) {
                        documentDir = file.getAbsolutePath();
                    } else {
                        // getExternalFilesDir 可能返回 null，改用自行拼接目录的方式
                        packageName = getPackageName();
                        if (packageName != null && packageName.length() > 1) {
                            documentDir = EvtHelper.getExternalSDCardPath() + "/Android/data/" + packageName + "/files";
                            createDirectory(documentDir);
                        } else {
                            Log.e("xgame-log", "--->InitAndroidPaths getPath exctption no packName");
                            System.exit(0);
                        }
                    }

                    file = c.getExternalCacheDir();
                    if (file != null) {
                        cachePath = file.getAbsolutePath();
                    } else {
                        // getExternalCacheDir 可能返回 null，改用自行拼接目录的方式
                        if (packageName == null) {
                            packageName = getPackageName();
                        }
                        if (packageName != null && packageName.length() > 1) {
                            cachePath = EvtHelper.getExternalSDCardPath() + "/Android/data/" + packageName + "/cache";
                            createDirectory(cachePath);
                        } else {
                            Log.e("xgame-log", "--->InitAndroidPaths getPath exctption no packName");
                            System.exit(0);
                        }
                    }
                    String ret = fixSdcardPath(documentDir);
                    // fixSdcardPath returns the very same object when nothing changed, so
                    // reference inequality detects a rewrite; the cache path then gets the same
                    // /sdcard prefix by dropping the 20-character "/storage/emulated/0/".
                    if (ret != documentDir && cachePath.indexOf("/storage/emulated/0/") == 0) {
                        cachePath = "/sdcard/" + cachePath.substring(20);
                    }
                    documentDir = ret;
                } else {
                    // Without mounted external storage both document and cache paths fall back to
                    // the app's internal directories.
                    cachePath = c.getCacheDir().getAbsolutePath();
                    documentDir = sdcardPath;
                }
            } else {
                // Configured, probed directory: the cache lives in its "cache" subdirectory.
                cachePath = documentDir + "/cache";
            }


        } catch (Exception e) {

            Log.e("xgame-log", "--->InitAndroidPaths getPath exctption" + e.toString());

            System.exit(0);
        }

        activity.getResources().getString(R.string.CustomAPK);

        String androidPaths = "";

        androidPaths += activityInfo.applicationInfo.dataDir + "\n";


        String installTimePackApk = null;

        // Store builds may carry an install-time asset pack beside the base APK; it is listed only
        // when that file exists.
        boolean isGP = isGooglePlay();

        if (isGP) {
            int m = activityInfo.applicationInfo.sourceDir.lastIndexOf('/');
            if (m != -1) {
                // For a sourceDir of /data/app/p/base.apk this checks
                // /data/app/p/split_install_time_pack.apk.
                installTimePackApk = activityInfo.applicationInfo.sourceDir.substring(0, m) + "/split_install_time_pack.apk";
                if (!isFile(installTimePackApk)) {
                    Log.e("xgame-log", "APK 不存在 " + installTimePackApk);
                    installTimePackApk = null;
                }
            }
        }

        // Entries are told apart only by their line position: data dir, public source APK, library
        // name, document dir, cache dir, sdcard dir, app name, then the optional pack, so
        // reordering changes what each line means to the reader.
        androidPaths += activityInfo.applicationInfo.publicSourceDir + "\n";

        androidPaths += libName + "\n";

        androidPaths += documentDir + "\n";

        androidPaths += cachePath + "\n";

        androidPaths += sdcardPath + "\n";

        androidPaths += getAppName() + "\n";

        if (installTimePackApk != null)
            androidPaths += installTimePackApk + "\n";

        EvtHelper.androidPaths = androidPaths;

        // The string must be stored before this notice, since the engine gets it through
        // getAndroidPaths.
        nativeNotifyInitedAndroidPaths();

    }

    /**
     * Written by initAndroidPaths and null before that.
     */
    private static String androidPaths;

    public static String getAndroidPaths() {
        return androidPaths;
    }

    public static void initPlatformSDK(EvtActivity evtActivity, Bundle bundle) {
        initPlatformSDKInner(evtActivity, bundle);
    }

    public static void markSafeAreaDirty() {
        safeAreaDirty = true;
    }

    public static boolean isFile(String path) {
        // Null or empty paths return false without touching the file system; isDirectory follows
        // the same rule.
        if (path == null || path.length() == 0)
            return false;
        try {
            File file = new File(path);
            return file.exists() && file.isFile();
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
            return false;
        }
    }

    /**
     * Requires earlyInitPlatformSDK to have created the delegate. initSdk runs at most once, and
     * the flag is set before the call so a re-entrant call does not start it again. Afterwards the
     * bits collected in pendingLifecycleBits are replayed: bit 0 triggers onStart and bit 1 triggers
     * onResume, with start always before resume. The bits are then cleared so they are not
     * replayed twice.
     */
    public static void initPlatformSDKInner(EvtActivity evtActivity, Bundle bundle) {
        Log.d("xgame-log", "initPlatformSDKInner");
        if (platformSDK == null) {
            Log.e("xgame-log", "EvtHelper.initPlatformSDKInner 出错，sPlatformSDK未创建！");
            return;
        }

        if (!platformSdkInited) {
            platformSdkInited = true;
            platformSDK.initSdk(evtActivity, bundle);

            // replay lifecycle events that happened before the SDK was initialized
            int pendingLifecycleBits = evtActivity.pendingLifecycleBits;
            evtActivity.pendingLifecycleBits = 0;

            if ((pendingLifecycleBits & 1) != 0)
                platformSDK.onStart();

            if ((pendingLifecycleBits & 2) != 0)
                platformSDK.onResume();
        }
    }

    public static void notifyFmodState(int type, int param) {
        // Any nonzero type is reported as state 2 and zero as state 0; param does not affect the
        // result.
        if (type != 0)
            nativeNotifyFmodState(2);
        else
            nativeNotifyFmodState(0);
    }

    public static boolean isDirectory(String path) {
        if (path == null || path.length() == 0)
            return false;
        try {
            File file = new File(path);
            return file.exists() && file.isDirectory();
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
            return false;
        }
    }

    public static boolean needsNotchAdaptation() {
        // Once notchChecked is set, or when notch handling is disabled, the probe is skipped
        // entirely.
        if (!notchEnabled || notchChecked)
            return false;

        Point size = new Point();
        ScreenSizeHelper.getRealScreenSize(activity, size);

        // Device type 5 with a render width below the real screen width returns false before any
        // cutout check.
        if (DeviceInfo.getDeviceType() == 5 &&
                renderWidth < size.x)
            return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the answer is whether the platform cutout height is nonzero, and that
            // height is cached for updateSafeAreaInsets.
            notchHeight = getNotchHeight();
            Log.d("xgame-log", "NotchHeight:" + notchHeight);
            if (notchHeight != 0) {
                return true;
            } else {
                return false;
            }
        } else {
            // Below API 28 each device type routes to its own NotchUtil check; unlisted types
            // report no notch.
            switch (DeviceInfo.getDeviceType()) {
                case 1:
                    return NotchUtil.hasNotchHuawei(activity.getApplicationContext());
                case 2:
                    return NotchUtil.hasNotchMiui(activity.getApplicationContext());
                case 3:
                    return NotchUtil.hasNotchOppo(activity.getApplicationContext());
                case 5:
                    // Device type 5 also needs the width-to-height ratio at least 2.0: 2340 by
                    // 1080 gives 2.17 and is checked further, 1920 by 1080 gives 1.78 and returns
                    // false.
                    if ((float) size.x / (float) size.y < 2.0f)
                        return false;
                    else
                        return NotchUtil.hasNotchVivo(activity.getApplicationContext());
                case 8:
                    return NotchUtil.hasNotchLenovo(activity.getApplicationContext(), renderWidth);
                case 9:
                    return NotchUtil.isNotchLcdHeight(activity.getApplicationContext(), renderWidth);
                default:
                    return false;
            }
        }
    }

    /**
     * Creates one level only; unlike createDirectory, a missing parent makes mkdir fail without
     * any report.
     */
    public static void makeDirectory(String directoryName) {
        try {
            File folder = new File(directoryName);
            if (!folder.exists()) {
                folder.mkdir();
            }
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        }
    }

    /**
     * Paired with onUiThreadReady: each side sets or checks the other's flag, so
     * nativeNotifyActivityUIInited is sent whichever of UI init and native registration comes
     * last.
     */
    public static void markActivityUiInited() {
        activityUiInited = true;
        if (nativeRegistered) {
            nativeNotifyActivityUIInited();
        }
    }

    public static void scanMediaFile(String newPhotoPath) {
        try {
            //这个是 Android 自带的媒体库刷新的广播
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The file path is sent as a file URI in the platform's media-scanner broadcast so the
            // gallery picks up the new file.
            Uri uri = Uri.fromFile(new File(newPhotoPath));
            intent.setData(uri);
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        }
    }

    public static void onInitPlatformSDKFinal(boolean bSuccess) {
        Log.i("xgame-log", "onInitPlatformSDKFinal");
        // bSuccess does not change what happens here; finishing in either case releases a network
        // monitor that was waiting on the SDK.
        platformSdkFinished = true;
        if (networkMonitorPending) {
            networkMonitorPending = false;
            Log.d("xgame-log", "onInitPlatformSDKFinal startNetworkMonitorImpl");
            startNetworkMonitorImpl();
        }
    }

    public static void onUiThreadReady() {
        // Runs after native registration; the affinity mask is applied before the UI-inited
        // notice.
        nativeSetUIThreadAffinityMask();
        if (activityUiInited)
            nativeNotifyActivityUIInited();
    }

    public static void saveBitmapToAlbum(Bitmap bitmap, String relativePath, String displayName, int quality) {
        try {
            ContentValues values = new ContentValues();
            // A non-empty relativePath is placed under Pictures, e.g. "Game" becomes
            // Pictures/Game; RELATIVE_PATH is honoured by MediaStore only from API 29.
            if (relativePath != null && relativePath.length() > 0) {
                relativePath = Environment.DIRECTORY_PICTURES + File.separator + relativePath;
                values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
            }
            if (displayName != null && displayName.length() > 0)
                values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri path = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (TextUtils.isEmpty(path.toString())) {
                Toast.makeText(activity, activity.getResources().getString(R.string.SaveFailed), Toast.LENGTH_SHORT).show();
            } else {
                OutputStream stream = activity.getContentResolver().openOutputStream(path);

                // The bitmap is always written as JPEG at the given quality (0 to 100), matching
                // the MIME type set above, and a toast reports success or failure.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.SaveAlbumSuccess), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.SaveFailed), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        }
    }

    public static void dispatchActivityEvent(int requestId, int mask, int showDlgMask, int necessaryMask, String title, int flags) {
        activity.onHostEvent(requestId, mask, showDlgMask, necessaryMask, title, flags);
    }

    /**
     * Forwards onCreate only; the delegate's initSdk comes later from initPlatformSDKInner.
     */
    public static void preInitPlatformSDK(EvtActivity evtActivity, Bundle bundle) {
        Log.d("xgame-log", "preInitPlatformSDK");
        if (platformSDK != null)
            platformSDK.onCreate(evtActivity, bundle);
        else
            Log.e("xgame-log", "preInitPlatformSDK error sPlatformSDK is null!");
    }

    /**
     * -1 means no display mode has been requested, so onActivityResume has nothing to reapply.
     */
    private static int requestedOrientation = -1;

    public static void applyRequestedOrientation() {
        if (requestedOrientation != -1) {
            applyPreferredDisplayMode(requestedOrientation);
        }
    }

    public static void setEditTextDialogResult(int cookie, String text, int result) {
        try {
            // The text is handed to the engine as UTF-8 bytes with the cookie that opened the
            // dialog.
            nativeSetEditTextDialogResult(cookie, text.getBytes("UTF8"), result);
        } catch (UnsupportedEncodingException e) {
        }
    }

    private static void startNetworkMonitorImpl() {
        // Registers the battery receiver together with the network monitor, so both start at the
        // same moment.
        activity.registerBatteryReceiver();
        networkMonitor = new NetworkStateMonitor(activity);
    }

    public static void startNetworkMonitor() {
        // When the SDKInitFirst resource is true and the SDK has not finished, the start is only
        // marked pending and onInitPlatformSDKFinal performs it.
        if (!platformSdkFinished && activity.getResources().getBoolean(R.bool.SDKInitFirst) == true) {
            networkMonitorPending = true;
            Log.d("xgame-log", "startNetworkMonitorMainThread Wait SDK ...");
        } else {
            Log.d("xgame-log", "startNetworkMonitorMainThread startNetworkMonitorImpl");
            startNetworkMonitorImpl();
        }
    }

    public static void throwNull() {
        // throw null raises a NullPointerException at this line.
        throw null;
    }

    public static void probeSdcardWritable() {
        // Reset first, so a failed probe leaves sdcardProbed false and initAndroidPaths avoids the
        // configured directory.
        sdcardProbed = false;
        // At most two tries: a failed first try disables external storage and sets the /sdcard
        // fallback, so the second try writes under /sdcard.
        for (int i = 0; i < 2; i++) {

            String sdPath;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                sdPath = EvtHelper.getExternalSDCardPath();
            } else {
                sdPath = EvtHelper.getInnerSDCardPath();
            }

            if (sdPath != null) {
                // Probe files go into a fixed com.example.xgame directory under the chosen root,
                // created if needed.
                sdPath += "/com.example.xgame/";
                String testPath;
                makeDirectory(sdPath);
                int testVal = (int) (Math.random() * 1000) + 1;
                testPath = "test" + testVal + ".dat";
                sdPath += testPath;

                File file;
                try {
                    Log.d("xgame-log", "sdpath=" + sdPath);

                    file = new File(sdPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream outfile = new FileOutputStream(file);
                    String msg = "hello";
                    byte bMsg[] = msg.getBytes();
                    outfile.write(bMsg);
                    outfile.close();
                    // Before API 23, if the same file is also visible under /sdcard, later lookups
                    // switch to the /sdcard fallback and stop searching removable storage.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        boolean pass = false;
                        try {
                            String key = "/sdcard/com.example.xgame/";
                            String testPath2 = key + testPath;

                            File file2;

                            file2 = new File(testPath2);
                            if (file2.exists()) { // ok
                                pass = true;
                            }
                        } catch (Exception e) {
                            Log.e("xgame-log", e.toString());
                        }
                        if (pass) {
                            sdcardFallback = true;
                            externalSdcardEnabled = false; // disable this one
                        }
                    }
                    file.delete();

                    // Success ends the loop here, so the failure settings after the try are
                    // skipped.
                    sdcardProbed = true;
                    break;
                } catch (Exception e) {
                    Log.e("xgame-log", e.toString());
                }
            }
            // Reached after a failed write or a null root; switches getExternalSDCardPath to the
            // inner path and getInnerSDCardPath to /sdcard for the next try.
            externalSdcardEnabled = false;
            sdcardFallback = true;
        }
    }

    /**
     * Once true, getInnerSDCardPath returns /sdcard without looking anything up.
     */
    private static boolean sdcardFallback = false;

    /**
     * Unregisters the network monitor and forgets the activity and Bundle; methods that
     * dereference activity fail after this.
     */
    public static void release() {


        if (networkMonitor != null) {
            networkMonitor.unregister();
        }
        activity = null;
        savedBundle = null;
    }

    /**
     * Last content view size seen by updateSafeAreaInsets; the notch and cutout sizes are scaled
     * into these pixels.
     */
    private static int renderWidth = 0;
    private static int renderHeight = 0;


    /**
     * Stores the new size and returns true only when it differs from the stored one, e.g.
     * 1920x1080 after 1920x1080 returns false.
     */
    public static boolean updateRenderSize(int width, int height) {
        if (renderWidth != width || renderHeight != height) {
            renderWidth = width;
            renderHeight = height;
            Log.i("xgame-log", "---->updateRenderWindowSize (" + renderWidth + "," + renderHeight + ")");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Physical screen size, with one side replaced by the matching render side so both describe
     * the same area.
     */
    private static Point screenRealSize = null;

    /**
     * Last horizontal inset sent to the engine, in render pixels.
     */
    public static int safeAreaLeft = 0;

    public static void updateSafeAreaInsets() {
        // Nothing is sent before the engine's natives are registered or while no activity is
        // attached.
        if (!nativeRegistered)
            return;

        if (activity == null)
            return;

        int topInset = 0;
        int bottomInset = 0;

        boolean sizeUpdated = false;
        // The content view is measured only after markSafeAreaDirty, so a size change is missed
        // until someone marks it.
        if (safeAreaDirty) {
            safeAreaDirty = false;
            View content = activity.findViewById(android.R.id.content);
            if (content != null) {
                int width = content.getWidth();
                int height = content.getHeight();
                sizeUpdated = updateRenderSize(width, height);
                if (sizeUpdated) {
                    if (screenRealSize == null) {
                        screenRealSize = new Point();
                    }
                    ScreenSizeHelper.getRealScreenSize(activity, screenRealSize);

                    // 将长和宽互相配对
                    if (screenRealSize.y == height) {
                        // When one real side matches the content side, the other side is taken
                        // from the content view: real 2400x1080 with content 2256x1080 becomes
                        // 2256x1080.
                        screenRealSize.x = width;
                    } else if (screenRealSize.x == width) {
                        screenRealSize.y = height;
                    }

                    Log.d("xgame-log", "updateSafeAreaInsets ScreenSizeChanged"
                            + " RenderSize:" + width + " x " + height
                            + "; RealSize: " + screenRealSize.x + " x " + screenRealSize.y);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 9.0
                        // update the notch height when the size changed
                        notchHeight = getNotchHeight();
                        Log.d("xgame-log", "NotchHeight:" + notchHeight);
                    }
                }
            }
        } else {
            sizeUpdated = false;
        }

        int orientation = activity.getLandscapeOrientation();
        // Insets are sent only when the orientation changed or the render size changed; otherwise
        // the call ends here.
        if (lastOrientation != orientation || sizeUpdated) {

            lastOrientation = orientation;

            // Covers a first send without a dirty size, pairing the real size against the stored
            // render size.
            if (screenRealSize == null) {
                screenRealSize = new Point();
                ScreenSizeHelper.getRealScreenSize(activity, screenRealSize);

                // 将长和宽互相配对
                if (screenRealSize.y == renderHeight) {
                    screenRealSize.x = renderWidth;
                } else if (screenRealSize.x == renderWidth) {
                    screenRealSize.y = renderHeight;
                }
            }

            Log.i("xgame-log", "EvtHelper.updateSafeAreaInsets: getRequestedOrientation = " + orientation
                    + "; ScreenRealSize(" + screenRealSize.x + "," + screenRealSize.y + ")"
                    + "; RenderWindowSize(" + renderWidth + "," + renderHeight + ")");

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 9.0

                if (notchHeight > 0) {
                    WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                    if (windowInsets != null) {
                        try {
                            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                            if (displayCutout != null) {
                                List<Rect> rectList = displayCutout.getBoundingRects();
                                if (rectList != null && rectList.size() > 0) {
                                    for (int i = 0; i < rectList.size(); i++) {
                                        Rect r = rectList.get(i);
                                        if (r != null)
                                            Log.i("xgame-log", "---->Android9 Cutout Rect[" + i + "]:" + " Left:" + r.left + " Right:" + r.right + " Top:" + r.top + " Bottom:" + r.bottom);
                                    }
                                    // Only the first bounding rectangle's top and bottom are used
                                    // for the vertical band.
                                    Rect r = rectList.get(0);
                                    topInset = r.top;
                                    bottomInset = r.bottom;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("xgame-log", "updateSafeAreaInsets Exception" + e.toString());
                        }
                    }
                    // 处理一些手机的rect探测不到或者不全的情况
                    if (topInset == bottomInset) {
                        // Equal top and bottom, including both 0 when no rectangle was read, are
                        // replaced by a band centred on the screen: a 1080 high screen with
                        // notchHeight 80 gives top 460 and bottom 620.
                        topInset = (screenRealSize.y - notchHeight * 2) / 2;
                        bottomInset = topInset + notchHeight * 2;
                    }
                }
                // do scale, notch
                int leftInset = notchHeight * renderWidth / screenRealSize.x;
                // do scale, top, bottom
                topInset = topInset * renderHeight / screenRealSize.y;
                bottomInset = bottomInset * renderHeight / screenRealSize.y;
                // Screen pixels become render pixels by the ratio of the sizes: notchHeight 80
                // with render width 1920 and real width 2400 gives 64, and top 460 with render
                // height 864 over 1080 gives 368.
                safeAreaLeft = leftInset;

                // Landscape passes the side inset as the first argument, any other orientation
                // as the third; the vertical band is the same either way.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    nativeNotifySafeAreaInsets(leftInset, 0, 0, 0, topInset, bottomInset);
                } else {
                    nativeNotifySafeAreaInsets(0, 0, leftInset, 0, topInset, bottomInset);
                }

            } else {
                // The cutout lookup runs once per process; later calls reuse the stored array, or
                // send zero insets if it stayed null.
                if (cutoutInsets == null) {
                    // 获取刘海屏、水滴屏、打孔屏坐标和大小
                    switch (DeviceInfo.getDeviceType()) {
                        case 1:
                            cutoutInsets = NotchUtil.getNotchSizeFromHuawei(activity.getApplicationContext());
                            break;
                        case 2:
                            cutoutInsets = NotchUtil.getNotchSizeFromResources(activity.getApplicationContext());
                            break;
                        case 3:
                            cutoutInsets = NotchUtil.getNotchSizeAtOppo(activity.getApplicationContext());
                            break;
                        case 5:
                            cutoutInsets = NotchUtil.getDefaultNotchSize(activity.getApplicationContext());
                            break;
                        case 8:
                            cutoutInsets = NotchUtil.getNotchSizeAtLenovo(activity.getApplicationContext());
                            break;
                        case 9:
                            cutoutInsets = NotchUtil.getNotchRect(activity.getApplicationContext());
                            break;
                        default:
                            break;
                    }
                }
                int height = 0;
                int width = 0;
                if (cutoutInsets != null) {
                    // do scale
                    height = cutoutInsets[0] * renderHeight / screenRealSize.y;
                    width = cutoutInsets[1] * renderWidth / screenRealSize.x;
                }
                // Scaled the same way as above: a cutout height of 200 at equal screen and render
                // heights of 1080 gives a band from 440 to 640.
                safeAreaLeft = width;
                // The vertical band is always centred in the render height, with the horizontal
                // width in the first argument for landscape and the third otherwise.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    nativeNotifySafeAreaInsets(width, 0, 0, 0, (renderHeight - height) / 2, (renderHeight - height) / 2 + height);
                } else {
                    nativeNotifySafeAreaInsets(0, 0, width, 0, (renderHeight - height) / 2, (renderHeight - height) / 2 + height);
                }
            }

        }
    }

    /**
     * Carries the album save request through a Message from capiSaveToAlbum to the handler.
     */
    public static class NativeCallbackData {
        Bitmap bitmap;
        String relativePath;
        String displayName;
    }

    public static void onPictureCaptured(Bitmap bitmap, int quality) {
        activity.getResources().getBoolean(R.bool.EnableTencentPlugin);
    }

    /**
     * The capi getters below read build-time resources and mostly turn booleans into 1 or 0 for
     * the native side.
     */
    public static int capiEnableEventThread() {
        return activity.getResources().getBoolean(R.bool.EnableEventThread) ? 1 : 0;
    }

    /**
     * The native methods below resolve against the engine library; calling one before that library
     * is loaded throws UnsatisfiedLinkError.
     */
    public static native void nativeBeginPostMsg();

    public static native void nativePostMsgInt(int val);

    public static native void nativePostMsgInt64(long val);

    public static native void nativePostMsgShort(short val);

    public static native void nativePostMsgFloat(float val);

    public static native void nativePostMsgString(String val);

    public static native void nativePostMsgData(byte[] val);

    public static native void nativeEndPostMsg();

    public static native void nativeBatteryPowerChanged(float power);

    public static native void nativeBatteryPowerChanged2(float charge, int power);

    public static native void nativeNetworkStateChanged(int oldState, int newState);

    public static native void nativeSetOrientationSensorValues(float x, float y, float z);

    public static native void nativeSetUIThreadAffinityMask();

    public static native void nativeNotifyDeviceUUID(String uuid);

    public static native void nativeNotifyImeHeight(int height);

    public static native Bitmap nativePrintScreenToBitmap(int quality);

    public static native void nativeSendErrorRpt(String serverAddr, int serverPort, long hash, String deviceInfo, String content);

    public static native void nativeNotifyDebugConfirmResult();

    public static native void nativeNotifyInitedAndroidPaths();

    public static native void nativeNotifyPermissionsResult(int requestId, int stateMask, int hasRefused);

    /**
     * updateSafeAreaInsets passes the side inset as left or right and the vertical band as top and
     * topBottom, with bottom and rightBottom always 0.
     */
    public static native void nativeNotifySafeAreaInsets(int left, int bottom, int right, int rightBottom, int top, int topBottom);

    private static native void nativeSetEditTextDialogResult(int cookie, byte[] text, int result);

    private static native void nativeNotifyFmodState(int state);

    private static native void nativeNotifyActivityUIInited();


    public static int capiIsForceOpenGLES20() {
        return activity.getResources().getBoolean(R.bool.OpenGLES20) ? 1 : 0;
    }

    public static int capiGetAppInfoFlags() {
        try {
            int flags = activity.getApplicationContext().getApplicationInfo().flags;
            // When the EnableDebugApk resource is true the debuggable bit is removed from the
            // reported flags; capiGetAppInfoFlags2 reports them unchanged, and both give 0 if
            // reading throws.
            return activity.getResources().getBoolean(R.bool.EnableDebugApk)
                    ? flags & ~ApplicationInfo.FLAG_DEBUGGABLE
                    : flags;
        } catch (Exception e) {
        }

        return 0;
    }

    public static int capiGetAppInfoFlags2() {
        try {
            return activity.getApplicationContext().getApplicationInfo().flags;
        } catch (Exception e) {
        }

        return 0;
    }

    public static int capiIsEnableDebugVulkan() {
        return activity.getResources().getBoolean(R.bool.EnableDebugVulkan) ? 1 : 0;
    }

    public static int capiIsLoadMemMgrDLL() {
        return activity.getResources().getBoolean(R.bool.LoadMemMgrDLL) ? 1 : 0;
    }

    public static void capiEnableSystemReturnKeyCallback(boolean enable) {

        Log.i("xgame-log", "capiEnableSystemReturnKeyCallback " + enable);
        // The flag only changes what this class reports; the handling of the back key reads it
        // elsewhere.
        systemReturnKeyEnabled = enable;
    }

    public static void capiSystemReturnKeyCallbackResult(boolean bHandled) {
        if (activity != null) {
            // The engine's verdict travels to the handler as arg1, 1 for handled and 0 for not,
            // which releases the pending back key.
            Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_SYSTEM_RETURN_KEY_CALLBACK_RESULT, bHandled ? 1 : 0, 0);
            activity.safeAreaHandler.sendMessage(message);
        }
    }

    public static String capiGetSavedFCMToken() {
        return savedFcmToken;
    }

    public static boolean capiIsCloudGame() {
        return activity.getResources().getBoolean(R.bool.IsCloudGame);
    }

    public static String capiGetEmulatorName() {
        return EmulatorChecker.getEmulatorName(activity.getApplicationContext());
    }

    public static String capiGetBugServerAddr() {
        return activity.getResources().getString(R.string.BugServerAddr);
    }

    public static int capiGetBugServerPort() {
        return activity.getResources().getInteger(R.integer.BugServerPort);
    }

    public static int capiGetMinSdk() {
        // Fixed at API 28, not read from the manifest.
        return Build.VERSION_CODES.P;
    }

    public static int capiGetEnableVulkanLevel() {
        return activity.getResources().getInteger(R.integer.EnableVulkan);
    }

    public static int capiGetVulkanHardwareLevel() {
        // -1 when readVulkanInfo found no level feature, also on systems below API 24.
        return vulkanLevel;
    }

    public static int capiGetVulkanVersion() {
        return vulkanVersion;
    }

    public static String capiGetConfigIni() {
        // Returns the manifest's XGAME_CONFIG_INI string, or null when absent.
        return getMetaDataString("XGAME_CONFIG_INI");
    }

    public static int capiIsActivate() {
        return activated ? 1 : 0;
    }

    public static int capiIsEarlyLoginSDK() {
        return activity.getResources().getBoolean(R.bool.EarlyLoginSDK) ? 1 : 0;
    }

    public static boolean capiIsInitPSDKFinal() {
        return platformSdkFinished;
    }

    public static int capiIsNoUpdate() {
        return activity.getResources().getBoolean(R.bool.NoUpdate) ? 1 : 0;
    }

    public static int capiIsEmulator() {
        // Returns 1 when any of several markers fits: fixed fingerprint, model, manufacturer,
        // brand, device and product patterns, a serial of "android", an operator name of
        // "android", or no dialer for a tel: URI.
        String imei = getIMEI();
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:123456"));
        intent.setAction(Intent.ACTION_DIAL);
        Context context = activity.getApplicationContext();
        String serial;
        try {
            // Reading Build.SERIAL may throw on some systems, so any failure becomes an empty
            // serial, which matches none of the serial checks.
            serial = Build.SERIAL;
        } catch (Error e) {
            Log.i("xgame-log", e.toString());
            serial = "";
        } catch (Exception e) {
            Log.i("xgame-log", e.toString());
            serial = "";
        }
        boolean canResolveIntent;
        // The dialer test counts only when an IMEI was read; with an empty IMEI the intent is
        // treated as resolvable and that marker never fires.
        if (imei.length() != 0
                && intent.resolveActivity(context.getApplicationContext().getPackageManager()) == null) {
            canResolveIntent = false;
        } else {
            canResolveIntent = true;
        }
        Log.i("xgame-log", "imei:" + imei);
        Log.i("xgame-log", "canResolveIntent:" + canResolveIntent);
        String fingerprint = Build.FINGERPRINT;
        Log.i("xgame-log", "Build.FINGERPRINT:" + fingerprint);
        String model = Build.MODEL;
        Log.i("xgame-log", "Build.MODEL:" + model);
        Log.i("xgame-log", "Build.SERIAL:" + serial);
        String manufacturer = Build.MANUFACTURER;
        Log.i("xgame-log", "Build.MANUFACTURER:" + manufacturer);
        String brand = Build.BRAND;
        Log.i("xgame-log", "Build.BRAND:" + brand);
        String product = Build.PRODUCT;
        Log.i("xgame-log", "Build.PRODUCT:" + product);
        String device = Build.DEVICE;
        Log.i("xgame-log", "Build.DEVICE:" + device);
        Log.i("xgame-log", "Build.FINGERPRINT:" + fingerprint);
        boolean emulator = fingerprint.startsWith("generic")
                || fingerprint.toLowerCase().contains("vbox")
                || fingerprint.toLowerCase().contains("test-keys")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.equals("MuMu")
                || model.contains("Android SDK built for x86")
                || serial.equalsIgnoreCase("android")
                || manufacturer.contains("Genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("google_sdk")
                || (imei.length() != 0
                        && ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                                .getNetworkOperatorName().toLowerCase().equals("android"))
                || !canResolveIntent;
        return emulator ? 1 : 0;
    }

    public static void capiRegisterNativeComplete() {
        // Registration also enables crash reports, since those are sent through the engine's
        // nativeSendErrorRpt.
        nativeRegistered = true;
        bugReportEnabled = true;

        // The handler answers with the UI-thread-ready step, which ends in onUiThreadReady.
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_UI_THREAD_READY);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void capiReqInitAndroidPaths() {
        // This and the other request methods only queue a message for safeAreaHandler and return
        // at once; the work happens later on the handler's thread, and a null activity throws
        // NullPointerException here.
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_INIT_ANDROID_PATHS);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void capiRequestForceExitApp() {
        Log.d("xgame-log", "EvtHelper.capiRequestForceExitApp");
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_FORCE_EXIT_APP);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void capiRequestInitDeviceUUID(int type) {
        // The type travels in arg1 of the message.
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_COLLECT_DEVICE_ID, type, 0);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static boolean capiNeedReqAlbumPermissions() {
        // True below API 29, where saving to the album still needs storage permission.
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q;
    }

    public static void capiRequestInitPlatformaSDK() {
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_INIT_PLATFORM_SDK);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void capiRequestInitUninitFMod(int cmd, int param) {
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_INIT_UNINIT_FMOD, cmd, param);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void capiStartNetworkMonitor() {
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_START_NETWORK_MONITOR);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void capiStartNotchScreenMonitor() {
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_START_NOTCHMONITOR);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void capiOnMainVersionTooLow() {
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_SHOW_VERSIONMISMATCH_DIALOG);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void capiOnApkVersionError() {
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_SHOW_LOWVER_DIALOG);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void capiShowDebugConfirm() {
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_SHOW_DEBUG_CONFIRM_DIALOG);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void capiSaveToAlbum(Bitmap bitmap, String relativePath, String displayName, int quality) {
        // The bitmap and names travel as the message object and quality as arg1, ending in
        // saveBitmapToAlbum on the handler's thread.
        NativeCallbackData data = new NativeCallbackData();
        data.bitmap = bitmap;
        data.relativePath = relativePath;
        data.displayName = displayName;
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_SAVE_TO_ALBUM, quality, 0, data);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static String capiGetSupportedABIs() {
        // Newline-terminated list in the system's preference order, e.g.
        // "arm64-v8a\narmeabi-v7a\n"; empty if the list cannot be read.
        String abi = "";
        try {
            String[] abis = android.os.Build.SUPPORTED_ABIS;
            if (abis != null) {
                for (int i = 0; i < abis.length; i++) {
                    abi += abis[i] + "\n";
                }
            }
        } catch (Exception | Error e) {

        }
        return abi;
    }

    public static String capiGetNativeLibraryDir() {
        // Store builds ask the class loader where it finds the main library, so split-installed
        // libraries are found where they are actually stored.
        if (EvtHelper.isGooglePlay()) {
            String libraryName;
            try {
                ActivityInfo activityInfo = activity.getPackageManager()
                        .getActivityInfo(activity.getIntent().getComponent(), PackageManager.GET_META_DATA);
                Bundle metaData = activityInfo.metaData;
                // "main" is used when the activity meta-data gives no library name.
                libraryName = "main";
                if (metaData != null) {
                    String name = metaData.getString("android.app.lib_name");
                    if (name != null) {
                        libraryName = name;
                    }
                    activityInfo.metaData.getString("android.app.func_name");
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException("Error getting activity info", e);
            }
            // use the directory the class loader actually resolves the library from
            String libPath = ((BaseDexClassLoader) activity.getClassLoader()).findLibrary(libraryName);
            if (libPath != null) {
                int m = libPath.lastIndexOf('/');
                if (m >= 0) {
                    // Returns the directory part, e.g. /data/app/p/lib/arm64/libmain.so gives
                    // /data/app/p/lib/arm64; if the loader finds nothing, the application's
                    // nativeLibraryDir is used instead.
                    return libPath.substring(0, m);
                }
            }
        }
        String path = activity.getApplicationInfo().nativeLibraryDir;
        // A trailing slash is removed so both branches return a path without one.
        if (path.length() != 0 && path.charAt(path.length() - 1) == '/') {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    public static void capiLoadLibrary(String libName) {
        try {
            // System.load needs an absolute file path; failures are only logged, so the caller
            // gets no signal that the library is missing.
            System.load(libName);
            Log.i("xgame-log", "capiLoadLibrary:" + libName + " ok.");
        } catch (UnsatisfiedLinkError e) {
            Log.e("xgame-log", "libxgame.so not loaded: " + e.getMessage());
            Log.d("xgame-log", "capiLoadLibrary exception:" + e.toString());
        } catch (Exception e) {
            Log.e("xgame-log", "capiLoadLibrary exception:" + e.toString());
        } catch (Error e) {
            Log.e("xgame-log", "capiLoadLibrary error:" + e.toString());
        }
    }

    /**
     * Each permission resource works in levels: 3 puts its bits here, 2 or more in the dialog
     * mask, any nonzero value in the request mask; WriteSDCard at 2 thus sets 6 in the request and
     * dialog masks but not here.
     */
    static int capiGetNecessaryPermissionMask() {
        int mask = 0;

        if (EvtHelper.capiIsEnableReqIMEI() == 3)
            mask |= 1;

        if (EvtHelper.capiIsNeedWriteSDCard() == 3) {
            mask |= 6;
        }
        if (activity.getResources().getInteger(R.integer.EnablePostNotice) == 3)
            mask |= 0x40;

        if (activity.getResources().getInteger(R.integer.SendSms) == 3)
            mask |= 0x20;

        if (activity.getResources().getInteger(R.integer.AudioRecord) == 3)
            mask |= 8;

        return mask;
    }

    /**
     * Same bits as capiGetNecessaryPermissionMask, set at level 2 or more.
     */
    static int capiGetShowDlgPermissionMask() {
        int mask = 0;

        if (EvtHelper.capiIsEnableReqIMEI() >= 2)
            mask |= 1;

        if (EvtHelper.capiIsNeedWriteSDCard() >= 2) {
            mask |= 6;
        }
        if (activity.getResources().getInteger(R.integer.EnablePostNotice) >= 2)
            mask |= 0x40;

        if (activity.getResources().getInteger(R.integer.SendSms) >= 2)
            mask |= 0x20;

        if (activity.getResources().getInteger(R.integer.AudioRecord) >= 2)
            mask |= 8;

        return mask;
    }

    /**
     * Same bits again, set for any level other than 0.
     */
    static int capiGetReqPermissionMask() {
        int mask = 0;

        if (EvtHelper.capiIsEnableReqIMEI() != 0)
            mask |= 1;

        if (EvtHelper.capiIsNeedWriteSDCard() != 0) {
            mask |= 6;
        }
        if (activity.getResources().getInteger(R.integer.EnablePostNotice) != 0)
            mask |= 0x40;

        if (activity.getResources().getInteger(R.integer.SendSms) != 0)
            mask |= 0x20;

        if (activity.getResources().getInteger(R.integer.AudioRecord) != 0)
            mask |= 8;

        return mask;
    }

    public static int capiIsEnableReqIMEI() {
        // From API 29 on, a separate resource controls the IMEI request level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return activity.getResources().getInteger(R.integer.EnableReqIMEIA10);
        } else {
            return activity.getResources().getInteger(R.integer.EnableReqIMEI);
        }
    }

    public static int capiIsEnableGM() {
        return activity.getResources().getBoolean(R.bool.EnableGM) ? 1 : 0;
    }

    public static int capiIsEnableProfiler() {
        return activity.getResources().getBoolean(R.bool.EnableProfiler) ? 1 : 0;
    }

    public static int capiIsNeedWriteSDCard() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            String path = activity.getResources().getString(R.string.DocumentDir);
            // Below API 30 a DocumentDir containing %sdcard forces level 3, making storage a
            // necessary permission whatever WriteSDCard says.
            if (path != null && path.indexOf("%sdcard") != -1) {
                return 3;
            }
        }
        return activity.getResources().getInteger(R.integer.WriteSDCard);
    }

    public static void showToast(String szMsg, boolean bLongTime) {
        // Long or short duration travels as arg1, the text as the message object.
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_SHOW_TOAST, bLongTime ? 1 : 0, 0, szMsg);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void showDialog(String text, String pw) {
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_ALERTDIALOG_SHOW, new ActivityHandler.DialogData(text, pw));
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void showEditTextDialog(int cookie, String title, String text, String hint, int maxLength, int inputType, int confirmType, int font_size,
                                          int mode, int input_type) {
        // All input settings are packed into one DialogWindowData so the handler builds the dialog
        // from a single message.
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_OVERLAYDIALOG_SHOW,
                new ActivityHandler.DialogWindowData(cookie, title, text, hint, maxLength, inputType, confirmType, font_size, mode, input_type));
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void closeEditTextDialog(int cookie) {
        // The cookie selects which input dialog the handler closes.
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_OVERLAYDIALOG_HIDE, cookie, 0);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void hideBottomUIMenu() {
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_HIDE_BOTTOM_UI);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void showMessageBox(String text, String title, boolean big) {
        if (activity != null) {
            Log.i("xgame-log", "showMessageBox" + text);
            Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_SHOW_MESSAGE_BOX, big ? 1 : 0, 0, text);
            // A title is attached only when non-empty, so the handler can fall back to its default
            // title.
            if (title != null && title.length() != 0) {
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                message.setData(bundle);
            }
            activity.safeAreaHandler.sendMessage(message);
        }
    }

    private static int requestCounter = 0;

    public static int requestPermissions(int flags, int dialogFlags, int mustHaveFlags, String msg, int permissionType) {
        // Request IDs run from 1 to 1000: the counter resets to 0 right after handing out 1000, so
        // the next ID is 1 again.
        int requestId = requestCounter + 1;
        requestCounter = requestId;
        if (requestId >= 1000) {
            requestCounter = 0;
        }
        // The request ID goes in arg1 and the permission flags in arg2; the other options ride in
        // the Bundle.
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_PERMISSIONS, requestId, flags);
        Bundle bundle = new Bundle();
        bundle.putInt("Flags", permissionType | 0x1); // 0x1 always set
        bundle.putInt("showDlgMask", dialogFlags);
        bundle.putInt("necessaryMask", mustHaveFlags);
        bundle.putString("title", msg);
        message.setData(bundle);
        activity.safeAreaHandler.sendMessage(message);
        return requestId;
    }

    public static void restartApplication() {

        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_RESTART_SYSTEM);

        activity.safeAreaHandler.sendMessage(message);


    }

    public static void requestExitApp() {
        // Only requests an exit when an activity is attached; restartApplication has no such
        // check.
        if (activity != null) {

            Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_EXITGAME);

            activity.safeAreaHandler.sendMessage(message);


        }
    }

    public static void setGameStarted(boolean started) {
        Log.i("xgame-log", "--->setGameStarted " + started);
        // Leaving the game also resets headsetState to 0.
        if (started) {// enter gaming
            gameStarted = true;
        } else {// enter lobby
            gameStarted = false;
            headsetState = 0;
        }
    }

    public static void setHeadsetDetectionSupport(int support) {
        headsetState = support;
    }

    public static String capiGetAppDir() {
        ActivityInfo activityInfo = null;
        PackageManager pm = activity.getPackageManager();

        try {
            // A missing activity entry becomes a RuntimeException rather than a null return.
            activityInfo = pm.getActivityInfo(activity.getIntent().getComponent(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Error getting activity info", e);
        }

        return activityInfo.applicationInfo.dataDir;
    }

    public static void startOrientationSensor(int tid) {
        // tid is passed in arg1 to the handler that starts the sensor.
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_SET_ORIENTATION, tid, 0);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void stopOrientationSensor() {
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_RESET_ORIENTATION);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void applyPreferredDisplayMode(int orientation) {
        // Stored first, so onActivityResume reapplies it even when the system is too old to use it
        // now.
        requestedOrientation = orientation;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The preference takes effect only when the changed attributes are written back to the
            // window; needs API 24.
            DisplayModeHelper.setPreferredDisplayMode(lp, orientation);
            window.setAttributes(lp);
        }
    }

    public static boolean gotoAndroidMarket(String installer, boolean bCompatibility) {
        // The do-while(false) lets break skip the web fallback when bCompatibility is false.
        do {
            try {
                Uri uri = Uri.parse("market://details?id=" + EvtHelper.getPackageName());

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The market link is tied to the given installer package, so it resolves only if
                // that app can handle it.
                intent.setPackage(installer);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName sCom = intent.resolveActivity(activity.getPackageManager()); //匹配
                if (sCom != null) {
                    activity.startActivity(intent);
                    return true;
                }

                if (!bCompatibility)
                    break;

                // The fallback opens the store's web details page in any app that handles it,
                // without a package restriction.
                uri = Uri.parse("https://play.google.com/store/apps/details?id=" + EvtHelper.getPackageName());

                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sCom = intent.resolveActivity(activity.getPackageManager()); //匹配
                if (sCom != null) {
                    activity.startActivity(intent);
                    return true;
                }

            } catch (Exception e) {
                Log.e("xgame-log", "gotoGooglePlay Exctption:" + e.toString());
            }
        } while (false);
        return false;
    }

    public static void showWebPage(final String url, final int cmd) {
        // cmd travels in arg1 and the URL as the message object.
        Message message = EvtHelper.activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_SHOW_WEB_PAGE, cmd, 0, url);
        EvtHelper.activity.safeAreaHandler.sendMessage(message);
    }

    public static void notifyGalleryUpdate(final String path) {
        Message message = EvtHelper.activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_SCAN_MEDIA_FILE, path);
        EvtHelper.activity.safeAreaHandler.sendMessage(message);
    }

    public static void gotoWebPage(final String url) {
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_OPEN_URL, url);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void setClipboardText(String text) {
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_SAVE_CLIPBOARD, text);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static String getClipboardText() {
        // The caller blocks, polling every 1 ms, until the handler sets request.state; calling
        // this on safeAreaHandler's own thread would wait forever, since the message could never
        // run.
        ValueHolder request = new ValueHolder();
        request.state = 0;
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_GET_CLIPBOARD, request);
        activity.safeAreaHandler.sendMessage(message);
        try {
            // wait until the UI thread has filled in the clipboard text
            while (request.state == 0) {
                Thread.sleep(1L);
            }
            return request.text;
        } catch (InterruptedException e) {
            Log.e("xgame-log", e.toString());
            return "";
        }
    }

    public static void testCrash() {
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_TEST_CRASH);
        activity.safeAreaHandler.sendMessage(message);
    }

    public static void startSelectFromGallery() {
        Message msg = Message.obtain();
        msg.what = ActivityHandler.HANDLER_REQUEST_FETCH_IMAGE;
        activity.safeAreaHandler.sendMessage(msg);
    }

    public static void testPrintScreenToBitmap() {
        Message msg = Message.obtain();
        msg.what = ActivityHandler.HANDLER_REQUEST_SHOW_IMAGE_TX;
        activity.safeAreaHandler.sendMessage(msg);
    }

    public static void wxSharePicture(Bitmap bitmap, int quality) {
        // quality travels in arg1 and the bitmap as the message object.
        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_SHOW_IMAGE_BYNAME, quality, 0, bitmap);
        activity.safeAreaHandler.sendMessage(message);
    }

    // key is "FIELD" or "CLASS.FIELD" of android.os.Build (e.g. "VERSION.RELEASE")
    public static String getAndroidBuildProp(String key) {
        String ret = "";
        try {
            // The key is upper-cased, so "model" reads Build.MODEL.
            String realKey = key.toUpperCase();
            String tname = "android.os.Build";
            int pos = realKey.lastIndexOf('.');
            if (pos != -1) {
                // Text before the last dot names a nested class: "VERSION.RELEASE" reads field
                // RELEASE of android.os.Build$VERSION; missing or non-String fields give an empty
                // string.
                tname += "$" + realKey.substring(0, pos);
                realKey = realKey.substring(pos + 1);
            }

            Class classType = Class.forName(tname);
            Field keyField = classType.getField(realKey);
            ret = (String) keyField.get(null);
        } catch (Exception | Error e) {
            Log.e("xgame-log", e.toString());
        }
        return ret;
    }

    public static String createRandomUUID() {
        return UUID.randomUUID().toString();
    }

    public static long getApkVersionCode() {
        long versionCode;
        try {
            PackageManager pm = activity.getPackageManager();
            // Before API 28 only the int versionCode exists; from API 28 the long form is read.
            versionCode = Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                    ? pm.getPackageInfo(activity.getPackageName(), 0).versionCode
                    : pm.getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
            versionCode = 0L;
        }
        return versionCode;
    }

    public static String getApkVersionName() {
        String versionName;
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
            versionName = "";
        }
        return versionName;
    }

    public static int getAudioOutputBlockSize() {
        // The property is text from AudioManager; null gives 0, while non-numeric text throws
        // NumberFormatException to the caller.
        String property = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER");
        Log.d("xgame-log", "getAudioOutputBlockSize var=" + property);
        if (property != null) {
            return Integer.parseInt(property);
        }
        return 0;
    }

    public static int getAudioOutputSampleRate() {
        String property = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
        if (property != null) {
            return Integer.parseInt(property);
        }
        return 0;
    }

    public static int getAudioPlugTypeS() {
        return getAudioDeviceType(activity.getApplicationContext(), -1);
    }

    public static boolean isAudioBluetoothOn() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Unlike getAudioDeviceType, this asks only whether a Bluetooth route is on, without
        // listing devices.
        return audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
    }

    public static String getCustomizedROMVersion() {
        String version = DeviceInfo.getRomVersion();
        if (version != null) {
            return version;
        }
        return "";
    }

    public static String getDefaultLanguage() {
        return Locale.getDefault().toString();
    }

    public static String getDefaultLanguageCategory() {
        return Locale.getDefault().getLanguage();
    }

    public static String getIMEI() {

        // Returns an empty string instead of null when the ID is unavailable or the call throws,
        // so callers can test its length.
        String sImei = null;

        Context ctx = activity.getApplicationContext();

        try {

            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

            sImei = tm.getDeviceId();

        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        }
        if (sImei == null) {
            sImei = "";
        }
        return sImei;
    }

    public static String getMac() {

        String devid;

        Context context = activity.getApplicationContext();
        try {
            devid = NetInfoManager.getMacAddress2(context);
            // Colons are removed so the address becomes one plain hex string.
            devid = devid.replace(":", "");
        } catch (Exception e) {
            devid = "020000000000"; // for some device not supported
        }
        return devid;
    }

    public static String getMetaData(String key) {
        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Any meta-data type is returned as its toString text; null means absent or
            // unreadable.
            Object value = appInfo.metaData.get(key);
            if (value != null) {
                return value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("xgame-log", e.toString());
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        } catch (Error e) {
            Log.e("xgame-log", e.toString());
        }
        return null;
    }

    public static int getNumberOfCPUCores() {
        try {
            // matches "cpu" followed only by digits, e.g. cpu0, cpu1
            FileFilter cpuFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String name = pathname.getName();
                    // The name "cpu" with nothing after it also passes, because the digit loop
                    // runs zero times; names such as cpufreq are rejected.
                    if (name.startsWith("cpu")) {
                        for (int i = 3; i < name.length(); i++) {
                            if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                                return false;
                            }
                        }
                        return true;
                    }
                    return false;
                }
            };
            // listFiles returns null when the directory cannot be read, which becomes a caught
            // NullPointerException and a result of 0.
            return new File("/sys/devices/system/cpu/").listFiles(cpuFilter).length;
        } catch (SecurityException e) {
            Log.i("xgame-log", e.toString());
        } catch (NullPointerException e) {
            Log.i("xgame-log", e.toString());
        } catch (Error e) {
            Log.i("xgame-log", e.toString());
        }
        return 0;
    }

    public static String getPackageName() {
        try {
            Context context = activity.getApplicationContext();
            // Returns the package name, or null on failure; initAndroidPaths exits the process
            // when it gets null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            Log.i("xgame-log", "EvtHelper.getPackageName Exception : " + e.toString());
            return null;
        }
    }

    public static int getPermissionMask() {
        return permissionMask;
    }

    public static String getTestDevID() {
        return activity.getResources().getString(R.string.TestDevID);
    }

    /**
     * Returns the response body for a GET answered with status 200, else null; both timeouts are
     * 10 s.
     */
    public static byte[] httpsRequest(String url, boolean useAppContext) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            // Only HTTPS connections are read; for a plain HTTP URL the block is skipped and null
            // is returned.
            if (connection instanceof HttpsURLConnection) {
                SSLContext sslContext;
                // useAppContext picks SslUtils.createSslContext with the application, otherwise
                // SslUtils.createTrustAllSslContext; a null context leaves the connection's
                // default factory in place.
                if (useAppContext) {
                    sslContext = SslUtils.createSslContext(activity.getApplication());
                } else {
                    sslContext = SslUtils.createTrustAllSslContext();
                }
                if (sslContext != null) {
                    SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                    httpsConnection.setSSLSocketFactory(socketFactory);
                    // The app's own certificate (lin.cer) names no host; other servers keep the default host check.
                    if (useAppContext) {
                        httpsConnection.setHostnameVerifier(SslUtils.allowAllHostnames);
                    }
                }
                if (connection.getResponseCode() == 200) {
                    InputStream inputStream = connection.getInputStream();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The body is copied in 4096-byte chunks until read returns -1.
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (-1 == read) {
                            break;
                        }
                        stream.write(buffer, 0, read);
                    }
                    inputStream.close();
                    return stream.toByteArray();
                }
                // Non-200 responses are disconnected and give null.
                connection.disconnect();
            }
        } catch (KeyStoreException e) {
            Log.e("xgame-log", e.toString());
        } catch (ProtocolException e) {
            Log.e("xgame-log", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("xgame-log", e.toString());
        } catch (KeyManagementException e) {
            Log.e("xgame-log", e.toString());
        } catch (CertificateException e) {
            Log.e("xgame-log", e.toString());
        } catch (MalformedURLException e) {
            Log.e("xgame-log", e.toString());
        } catch (UnrecoverableKeyException e) {
            Log.e("xgame-log", e.toString());
        } catch (IOException e) {
            Log.e("xgame-log", e.toString());
        }
        return null;
    }

    public static boolean isGooglePlay() {
        boolean result = false;
        // The manifest flag is read only on the first call; the answer is cached in googlePlayMode
        // as 1 or 0.
        switch (EvtHelper.googlePlayMode) {
            case 2:
                do {
                    String metaValue = EvtHelper.getMetaDataBoolean("XGAME_IS_GOOGLE_PLAY");
                    if (metaValue != null && metaValue.equalsIgnoreCase("true"))
                        EvtHelper.googlePlayMode = 1;
                    else
                        EvtHelper.googlePlayMode = 0;
                    result = EvtHelper.googlePlayMode == 1;
                } while (false);
                break;
            case 0:
                result = false;
                break;
            case 1:
                result = true;
                break;
        }

        return result;
    }

    public static String getSDCardSize(int mode) {

        long totalSize = 0;
        long availableSize = 0;
        try {
            StatFs stat = new StatFs(mode == 0 ? getInnerSDCardPath() : getExternalSDCardPath());
            totalSize = stat.getTotalBytes();
            availableSize = stat.getAvailableBytes();
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        }
        return Long.toString(totalSize) + "," + Long.toString(availableSize);
    }

    public static String getExternalSDCardPath() {

        String retval = null;
        // Once externalSdcardEnabled is false, the inner path is returned without any search.
        if (externalSdcardEnabled) {
            // Before API 23 the SECONDARY_STORAGE environment value is tried first and used if it
            // names an existing directory.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) { // 6.0
                try {
                    retval = System.getenv("SECONDARY_STORAGE");
                    if (EvtHelper.isDirectory(retval)) {
                        externalSdcardEnabled = true;
                        return retval;
                    }
                } catch (Exception e) {
                    Log.e("xgame-log", e.toString());
                }
            }
            // Next the first removable volume from findStoragePath; if that is not a directory
            // either, the inner path is used.
            retval = findStoragePath(true);

            if (EvtHelper.isDirectory(retval)) {
                externalSdcardEnabled = true;
                return retval;
            }

        }
        return getInnerSDCardPath();

    }

    public static String getGalleryPath() {
        String path;
        try {
            // The DCIM folder under the external path, which may itself be the inner path.
            path = getExternalSDCardPath() + File.separator + Environment.DIRECTORY_DCIM;
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
            path = "";
        }
        return path;
    }

    public static String getInnerSDCardPath() {

        if (sdcardFallback) {
            return "/sdcard";
        }

        String retval = null;
        // Before API 23 the platform's external storage directory is used when it exists;
        // otherwise the first non-removable volume, and /sdcard as the last resort.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) { // 6.0
            try {
                retval = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (EvtHelper.isDirectory(retval)) {
                    return retval;
                }
            } catch (Exception e) {
                Log.e("xgame-log", e.toString());
            }
        }
        retval = findStoragePath(false);

        if (EvtHelper.isDirectory(retval)) {
            return retval;
        }

        return "/sdcard";

    }

    public static void onGainedFocus() {
        // Posts the resume step only when both the activity and its handler exist.
        if ((activity != null ? activity.safeAreaHandler : null) != null) {
            Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_PROCESS_RESUME);
            activity.safeAreaHandler.sendMessage(message);
        }
    }

    public static int getNativeDisplayRefreshRate() {
        int refreshRate = 60;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            // The refresh rate is truncated to an int, so 59.94 Hz reports 59; below API 24 it is
            // fixed at 60.
            refreshRate = (int)display.getMode().getRefreshRate();
        }
        return refreshRate;
    }

    public static int[] getSupportedNativeDisplayRefreshRates() {
        int [] rates = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Display.Mode display_mode = display.getMode();

            Display.Mode[] supported_modes = display.getSupportedModes();
            List<Integer> refresh_rates_list = new ArrayList<Integer>();

            for (int i = 0; i < supported_modes.length; i++)
            {
                // Only modes with the current resolution count; the list is not deduplicated, so
                // two modes with equal rates both appear.
                if (supported_modes[i].getPhysicalHeight() == display_mode.getPhysicalHeight() &&
                        supported_modes[i].getPhysicalWidth() == display_mode.getPhysicalWidth())
                {
                    refresh_rates_list.add(((int)supported_modes[i].getRefreshRate()));
                }
            }

            if (refresh_rates_list.size() == 0) {
                // With no matching mode the list falls back to 60 alone, so the array is never
                // empty.
                refresh_rates_list.add(60);
            }

            int refresh_rates_length = refresh_rates_list.size();
            rates = new int [refresh_rates_length];

            for (int i = 0; i < refresh_rates_length; i++)
                rates[i] = refresh_rates_list.get(i);
        } else {
            rates = new int [1];
            // Below API 24 the rate cached by onActivityCreate is used.
            rates[0] = (int)getScreenRefreshRate();
        }
        return rates;
    }

    public static float getScreenRefreshRate() {
        return screenRefreshRate;
    }

    public static boolean setNativeDisplayRefreshRate(int refreshRate) {
        boolean supported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WindowManager wm = activity.getWindowManager();
            Display display = null;
            // From API 30 the activity's own display is asked; before that the window manager's
            // default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = activity.getDisplay();
            } else {
                display = wm.getDefaultDisplay();
            }
            Display.Mode display_mode = display.getMode();

            int current_mode_id = display_mode.getModeId();
            Display.Mode[] supported_modes = display.getSupportedModes();
            for (int i = 0; i < supported_modes.length; i++)
            {
                if (supported_modes[i].getPhysicalHeight() == display_mode.getPhysicalHeight() &&
                        supported_modes[i].getPhysicalWidth() == display_mode.getPhysicalWidth() &&
                        ((int)supported_modes[i].getRefreshRate()) == refreshRate)
                {
                    supported = true;
                    int mode_id = supported_modes[i].getModeId();
                    // The switch is queued for the handler only when the matching mode is not
                    // already active; the result is still true when it is.
                    if (current_mode_id != mode_id) {
                        Message message = activity.safeAreaHandler.obtainMessage(ActivityHandler.HANDLER_REQUEST_SET_DISPLAY_MODE, mode_id, 0);
                        activity.safeAreaHandler.sendMessage(message);
                        Log.d("xgame-log", "setNativeDisplayRefreshRate mode: " + mode_id + " refreshRate: " + refreshRate);
                    }
                    break;
                }
            }
        } else {
            // Below API 24 no mode can be chosen, so only 60 is accepted as supported.
            if (refreshRate == 60)
                supported = true;
        }
        return supported;
    }
}
