/*
 * Wires the Bugless crash reporter to SDK configuration and forwards caught exceptions to it. init
 * reads the multi-config switch and, if it is off, clears a static flag that stops every later
 * report. Otherwise it sets the upload host and tags reports with SDK version, referral, game id,
 * partner id and Android id. It then starts Bugless in multi-process mode with BuglessHttpClient.
 * Each report overload funnels into the int variant, which logs first and uploads only from
 * non-debuggable builds.
 */
package com.cyrelia.common.exception;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sqwan.bugless.core.Bugless;
import com.sqwan.bugless.model.AppExtension;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.DeviceInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.util.SQContextWrapper;

public class BuglessAction {
    private static final String TAG = "【BUGLESS】";
    /**
     * Starts true, so reports sent before init, or without it, are not blocked by this flag.
     */
    private static boolean sEnable = true;

    public static void init(Context ctx) {
        MultiConfigBean multiConfig = SqSdkCommonDataRam.getInstance().getMultiConfig();
        if (!multiConfig.buglessEnable) {
            sEnable = false;
            SqLogUtil.w(TAG + "关闭bugless功能");
            return;
        }

        if (multiConfig.buglessHost != null) {
            String url = "https://" + multiConfig.buglessHost + "/api/bugless/";
            SqLogUtil.d("Bugless url=" + url);
            Bugless.getInstance().setUrl(url);
        }

        SqWanConfigBean wanConfigBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        SqInfoBean sqInfo = SqSdkCommonDataRam.getInstance().getSqInfo();
        AppExtension extension = new AppExtension();
        extension.setChannel("oversea");
        extension.setSversion(sqInfo.sdkVersion); //sdk版本号
        extension.setRefer(wanConfigBean.getRefer());//推广渠道
        extension.setGid(wanConfigBean.getGameId()); //游戏id
        extension.setPid(wanConfigBean.getPartner()); //合作方id
        extension.setDeviceID(DeviceInfo.getInstance().getAndroidId());
        Bugless.getInstance().setMulProcess(true);
        Bugless.getInstance().init(ctx, new BuglessHttpClient(), extension);
    }

    /**
     * Uses an empty business message and the type's desc as the title.
     */
    public static void reportCatchException(Throwable e, BuglessActionType actionType) {
        reportCatchException(e, "", actionType);
    }

    public static void reportCatchException(Throwable e, String businessMsg, BuglessActionType actionType) {
        reportCatchException(e, actionType.desc, businessMsg, actionType);
    }

    public static void reportCatchException(Throwable e, String title, String businessMsg, BuglessActionType actionType) {
        reportCatchException(e, title, businessMsg, actionType.code);
    }

    public static void reportCatchException(Throwable e, String title, String businessMsg, int actionType) {
        if (!sEnable) {
            return;
        }

        // Logged locally before the debug check, so debug builds still show the exception in
        // logcat.
        Log.d("sq_sdk", TAG + "actionType：" + BuglessActionType.descOf(actionType)
                + ", businessMsg：" + title + ", businessData：" + businessMsg, e);

        Context applicationContext = SQContextWrapper.getApplicationContext();
        ApplicationInfo applicationInfo = applicationContext.getApplicationInfo();
        // FLAG_DEBUGGABLE is set for debuggable builds; these return here and never upload.
        if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            SqLogUtil.w(TAG + "debug版本, 不上报埋点数据, 直接认为上报成功 " + title);
            return;
        }

        Bugless.getInstance().reportCatchedExcaption(e, title, businessMsg, actionType);

    }
}
