/*
 * Hosts a native game engine in a NativeActivity: the engine library is loaded before
 * super.onCreate, and the window is kept fullscreen, immersive and awake. Lifecycle,
 * activity-result, intent and configuration callbacks go to EvtHelper's activity delegate when one
 * exists; otherwise the start and resume states are recorded in pendingLifecycleBits. Battery
 * level, orientation angles from the accelerometer and magnetometer, safe-area insets from a 650
 * ms poller, back-key requests and picked image paths all reach the engine through EvtHelper's
 * native calls. safeAreaHandler is created in onCreate and nulled in onDestroy, and the poller,
 * dialogs and delayed work post through it, so they only work between those two points.
 */
package org.bradalix.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.RequiresPermission;

import com.tg.xscs2.gb.R;

import dalvik.system.BaseDexClassLoader;

import java.io.File;

public class EvtActivity extends NativeActivity {
    /**
     * Starts at -1. onCreate logs it 500 ms after launch, right after detectAudioOutputDevice
     * runs.
     */
    public static int audioOutputType = -1;

    /**
     * Null before onCreate creates it and after onDestroy clears it. startNotchMonitor, onResume,
     * onConfigurationChanged and the exit dialog dereference it without a check.
     */
    public ActivityHandler safeAreaHandler = null;
    /**
     * onPause sets this and processResume consumes it, so the resume work runs once per pause. On
     * the first onResume after creation it is false, and processResume does nothing.
     */
    private boolean resumePending = false;
    /**
     * Set by startNotchMonitor or by a size change. It is never cleared in this class, so once
     * set, every onResume starts a fresh poller.
     */
    private boolean safeAreaPending = false;
    private SafeAreaPoller safeAreaPoller = null;
    private boolean batteryReceiverRegistered = false;
    /**
     * Static, so the last level and plug state it forwarded survive activity recreation. A
     * re-registration that delivers unchanged values forwards nothing.
     */
    private static BroadcastReceiver batteryReceiver = new BatteryReceiver();
    private boolean attachedOnce = false;
    private Sensor accelerometer = null;
    private Sensor magnetometer = null;
    private float[] gravityValues = null;
    private float[] geomagneticValues = null;
    private float[] rotationMatrix = null;
    private float[] orientationAngles = null;
    /**
     * 0 means sensors stay off across resumes. 1 selects SENSOR_DELAY_GAME, and any other value
     * selects SENSOR_DELAY_NORMAL.
     */
    private int sensorDelayMode = 0;
    private int systemReturnKeyPending = 0;

    /**
     * Stamped at the end of onResume. onBackPressed measures its 2000 ms debounce window from this
     * time.
     */
    private long lastResumeTime = 0;
    private boolean sensorsRegistered = false;
    /**
     * Bit 1 is set by onStart and bit 2 by onResume when no usable delegate exists. onPause
     * without a delegate clears bit 2, and bit 1 is not cleared here.
     */
    public int pendingLifecycleBits = 0;
    public void onHostEvent(int requestId, int mask, int showDlgMask, int necessaryMask, String title, int flags) {
    }

    /**
     * Re-posts itself on safeAreaHandler every 650 ms, so insets refresh at 650, 1300, 1950 ms and
     * so on. A runnable already queued cannot be recalled, so it is stopped through its cancelled
     * flag, and a new instance replaces it on resume.
     */
    private class SafeAreaPoller implements Runnable {
        public boolean cancelled = false;

        @Override
        public void run() {
            // Checked before doing any work, so a cancelled poller neither updates insets nor
            // schedules its next tick.
            if (this.cancelled) return;
            EvtHelper.updateSafeAreaInsets();
            safeAreaHandler.postDelayed(this, 650);
        }
    }

    private static class BatteryReceiver extends BroadcastReceiver {
        /**
         * Starts at -1 while EXTRA_PLUGGED values are 0 or more, so the first broadcast always
         * differs and is forwarded.
         */
        private int plugState = -1;
        private float batteryLevel = 0.f;

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

