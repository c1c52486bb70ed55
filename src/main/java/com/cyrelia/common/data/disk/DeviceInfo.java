/*
 * Produces a device id (dev) by MD5-hashing the best raw id available and keeps it in SpUtils
 * storage, alongside an afId and a firebaseId held only in memory. refreshDev hands back the
 * stored dev at once. Otherwise a worker waits briefly for the advertising id, then falls back to
 * Android ID, then afId, then a random UUID, and passes the hash to the callback before storing
 * it. afId only counts if setAfId ran before that fallback. Events report timing, failures and the
 * chosen source.
 */
package com.cyrelia.common.data.disk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.sq.sdk.tool.util.MD5Util;
import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.util.GoogleAdIdHelper;
import com.cyrelia.common.util.SQContextWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * dev id 管理类
 */
public class DeviceInfo {

    public interface OnDevCallBack {
        void onSuccess(String dev);
    }

    //等待gaid的超时时间(毫秒), 超时后改用其他id
    private static final int GAID_TIME_OUT = 1000;

    private static final String TYPE_GAID = "gaid";
    private static final String TYPE_ANDROID_ID = "androidId";
    private static final String TYPE_AF_ID = "afId";
    private static final String TYPE_UUID = "UUID";
    private final GoogleAdIdHelper mGoogleAdIdHelper;

    static final String TAG = "【Dev】";

    private final SpUtils mSpUtils = SpUtils.getInstance();
    /**
     * Setters may run on any thread while the refreshDev worker reads these; volatile makes the
     * latest write visible there.
     */
    private volatile String afId;
    private volatile String firebaseId;

    private DeviceInfo() {
        mGoogleAdIdHelper = new GoogleAdIdHelper();
    }

    /**
     * Lets same-package code supply the helper; getInstance always uses the private constructor
     * instead.
     */
    DeviceInfo(GoogleAdIdHelper mGoogleAdIdHelper) {
        this.mGoogleAdIdHelper = mGoogleAdIdHelper;
    }

    private static volatile DeviceInfo sInstance;

    /**
     * Double-checked locking on the volatile field creates one shared instance even when threads
     * race on the first call.
     */
    public static DeviceInfo getInstance() {
        if(sInstance == null) {
            synchronized (DeviceInfo.class){
                if(sInstance == null) {
                    sInstance = new DeviceInfo();
                }
            }
        }
        return sInstance;
    }

    public void setAfId(String afId) {
        this.afId = afId;
    }

    public String getAfId() {
        return this.afId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getFirebaseId() {
        return this.firebaseId;
    }

    /**
     * Reads the value cacheDev writes under the same file and key, so it stays empty until a
     * refreshDev worker has stored one.
     */
    public String getDev() {
        return mSpUtils.getString("sq_prefs_sea", "dev_id");
    }

    private void cacheDev(String dev) {
        mSpUtils.putString("sq_prefs_sea", "dev_id", dev);
    }

    public String getGaid() {
        return mSpUtils.getString("sq_prefs_sea", "gaid");
    }



    public void refreshDev(OnDevCallBack callBack) {
        refreshDev(ThreadHelper.getInstance().getExecutor(), callBack);
    }

    /**
     * The callback runs on the caller's thread when a dev is cached, else on the executor after up
     * to about 1100 ms of waiting (1000 ms, then 100 ms).
     */
    void refreshDev(final ExecutorService executor, final OnDevCallBack callBack) {
        SqLogUtil.d(TAG + "获取dev");
        final String cacheDev = getDev();
        if(TextUtils.isEmpty(cacheDev)) {
            executor.execute(() -> {
                long costStart = System.currentTimeMillis();
                String type = TYPE_GAID;
                String gaid;

                Future<String> gaidFuture = mGoogleAdIdHelper.getGaid(executor, getContext());

                try {
                    SqLogUtil.d(TAG + "等待gaid");
                    gaid = gaidFuture.get(GAID_TIME_OUT, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    gaid = null;
                    SqLogUtil.w(TAG + "gaid获取超时了, 使用其他id");
                } catch (Exception e) {
                    gaid = null;
                    SqLogUtil.w(TAG + "gaid获取失败, 使用其他id, " + e);
                }

                // Example: the lookup times out, Android ID is all zeros and afId is unset, so
                // both fail isValid and a random UUID is used with type UUID.
                if (gaid == null || gaid.isEmpty()) {
                    gaid = getAndroidId();
                    type = TYPE_ANDROID_ID;
                    if (!isValid(gaid)) {
                        gaid = getAfId();
                        type = TYPE_AF_ID;
                    }

                    if (!isValid(gaid)) {
                        gaid = UUID.randomUUID().toString();
                        type = TYPE_UUID;
                    }

                    // This gives the advertising id a second 100 ms chance. A late result replaces
                    // whichever fallback was picked and resets type to gaid. If this wait fails or
                    // times out again, a failure event is reported and the fallback stays.
                    try {
                        SqLogUtil.d(TAG + "再次尝试等待gaid(" + type + ")");
                        String gaidNew = gaidFuture.get(100, TimeUnit.MILLISECONDS);
                        if(gaidNew != null && !gaidNew.isEmpty()) {
                            gaid = gaidNew;
                            type = TYPE_GAID;
                            SqLogUtil.i(TAG + "gaid最后获取成功, 优先使用gaid");
                        }
                    } catch (Exception e) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("reason_fail", e.toString());
                        EventReporter.getInstance().report("gaid_obtained_fail", map);
                    }
                }

                // Cost is measured from the task start, so it includes the fallback work and the
                // second wait.
                if (TYPE_GAID.equals(type)) {
                    Map<String, Object> map = new HashMap<>();
                    long cost = System.currentTimeMillis() - costStart;
                    map.put("cost", cost);
                    EventReporter.getInstance().report("gaid_obtained_succ", map);
                }

                String dev = MD5Util.encode(gaid);
                SqLogUtil.i(TAG + "dev(" + type + "): " + dev + " from " + gaid);
                // The callback runs before cacheDev, so a getDev call made inside onSuccess still
                // finds no cached value.
                callBack.onSuccess(dev);
                cacheDev(dev);
                sendDevSuccEvent(type, gaid, dev);
            });
        } else {
            SqLogUtil.i(TAG + "dev使用缓存值: " + cacheDev);
            callBack.onSuccess(cacheDev);
        }
    }

    /**
     * Rejects null, blank, and strings made only of '0' characters; e.g. "0000" is invalid while
     * "00a0" is valid.
     */
    private boolean isValid(String content) {
        if(content == null || content.trim().isEmpty()) {
            return false;
        }

        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            if(ch != '0') {
                return true;
            }
        }

        return false;
    }

    /**
     * Queried from system settings on every call through the application context; nothing is
     * cached here.
     */
    public String getAndroidId() {
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void refreshGaid() {
        mGoogleAdIdHelper.refreshGaid(getContext());
    }

    private Context getContext() {
        return SQContextWrapper.getApplicationContext();
    }


    private void sendDevSuccEvent(String type, String gaid, String dev) {
        Map<String, Object> map = new HashMap<>();
        map.put("src_type", type);
        map.put("raw_id", gaid);
        map.put("gen_dev", dev);
        EventReporter.getInstance().report("generate_dev", map);
    }
}
