/*
 * Installs a single process-wide handler for uncaught exceptions that collects app version and
 * Build fields, sends them with the stack trace and a CRC64 of the trace to a bug-report server,
 * and then kills the process. init must run first: it supplies the Context and keeps the previous
 * default handler. The report is sent on a separate thread that the crashing thread busy-waits
 * for, and the shared volatile handlingCrash flag stays true while a send is in progress. A null
 * throwable is passed to the previous handler if there is one.
 */
package org.bradalix.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.tg.xscs2.gb.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    /**
     * Set true just before the send thread starts and false when that thread ends, including when
     * the send throws an Exception.
     */
    private volatile static boolean handlingCrash;
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    public static CrashHandler getInstance() {
        return instance;
    }

    private CrashHandler() {
    }

    private static CrashHandler instance = new CrashHandler();

    /**
     * 处理异常信息：收集设备信息和异常日志并发送
     */
    private boolean handleException(Throwable throwable) {
        // This is the only false result, and it is what sends a crash on to the previous default
        // handler.
        if (throwable == null) {
            return false;
        }
        collectDeviceInfo(context);
        //发送
        sendCrashReport(throwable);
        return true;
    }

    private String sendCrashReport(Throwable throwable) {
        StringBuffer collect = new StringBuffer();
        StringBuffer deviceCollect = new StringBuffer();

        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            // Each entry becomes one "key=value" line; HashMap order means the lines appear in no
            // fixed order.
            deviceCollect.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        String content = result.toString();

        // The CRC64 of the stack-trace text is sent as the report's hash, so identical traces get
        // the same value.
        long crc = Crc64.crc64(content);
        StringBuffer temp = collect.append(content);
        Log.d("xgame-log", "CrashHandler:" + content);
        handlingCrash = true;
        Thread socketThread = new SocketThread(temp, deviceCollect, crc);
        socketThread.start();

        // Polls every 10 ms until the send thread ends, so the report is sent before the process
        // is killed; an interrupt is logged and polling continues.
        while (socketThread.isAlive()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Log.e("xgame-log", e.toString());
            }
        }
        return null;
    }

    private class SocketThread extends Thread {

        private StringBuffer content;
        private StringBuffer deviceInfo;
        private long hash;

        public SocketThread(StringBuffer content, StringBuffer deviceInfo, long hash) {
            this.content = content;
            this.deviceInfo = deviceInfo;
            this.hash = hash;
        }

        @Override
        public void run() {
            try {
                Log.i("xgame-log", "CrashHandler.SocketThread begin");
                String content = this.content.toString();
                String deviceInfo = this.deviceInfo.toString();
                // Nothing is sent when bug reports are disabled, but the thread still ends
                // normally and clears handlingCrash.
                if(EvtHelper.bugReportEnabled) {
                    EvtHelper.nativeSendErrorRpt(context.getResources().getString(R.string.BugServerAddr),
                            context.getResources().getInteger(R.integer.BugServerPort),
                            hash,
                            deviceInfo,
                            content);
                }
                Log.i("xgame-log", "CrashHandler.SocketThread end");
            } catch (Exception crap) {
                Log.i("xgame-log", "CrashHandler.SocketThread Exception");
                Log.e("xgame-log", crap.toString());
            }
            handlingCrash = false;
        }
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the text "null" so the report always has the
                // key.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (Exception e) {
            Log.e("xgame-log", "an error occured when collect package info", e);
        }

        Field[] fields = Build.class.getDeclaredFields();
        // Reads every static field of Build by reflection, so get(null) needs no instance; a field
        // that fails, for example one holding null, is logged and skipped.
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Log.e("xgame-log", "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;

        // Keeps the earlier handler so that only a null throwable is passed on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // 进程退出前等待错误报告发送结束
            try {
                while (handlingCrash == true) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                Log.e("xgame-log", "error : ", e);
            }
            // Killing the process and then calling System.exit(1) ends the app even when the
            // previous handler was never called.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