                // Lấy trạng thái sạc
                float level = (float) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                float scale = (float) intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Fraction from 0 to 1, not a percent. For example, level 45 with scale 100 gives
                // 0.45.
                float percentage = level / scale;
                int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

                // ACTION_BATTERY_CHANGED also fires for voltage and temperature changes. This
                // check forwards only changes in level or plug state.
                if (percentage != this.batteryLevel || status != this.plugState) {
                    this.batteryLevel = percentage;
                    this.plugState = status;
                    EvtHelper.nativeBatteryPowerChanged2(percentage, status);
                }
            }
        }
    }

    /**
     * Besides stopping the sensors, mode 0 keeps onResume from registering them again until
     * setSensorDelay is called.
     */
    public void resetSensorOrientation() {
        unregisterSensors();
        sensorDelayMode = 0;
    }

    /**
     * Registers only when both sensors exist. If either is missing, both fields are nulled, so
     * unregisterSensors returns early and no orientation values are produced.
     */
    private void registerSensors() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(sensorListener, accelerometer, this.sensorDelayMode == 1 ? SensorManager.SENSOR_DELAY_GAME : SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(sensorListener, magnetometer, this.sensorDelayMode == 1 ? SensorManager.SENSOR_DELAY_GAME : SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            accelerometer = null;
            magnetometer = null;
        }
    }
    /**
     * Safe to call repeatedly: it returns at once when nothing is registered and nulls each sensor
     * after unregistering it. onPause, onDestroy and setSensorDelay all rely on this.
     */
    public void unregisterSensors() {
        if (magnetometer == null && accelerometer == null) {
            return;
        }
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        if (magnetometer != null) {
            sensorManager.unregisterListener(sensorListener, magnetometer);
            magnetometer = null;
        }
        if (accelerometer != null) {
            sensorManager.unregisterListener(sensorListener, accelerometer);
            accelerometer = null;
        }
    }
    private void resetSensorState() {

    }
    /**
     * Unregisters first so the new rate takes effect, then registers right away regardless of the
     * mode. For example, setSensorDelay(1) re-registers both sensors at SENSOR_DELAY_GAME.
     */
    public void setSensorDelay(int delayMode) {
        unregisterSensors();

        sensorDelayMode = delayMode;
        registerSensors();
    }



    /**
     * Keeps the latest three-axis reading of each sensor and computes orientation only once both
     * have arrived. The arrays persist across pauses, so the first event after re-registering is
     * paired with the other sensor's last reading from before.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            boolean updated = false;
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                updated = true;
                if (gravityValues == null) {
                    gravityValues = new float[3];
                }
                gravityValues[0] = event.values[0];
                gravityValues[1] = event.values[1];
                gravityValues[2] = event.values[2];
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                updated = true;
                if (geomagneticValues == null) {
                    geomagneticValues = new float[3];
                }
                geomagneticValues[0] = event.values[0];
                geomagneticValues[1] = event.values[1];
                geomagneticValues[2] = event.values[2];
            }
            if (updated && geomagneticValues != null && gravityValues != null) {
                if (rotationMatrix == null) {
                    rotationMatrix = new float[9];
                }
                if (orientationAngles == null) {
                    orientationAngles = new float[3];
                }
                SensorManager.getRotationMatrix(rotationMatrix, null, gravityValues, geomagneticValues);
                SensorManager.getOrientation(rotationMatrix, orientationAngles);
                // getOrientation fills azimuth, pitch and roll in radians, in that order, and they
                // are passed on in that order.
                EvtHelper.nativeSetOrientationSensorValues(orientationAngles[0], orientationAngles[1], orientationAngles[2]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }
    };

    /**
     * The flag keeps the receiver from being registered twice. It also lets
     * unregisterBatteryReceiver skip unregisterReceiver, which throws IllegalArgumentException for
     * a receiver that is not registered.
     */
    public void registerBatteryReceiver() {
        if (this.batteryReceiverRegistered) {
            return;
        }
        this.batteryReceiverRegistered = true;
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void unregisterBatteryReceiver() {
        if (this.batteryReceiverRegistered == false) {
            return;
        }
        this.batteryReceiverRegistered = false;
        unregisterReceiver(batteryReceiver);
    }

    /**
     * Hỗ trợ ô cắt API 28+
     */
    public void setCutoutMode() {
        // layoutInDisplayCutoutMode exists only from API 28. The mode is 1 when notchEnabled is
        // set and 2 otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                CutoutModeHelper.setCutoutMode(lp, EvtHelper.notchEnabled ? 1 : 2);
                getWindow().setAttributes(lp);
            }
            catch(Exception | Error e) {
                Log.e("xgame-log", "set layoutInDisplayCutoutMode Exception" + e.toString());
            }
        }
    }
     /**
      * Mở bộ chọn hình ảnh hệ thống
     */
    public void openImagePicker() {
        // Request code 1800 is matched in onActivityResult. If the picker cannot start, the same
        // message 7 is posted with an empty string, so the engine gets an answer either way.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 1800);
        }
        catch(Exception | Error e) {
            EvtHelper.nativeBeginPostMsg();
            EvtHelper.nativePostMsgInt(7);
            EvtHelper.nativePostMsgString("");
            EvtHelper.nativeEndPostMsg();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getPathFromIntent(Intent intent) {
        String path = null;
        Uri uri = intent.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                path = queryDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            }
            else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                path = queryDataColumn(contentUri, null);
            }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(uri, null);
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Reads the DATA column of the first row. The result is null when there is no cursor, no row
     * or no such column, and the cursor is closed in every case.
     */
    private String queryDataColumn(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        path = cursor.getString(index);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }



    public void showExitDialog() {
        // A delegate that reports handlesExit replaces this dialog entirely.
        if(EvtHelper.getActivityDelegate() != null && EvtHelper.getActivityDelegate().handlesExit())
        {
            return;
        }
        // Not cancelable, so only the buttons close it. The positive button dismisses and hides
        // the system bars again, which showing the dialog disturbs, and the negative button exits
        // through safeAreaHandler.
        new AlertDialog.Builder(this)
                .setTitle(R.string.TipsText)
                .setMessage(R.string.ExitTips)
                .setCancelable(false)
                .setPositiveButton(R.string.CancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        hideBottomUi();
                    }
                }).setNegativeButton(R.string.ExitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        safeAreaHandler.exitGame();
                    }

                })
                .create()
                .show();
    }

    /**
     * Not cancelable, and its only button leads to EvtHelper.onFatalTipsConfirmed.
     */
    public void showVersionMismatchDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.TipsText)
                .setMessage("\u4e3b\u7a0b\u5e8f\u592a\u8001\uff0c\u4e0e\u5305\u4f53\u4e0d\u5339\u914d\uff01")
                .setCancelable(false)
                .setPositiveButton(R.string.OkText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EvtHelper.onFatalTipsConfirmed();
                    }
                })
                .create()
                .show();
    }

    /**
     * Its single button is a negative button; pressing it dismisses the dialog and tells the
     * engine.
     */
    public void showDebugConfirmDialog() {
        new AlertDialog.Builder(this)
                .setMessage("\u70b9\u51fb\u786e\u5b9a\u5f00\u59cb\u8c03\u8bd5")
                .setCancelable(false)
                .setNegativeButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EvtHelper.nativeNotifyDebugConfirmResult();
                    }
                })
                .create()
                .show();
    }
    public void showLowVersionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.TipsText)
                .setMessage(R.string.LowVersionTips)
                .setCancelable(false)
                .setPositiveButton(R.string.OkText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EvtHelper.onFatalTipsConfirmed();
                    }
                })
                .create()
                .show();
    }
    /**
     * Returns true only on the first call after an onPause. That call restarts network listening,
     * hides the bars and sets activityResumed, and later calls return false until the next pause.
     */
    public boolean processResume() {
        if(resumePending == true)
        {
            Log.i("xgame-log","--->EvtActivity.processResume");
            resumePending = false;
            NetworkStateMonitor networkMonitor = EvtHelper.networkMonitor;

            if(networkMonitor != null)
            {
                networkMonitor.startListening();
            }
            hideBottomUi();
            EvtHelper.activityResumed = true;
            return true;
        }
        return false;
    }

    /**
     * If reading the content view fails, for example when it is null, notch adaptation is recorded
     * as off and checked. Otherwise its current size is reported to EvtHelper.
     */
    public void startNotchMonitor() {
        try{
            View v = findViewById(android.R.id.content);
            EvtHelper.updateRenderSize(v.getWidth(), v.getHeight());
        }catch (Exception | Error e){
            Log.e("xgame-log", "startNotchScreenMonitor error " + e.toString());
            EvtHelper.notchEnabled = false;
            EvtHelper.notchChecked = true;
        }

        // With adaptation, insets are updated now and then every 650 ms. Without it, the engine
        // receives all-zero insets once.
        if(EvtHelper.needsNotchAdaptation()) {
            EvtHelper.updateSafeAreaInsets();
            safeAreaPending = true;
            safeAreaPoller = new SafeAreaPoller();
            safeAreaHandler.postDelayed(safeAreaPoller, 650);
        } else {
            EvtHelper.nativeNotifySafeAreaInsets(0, 0, 0, 0, 0, 0);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideBottomUi(){
        Log.i("xgame-log","--->hideBottomUIMenu");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        Log.i("xgame-log","--->hideBottomUIMenu2");
   }

    public int getLandscapeOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // Only ROTATION_270 maps to reverse landscape; every other rotation, including the
        // portrait ones, maps to landscape.
        return rotation == Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public void restartApp() {
                // Schedules the launch intent 100 ms ahead with an RTC alarm, then kills this
                // process so the alarm starts a fresh one. FLAG_IMMUTABLE satisfies the mutability
                // flag that API 31 and later require.
                final Intent restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, restartIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    public void armBackKeySkip() {
        // Assigns rather than adds, so arming twice still skips only one back-key release.
        keyDispatchSkipCount = 1;
    }

    // Số lần nhả phím back sẽ bị bỏ qua
    private int keyDispatchSkipCount = 0;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the input dialog is open, keys follow normal dispatch so that dialog gets the back
        // key.
        if (ImeInputDialog.activeInstance != null) {
            return super.dispatchKeyEvent(event);
        }
        // Both the press and the release of back are consumed, so the system's default back
        // handling never runs. Only the release acts. For example, once armed, the first release
        // drops the count from 1 to 0 silently, and the second release calls onBackPressed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_UP)
            {
                if(keyDispatchSkipCount <= 0)
                {
                    onBackPressed();
                }
                else
                    --keyDispatchSkipCount;
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private int backPressAttempts = 0;

    @Override
    public void onBackPressed() {
        // The checks run in order: a one-shot ignore flag, then any open dialog, then the resume
        // debounce, then engine handling, and finally the exit dialog.
        if(EvtHelper.ignoreNextBackPress) { EvtHelper.ignoreNextBackPress = false; return; }
        if(EvtHelper.dialog != null || FullscreenWebDialog.instance != null) return;
        // Within 2000 ms of resume, the first press is swallowed because the counter reaches 1,
        // and the second passes at 2. After 2000 ms, presses are not counted.
        if(EvtHelper.debounceBackAfterResume) { if (System.currentTimeMillis() - lastResumeTime < 2000) { if (++backPressAttempts < 2) return; } }
        if(EvtHelper.systemReturnKeyEnabled)
        {
            // While returnKeyPending stays true, further presses are dropped, so the engine
            // receives message 8 only once per pending request.
            if(EvtHelper.returnKeyPending)
                return;
            Log.i("xgame-log","--->PostMessage_SystemReturnKeyCallback");
            EvtHelper.returnKeyPending = true;
            EvtHelper.nativeBeginPostMsg();
            EvtHelper.nativePostMsgInt(8);
            EvtHelper.nativeEndPostMsg();
            return;
        }
        backPressAttempts = 0;
        showExitDialog();
    }

    /**
     * Loads the engine library before super.onCreate, where NativeActivity loads the library named
     * in its own meta-data. The name comes from the same meta-data key and defaults to "main",
     * which mapLibraryName turns into libmain.so inside nativeLibraryDir. Load failures are only
     * logged, so onCreate continues.
     */
    protected void loadNativeLibrary() {
        boolean isOnlinePlay = EvtHelper.isGooglePlay();
        if(isOnlinePlay == false) {
            final Intent intent = getIntent();
            ActivityInfo ai = null;
            try {
                ai = getPackageManager().getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown component becomes a RuntimeException, which aborts onCreate.
                throw new RuntimeException("Error getting activity info", e);
            }
            String libName = "main";

            if (ai.metaData != null) {
                String ln = ai.metaData.getString(META_DATA_LIB_NAME);
                if (ln != null) libName = ln;
                ai.metaData.getString(META_DATA_FUNC_NAME);
            }
            String libPath = null;
            if (isOnlinePlay) {
                ClassLoader classLoader = getClassLoader();
                libPath = ((BaseDexClassLoader) classLoader).findLibrary(libName);
            } else {
                File libFile = new File(ai.applicationInfo.nativeLibraryDir, System.mapLibraryName(libName));
                if (libFile.exists())
                    libPath = libFile.getPath();
            }
            try {
                System.load(libPath);
            }
            catch(UnsatisfiedLinkError e) {
                Log.e("xgame-log", "libxgame.so not loaded: " + e.getMessage());
                Log.d("xgame-log", Log.getStackTraceString(e));
            }
            catch(Exception e){
                Log.e("xgame-log", e.toString());
            }
            catch(Error e) {
                Log.e("xgame-log", e.toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("xgame-log", "--->UIThreadId = " + Thread.currentThread().getId());

        // requestWindowFeature must run before any content is set, so these window calls come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // loại bỏ tiêu đề
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);//Đặt toàn màn hình
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//giữ màn hình luôn bật

        hideBottomUi();

        setCutoutMode();

        //Nhận thông tin phiên bản thiết bị
        String FpValue = Build.FINGERPRINT;
        Log.i("xgame-log","Build.FINGERPRINT:" + FpValue);
        Log.i("xgame-log","Build.MODEL:" + Build.MODEL);
        Log.i("xgame-log","Build.MANUFACTURER:" + Build.MANUFACTURER);
        Log.i("xgame-log","Build.BRAND:" + Build.BRAND);
        Log.i("xgame-log","Build.PRODUCT:" + Build.PRODUCT);
        Log.i("xgame-log","Build.DEVICE:" + Build.DEVICE);
        Log.i("xgame-log","Build.FINGERPRINT:" + FpValue);
        Log.i("xgame-log","Build.BOOTLOADER:" + Build.BOOTLOADER);
        Log.i("xgame-log","Build.ID:" + Build.ID);
        Log.i("xgame-log","Build.VERSION.INCREMENTAL:" + Build.VERSION.INCREMENTAL);


        // The order beforeCreate, library load, super.onCreate, handler, afterCreate matters:
        // getMainHandler returns null until the next lines create the handler.
        EvtHelper.beforeCreate(this,savedInstanceState);
        loadNativeLibrary();
        super.onCreate(savedInstanceState);
        //Khởi tạo handler của activity
        this.safeAreaHandler = new ActivityHandler(this);

        getWindow().setFormat(PixelFormat.RGBX_8888);
        EvtHelper.permissionMask = PermissionRequester.getGrantedMask(this,-1);
        EvtHelper.afterCreate(this, savedInstanceState);

        //Dò tìm loại thiết bị đầu ra âm thanh sau 500 ms
        safeAreaHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideBottomUi();
                EvtHelper.detectAudioOutputDevice();
                Log.i("xgame-log","--->\u5f53\u524d\u97f3\u9891\u8f93\u51fa\u8bbe\u5907\u7c7b\u578b\uff1a" + EvtActivity.audioOutputType);
            }
        }, 500);
    }

    protected void initAfterAttach() {}

    /**
     * The engine left the back key to the system (capiSystemReturnKeyCallbackResult false): what
     * onBackPressed does when the game does not take the key.
     */
    public void performSystemBack() {
        backPressAttempts = 0;
        showExitDialog();
    }

    public ActivityHandler getMainHandler() {
        return safeAreaHandler;
    }

    /** The input bar closed: the system bars hide again. */
    public void onImeClosed() {
        hideBottomUi();
    }

    /**
     * The side that holds the notch's inset: 0 left (landscape), otherwise right (reverse
     * landscape), as updateSafeAreaInsets reports it.
     */
    public int getInsetSide() {
        return getLandscapeOrientation();
    }

    private void resumeHook() {}

    /**
     * initAfterAttach runs only on this instance's first attach; later re-attachments skip it.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attachedOnce) {
            attachedOnce = true;
            this.initAfterAttach();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(EvtHelper.getActivityDelegate() != null)
            EvtHelper.getActivityDelegate().onStart();
        else
            pendingLifecycleBits |= 1;
    }

    @Override
    protected void onResume() {
        Log.i("xgame-log","--->EvtActivity.onResume");

        // The receiver is registered before super.onResume, so the sticky battery broadcast
        // delivers the current level right away.
        registerBatteryReceiver();
        this.resumeHook();

        // The previous poller was cancelled in onPause, so a new one is needed whenever adaptation
        // was started.
        if(safeAreaPending) {
            safeAreaPoller = new SafeAreaPoller();
            safeAreaHandler.postDelayed(safeAreaPoller, 650);
        }
        super.onResume();

        this.processResume();
        // A delegate that has no activity yet is treated as absent, and bit 2 is recorded instead.
        if(EvtHelper.getActivityDelegate() != null && EvtHelper.getActivityDelegate().getActivity() != null)
            EvtHelper.getActivityDelegate().onResume();
        else
            pendingLifecycleBits |= 2;
        // Sensors come back after a pause only when a nonzero mode was set through setSensorDelay.
        if (sensorDelayMode != 0) {
            registerSensors();
        }
        EvtHelper.onActivityResume();
        lastResumeTime = System.currentTimeMillis();
        backPressAttempts = 0;
    }

    @Override
    protected void onPause() {
        unregisterSensors();
        EvtHelper.activityResumed = false;
         // The flag stops the queued runnable on its next tick; dropping the reference lets
         // onResume install a new one.
         if(safeAreaPoller != null) {
             safeAreaPoller.cancelled = true;
             safeAreaPoller = null;
         }
        resetSensorState();
        unregisterBatteryReceiver();
        super.onPause();
        NetworkStateMonitor networkMonitor = EvtHelper.networkMonitor;
        if(networkMonitor != null) networkMonitor.stopListening();
        // Arms processResume for the next onResume.
        resumePending = true;
        if(EvtHelper.getActivityDelegate() != null)
            EvtHelper.getActivityDelegate().onPause();
        else
            pendingLifecycleBits &= ~2;
        Log.i("xgame-log","--->EvtActivity.onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(EvtHelper.getActivityDelegate() != null)
            EvtHelper.getActivityDelegate().onStop();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if(EvtHelper.getActivityDelegate() != null)
            EvtHelper.getActivityDelegate().onRestart();
    }
    @Override
    protected void onDestroy() {
        // The poller is cancelled before safeAreaHandler is nulled, so its next tick cannot reach
        // the nulled handler.
        if(safeAreaPoller != null) {
            safeAreaPoller.cancelled = true;
            safeAreaPoller = null;
        }
        unregisterSensors();
        unregisterBatteryReceiver();
        EvtHelper.release();

        this.safeAreaHandler = null;
        EvtAudioToText.release();

        super.onDestroy();
        if( EvtHelper.getActivityDelegate()!=null){
            EvtHelper.getActivityDelegate().onDestroy();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(EvtHelper.getActivityDelegate() != null)
            EvtHelper.getActivityDelegate().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The delegate sees every result, including code 1800, before this method handles it.
        if( EvtHelper.getActivityDelegate()!=null )
            EvtHelper.getActivityDelegate().onActivityResult(requestCode, resultCode, data);
        // The engine receives message 7 with the resolved path, or with null when the user
        // cancelled or the path could not be resolved. A picker that fails to launch sends an
        // empty string instead.
        if(requestCode == 1800)
        {
            String imageUrl=null;
            if(resultCode == Activity.RESULT_OK)
            {
                try {
                    imageUrl = getPathFromIntent(data);
                }
                catch(Exception e){
                    Log.e("xgame-log", e.toString());
                }
            }

            EvtHelper.nativeBeginPostMsg();
            EvtHelper.nativePostMsgInt(7);
            EvtHelper.nativePostMsgString(imageUrl);
            EvtHelper.nativeEndPostMsg();
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if(EvtHelper.getActivityDelegate() != null)
            EvtHelper.getActivityDelegate().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d("xgame-log","---> onConfigurationChanged " + newConfig.toString());
        super.onConfigurationChanged(newConfig);

        if( EvtHelper.getActivityDelegate()!=null )
            EvtHelper.getActivityDelegate().onConfigurationChanged(newConfig);

        // Insets are marked dirty on any size change. A new poller starts only when none is
        // pending, and since safeAreaPending stays set once true, a later change relies on the
        // poller restarted in onResume.
        if(newConfig.screenWidthDp != 0 || newConfig.screenHeightDp != 0)
        {
            EvtHelper.markSafeAreaDirty();
            if(safeAreaPending == false && EvtHelper.needsNotchAdaptation()) {

                Log.d("xgame-log", "onConfigurationChanged start update updateSafeAreaInsets");

                safeAreaPending = true;
                safeAreaPoller = new SafeAreaPoller();
                safeAreaHandler.postDelayed(safeAreaPoller, 650);
            }
        }
    }

    @Override
    public void startActivity(Intent intent)
    {
        // The delegate is only notified; super.startActivity always runs afterwards, so the
        // activity still launches.
        if( EvtHelper.getActivityDelegate()!=null )
            EvtHelper.getActivityDelegate().startActivity(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(@RequiresPermission Intent intent, int requestCode)
    {
        if( EvtHelper.getActivityDelegate()!=null )
            EvtHelper.getActivityDelegate().startActivityForResult(intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public ClassLoader getClassLoader() {
        ClassLoader ret = super.getClassLoader();
        // The delegate may wrap the base loader; a null result keeps the base loader.
        if(EvtHelper.getActivityDelegate() != null){
            ClassLoader wrapped = EvtHelper.getActivityDelegate().wrapClassLoader(ret);
            if(wrapped != null)
                return wrapped;
        }
        return ret;
    }

    @Override
    public Resources getResources() {
        // As with the class loader, a null result from the delegate falls back to the base
        // resources.
        if(EvtHelper.getActivityDelegate() != null){
             Resources res = EvtHelper.getActivityDelegate().wrapResources(super.getResources());
            if(res != null)
            {
                return res;
            }
        }
        return super.getResources();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This is the earliest hook, before onCreate, so EvtHelper holds this activity before
        // beforeCreate and any delegate lookups run.
        EvtHelper.attachActivity(this);
    }
}
