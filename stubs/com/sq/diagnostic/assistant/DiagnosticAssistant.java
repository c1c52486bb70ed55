// Stand-in for the maker's diagnostic-assistant module (com.sq.diagnostic.assistant), written from
// its callers. Set up once by the app, it keeps the SDK's log lines in daily files (DiskLogAdapter),
// opens its pages over an activity (AssistantPages: a network test of the configured hosts, and a
// log upload), and answers the server's log retrieval. Uploads go to <serverHost>log/upload as JSON
// (device id, business parameters, date, reason, the day's log); retrieval asks
// <serverHost>log/retrieval, which answers {"dates": ["yyyy-MM-dd", ...]}, and uploads those days.
package com.sq.diagnostic.assistant;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sq.diagnostic.assistant.other.DiskLogAdapter;
import com.sq.diagnostic.assistant.other.IBusinessParameters;
import com.sq.diagnostic.assistant.other.LogConfig;
import com.sq.tool.logger.SQLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DiagnosticAssistant {

    public interface CallBack {
        void onHomePageShow();

        void onHomePageClose();

        void onUpdateLogSuccess();

        void onUpdateLogFail(int failCode, String failMsg);

        void onLogRetrievalSuccess();

        void onLogRetrievalFail(int failCode, String failMsg);
    }

    /** A failure before any answer: no network, or the host unreachable. */
    static final int FAIL_NETWORK = -1;
    /** The day has no log file. */
    static final int FAIL_NO_LOG = -2;
    /** The assistant was not set up. */
    static final int FAIL_NOT_INIT = -3;

    private static final String TAG = "DiagnosticAssistant";
    private static final DiagnosticAssistant sInstance = new DiagnosticAssistant();

    final List<String[]> mTcpingHosts = new ArrayList<>();
    final List<String[]> mMtrHosts = new ArrayList<>();
    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "sq-diagnostic");
        thread.setDaemon(true);
        return thread;
    });
    LogConfig mLogConfig;
    IBusinessParameters mBusinessParameters;
    CallBack mCallBack;
    Application mApp;
    private String mServerHost;
    private OkHttpClient mClient;
    private volatile boolean mInitSuccess;

    public static DiagnosticAssistant getInstance() {
        return sInstance;
    }

    public DiagnosticAssistant setLogConfig(LogConfig config) {
        mLogConfig = config;
        return this;
    }

    public DiagnosticAssistant setServerHost(String serverHost) {
        mServerHost = serverHost.endsWith("/") ? serverHost : serverHost + "/";
        return this;
    }

    public DiagnosticAssistant addDefaultTcpingConfig(String host, int port) {
        mTcpingHosts.add(new String[]{host, String.valueOf(port)});
        return this;
    }

    /** A host traced with up to maxHops hops. */
    public DiagnosticAssistant addDefaultMtrConfig(String host, int maxHops) {
        mMtrHosts.add(new String[]{host, String.valueOf(maxHops)});
        return this;
    }

    public DiagnosticAssistant setBusinessParameters(IBusinessParameters parameters) {
        mBusinessParameters = parameters;
        return this;
    }

    public DiagnosticAssistant setCallBack(CallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    public void init(Application app) {
        mApp = app;
        if (mLogConfig == null) {
            mLogConfig = new LogConfig(app);
        }
        mClient = new OkHttpClient();
        SQLog.replaceLogAdapter(new DiskLogAdapter(mLogConfig.logDir), DiskLogAdapter.class);
        mInitSuccess = mServerHost != null;
        print("init " + (mInitSuccess ? "done" : "failed: no server host"));
    }

    public boolean isInitSuccess() {
        return mInitSuccess;
    }

    /** Opens the home page over the activity; does nothing before a successful init. */
    public static void show(Activity activity) {
        if (sInstance.mInitSuccess) {
            new AssistantPages(sInstance, activity).showHome();
        }
    }

    /** Asks the server which days' logs it wants, and uploads them. */
    public static void logRetrieval() {
        DiagnosticAssistant da = sInstance;
        if (!da.mInitSuccess) {
            da.notifyResult(false, false, FAIL_NOT_INIT, "not initialised");
            return;
        }
        da.mWorker.execute(() -> {
            try {
                JSONObject answer = new JSONObject(da.post("log/retrieval", da.baseBody()));
                JSONArray dates = answer.optJSONArray("dates");
                for (int i = 0; dates != null && i < dates.length(); i++) {
                    da.upload(dates.getString(i), "log retrieval");
                }
                da.notifyResult(false, true, 0, null);
            } catch (UploadException e) {
                da.notifyResult(false, false, e.code, e.getMessage());
            } catch (Exception e) {
                da.notifyResult(false, false, FAIL_NETWORK, String.valueOf(e));
            }
        });
    }

    /** Uploads the day's log with the player's reason, on the worker thread; the result reaches the callback. */
    void uploadLog(String date, String reason, Runnable onSuccess, AssistantPages.FailListener onFail) {
        mWorker.execute(() -> {
            try {
                upload(date, reason);
                notifyResult(true, true, 0, null);
                mMainHandler.post(onSuccess);
            } catch (UploadException e) {
                notifyResult(true, false, e.code, e.getMessage());
                mMainHandler.post(() -> onFail.onFail(e.code, e.getMessage()));
            } catch (Exception e) {
                notifyResult(true, false, FAIL_NETWORK, String.valueOf(e));
                mMainHandler.post(() -> onFail.onFail(FAIL_NETWORK, String.valueOf(e)));
            }
        });
    }

    /** The days that have a log file, newest first. */
    List<String> logDates() {
        List<String> dates = new ArrayList<>();
        String[] names = mLogConfig.logDir.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.endsWith(".log")) {
                dates.add(name.substring(0, name.length() - 4));
            }
        }
        Collections.sort(dates, Collections.reverseOrder());
        return dates;
    }

    private void upload(String date, String reason) throws IOException, UploadException {
        File file = new File(mLogConfig.logDir, date + ".log");
        if (!file.isFile()) {
            throw new UploadException(FAIL_NO_LOG, "no log for " + date);
        }
        JSONObject body = baseBody();
        try {
            body.put("date", date).put("reason", reason)
                    .put("log", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        post("log/upload", body);
        print("uploaded " + date);
    }

    private JSONObject baseBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("package", mApp.getPackageName());
            if (mBusinessParameters != null) {
                body.put("device_id", mBusinessParameters.getDeviceId());
                Map<String, String> params = mBusinessParameters.getParameters();
                if (params != null) {
                    body.put("params", new JSONObject(params));
                }
            }
        } catch (JSONException ignored) {
            // the keys are fixed and not null
        }
        return body;
    }

    private String post(String path, JSONObject body) throws IOException, UploadException {
        Request request = new Request.Builder().url(mServerHost + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .build();
        try (Response response = mClient.newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new UploadException(response.code(), text);
            }
            return text;
        }
    }

    private void notifyResult(boolean upload, boolean success, int code, String msg) {
        print((upload ? "upload " : "retrieval ") + (success ? "done" : "failed (" + code + "): " + msg));
        CallBack callBack = mCallBack;
        if (callBack == null) {
            return;
        }
        mMainHandler.post(() -> {
            if (upload && success) {
                callBack.onUpdateLogSuccess();
            } else if (upload) {
                callBack.onUpdateLogFail(code, msg);
            } else if (success) {
                callBack.onLogRetrievalSuccess();
            } else {
                callBack.onLogRetrievalFail(code, msg);
            }
        });
    }

    void print(String msg) {
        if (mLogConfig != null && mLogConfig.logPrintEnable) {
            Log.i(TAG, msg);
        }
    }

    private static final class UploadException extends Exception {
        final int code;

        UploadException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
