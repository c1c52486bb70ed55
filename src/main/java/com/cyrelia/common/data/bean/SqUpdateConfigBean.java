/*
 * Has two halves that share no fields. An instance parsed from server JSON carries the update
 * dialog text, URL, type and version, and checkUpdate compares that version's leading number with
 * the installed app's version code. The static save, isNeed and isForceUpdate methods persist and
 * read back, in the sq_prefs_sea store, whether an update is needed and its type.
 */
package com.cyrelia.common.data.bean;

import android.content.Context;
import android.text.TextUtils;

import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;

import org.json.JSONObject;

/**
 * Description: 后台配置自定义更新
 */
public class SqUpdateConfigBean {
    private static final String SP_KEY_UPDATE_NEEDED = "UPDATE_NEEDED";

    public static final int UPDATE_FORCE = 1;
    public static final int UPDATE_NORMAL = 2;

    private static final String SP_KEY_UPDATE_NEEDED_TYPE = "UPDATE_NEEDED_TYPE";

    // 非强制更新还是强制更新 //1强制更新、2非强制更新(默认)
    public int mUpdateType = UPDATE_NORMAL;

    // 更新弹窗标题
    public String mTitle = "";

    // 更新内容
    public String mContent = "";

    /**
     * The field defaults apply only to an instance built directly; parse overwrites all five
     * fields, and optString gives an empty string for missing keys.
     */
    public String mUrl = "";

    public String mVersion = "1";

    /**
     * Returns null and logs an error for a null object, so callers must check the result.
     */
    public static SqUpdateConfigBean parse(JSONObject object) {
        if (object != null) {
            SqUpdateConfigBean item = new SqUpdateConfigBean();
            item.mTitle = object.optString("title");
            item.mContent = object.optString("desc");
            // Either branch stores the parsed integer, so a missing type becomes 0 rather than
            // UPDATE_NORMAL.
            item.mUpdateType = object.optInt("type") == UPDATE_FORCE ? UPDATE_FORCE : object.optInt("type");
            item.mVersion = object.optString("version");
            item.mUrl = object.optString("url");
            return item;
        } else {
            SqLogUtil.e("SqUpdateConfigBean is null");
            return null;
        }
    }

    @Override
    public String toString() {
        return "{" +
                "mUpdateType='" + mUpdateType + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mVersion='" + mVersion + '\'' +
                '}';
    }

    public static void save(boolean needed) {
        // Stores the flag with type UPDATE_NORMAL, so isForceUpdate reads false afterwards.
        save(needed, UPDATE_NORMAL);
    }

    public static void save(boolean needed, int type) {
        SpUtils spUtils = SpUtils.getInstance();
        // With no SpUtils instance, nothing is written and the earlier stored values remain.
        if (spUtils == null) {
            return;
        }

        spUtils.putBoolean("sq_prefs_sea", SP_KEY_UPDATE_NEEDED, needed);
        spUtils.putInt("sq_prefs_sea", SP_KEY_UPDATE_NEEDED_TYPE, type);
    }

    public static boolean isNeed() {
        SpUtils spUtils = SpUtils.getInstance();
        if (spUtils == null) {
            return false;
        }

        return spUtils.getBoolean("sq_prefs_sea", SP_KEY_UPDATE_NEEDED, false);
    }

    public static boolean isForceUpdate() {
        SpUtils spUtils = SpUtils.getInstance();
        if (spUtils == null) {
            return false;
        }

        // A store that was never written yields UPDATE_NORMAL, so only a saved 1 counts as forced.
        int type = spUtils.getInt("sq_prefs_sea", SP_KEY_UPDATE_NEEDED_TYPE, UPDATE_NORMAL);
        return type == UPDATE_FORCE;
    }

    /**
     * With version 12.3 and an installed code of 11, it gives 12 > 11 and returns true; with a
     * code of 12 it returns false. An empty version, a non-numeric leading part or 0 counts as
     * unconfigured and returns false. The logs print the raw version string, not the parsed
     * number.
     */
    public boolean checkUpdate(Context context) {
        String pkg = context.getPackageName();
        int appVersionCode = AppUtils.getAppVersionCode(context, pkg);
        int version = getVersionCode();
        if (version > 0) {
            if (version > appVersionCode) {
                SqLogUtil.i("【更新】当前版本: " + appVersionCode + ", 最新版本: " + mVersion + ", 需要更新");
                return true;
            } else {
                SqLogUtil.d("【更新】当前版本: " + appVersionCode + ", 最新版本: " + mVersion + ", 无需更新");
                return false;
            }
        } else {
            SqLogUtil.w("【更新】当前版本: " + appVersionCode + ", 没有配置最新版本, 无需更新");
            return false;
        }
    }

    /**
     * Parses only the text before the first dot, so 12.3 gives 12. An empty value or a parse
     * failure such as v2 gives -1.
     */
    private int getVersionCode() {
        if (TextUtils.isEmpty(mVersion)) {
            return -1;
        }

        try {
            String[] array = mVersion.split("\\.");
            return Integer.parseInt(array[0]);
        } catch (Exception e) {
            return -1;
        }
    }
}
