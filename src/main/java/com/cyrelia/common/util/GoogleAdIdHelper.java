/*
 * Fetches the Google advertising ID on an executor and rejects values that are blank or made only
 * of '0' and '-'. A valid ID is saved to shared preferences under "sq_prefs_sea"/"gaid", but first
 * it is compared with the stored ID, and a "gaid_changed" event is reported when a non-empty old
 * ID differs. getGaid returns a Future for callers that need the value. refreshGaid runs the same
 * work on ThreadHelper's executor and ignores the result.
 */
package com.cyrelia.common.util;

import android.content.Context;

import androidx.annotation.CheckResult;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.report.EventReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * GAID获取帮助工具类
 */
public class GoogleAdIdHelper {

    static final String TAG = "【Dev】";

    private final AdvertisingIdClient mAdvertisingIdClient;

    public GoogleAdIdHelper() {
        this(new AdvertisingIdClient());
    }

    /**
     * Accepts any AdvertisingIdClient; the no-arg constructor passes a new default one.
     */
    public GoogleAdIdHelper(AdvertisingIdClient advertisingIdClient) {
        mAdvertisingIdClient = advertisingIdClient;

    }

    public void refreshGaid(Context context) {
        getGaid(ThreadHelper.getInstance().getExecutor(), context);
    }

    @CheckResult
    public Future<String> getGaid(ExecutorService executor, final Context context) {
        // Exceptions are logged and rethrown, so Future.get() throws ExecutionException, and on
        // failure nothing is saved or reported.
        return executor.submit(() -> {
            try {
                SqLogUtil.d(TAG + "开始获取Gaid");

                String gaid = mAdvertisingIdClient.getGoogleAdId(context.getApplicationContext());

                if (!isValid(gaid)) {
                    SqLogUtil.w(TAG + "获取gaid无效, '" + gaid + "'");
                    throw new IllegalArgumentException("Invalid gaid '" + gaid + "'");
                }

                SqLogUtil.i(TAG + "获取gaid成功: " + gaid);
                // The old value is read before the put below; saving first would overwrite it and
                // the change could never be detected.
                String oldGaid = SpUtils.getInstance().getString("sq_prefs_sea", "gaid");
                if (oldGaid != null && !oldGaid.isEmpty() && !oldGaid.equals(gaid)) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("old_gaid", oldGaid);
                    params.put("new_gaid", gaid);
                    EventReporter.getInstance().report("gaid_changed", params);
                }
                // 保存 Gaid 到 SharePreference
                SpUtils.getInstance().putString("sq_prefs_sea", "gaid", gaid);
                return gaid;
            } catch (Exception e) {
                SqLogUtil.e(TAG + "获取gaid异常, " + e.getMessage());
                throw e;
            }
        });
    }

    /**
     * 检查 Gaid 是否有效
     *
     * @param gaid Gaid
     * @return 结果
     */
    private static boolean isValid(String gaid) {
        // A whitespace-only string also counts as empty. After that, the first character other
        // than '0' or '-' makes the ID valid, so "0-0" is invalid and "0-a" is valid.
        if (gaid == null || gaid.isEmpty() || gaid.trim().isEmpty()) {
            // 空 Gaid为无效值
            return false;
        }

        for (int i = 0; i < gaid.length(); i++) {
            char c = gaid.charAt(i);
            if (c != '0' && c != '-') {
                // 存在 0 和 - 以外的字符即为有效值
                return true;
            }
        }

        // 全部为 0 或 - 字符为无效值
        return false;
    }
}
