// Stand-in for the maker's crash-report module (com.sqwan.bugless), written from its callers:
// reports caught exceptions as JSON (the exception and its stack, the caller's title, business data
// and action type, the app's identity and the device) posted to the set URL through the app's
// IHttpClient. Before init, without a URL, or in a secondary process unless setMulProcess(true),
// a report is only logged.
package com.sqwan.bugless.core;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.sqwan.bugless.model.AppExtension;
import com.sqwan.bugless.net.IHttpCallback;
import com.sqwan.bugless.net.IHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

public class Bugless {

    private static final String TAG = "Bugless";
    private static final Bugless sInstance = new Bugless();

    private volatile String mUrl;
    private volatile boolean mMulProcess;
    private volatile Context mContext;
    private volatile IHttpClient mHttpClient;
    private volatile AppExtension mExtension;

    public static Bugless getInstance() {
        return sInstance;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /** Whether processes other than the app's main one report too. */
    public void setMulProcess(boolean mulProcess) {
        mMulProcess = mulProcess;
    }

    public void init(Context context, IHttpClient httpClient, AppExtension extension) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mHttpClient = httpClient;
        mExtension = extension;
    }

    public void reportCatchedExcaption(Throwable e, String title, String businessMsg, int actionType) {
        Context context = mContext;
        IHttpClient client = mHttpClient;
        String url = mUrl;
        if (context == null || client == null || url == null) {
            Log.w(TAG, "not set up, report kept in the log only: " + title, e);
            return;
        }
        String process = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : context.getPackageName();
        if (!mMulProcess && !context.getPackageName().equals(process)) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("action_type", actionType)
                    .put("title", title)
                    .put("business_msg", businessMsg)
                    .put("exception", e == null ? "" : e.getClass().getName())
                    .put("message", e == null ? "" : String.valueOf(e.getMessage()))
                    .put("stack", Log.getStackTraceString(e))
                    .put("time", System.currentTimeMillis())
                    .put("process", process)
                    .put("package", context.getPackageName())
                    .put("os_version", Build.VERSION.RELEASE)
                    .put("brand", Build.BRAND)
                    .put("model", Build.MODEL);
            if (mExtension != null) {
                mExtension.writeTo(body);
            }
        } catch (JSONException ex) {
            Log.w(TAG, "report not built", ex);
            return;
        }
        client.postString(url, body.toString(), Collections.emptyMap(),
                new IHttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d(TAG, "reported: " + title);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Log.w(TAG, "report failed (" + code + "): " + msg);
                    }
                });
    }
}
