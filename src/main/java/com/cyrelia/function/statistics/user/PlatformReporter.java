/*
 * Sends game events to the platform report URL, tagged with the current player role. One lazily
 * created instance holds that role. setRoleInfo stores it and copies the role and server ids into
 * preferences, and report reads it, so events sent before a role is set are dropped with a
 * warning. Each request carries the event type, an optional description, the caller's extra params
 * and the role fields, and all results go to one shared callback.
 */
package com.cyrelia.function.statistics.user;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.constants.SpConstants;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.error.RequestException;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;

import java.util.Map;

/**
 * 游戏事件上报
 */
public class PlatformReporter {

    private static PlatformReporter sInstance;
    private RoleInfoBean mCurrentRoleInfo;

    /**
     * The second null check inside the lock stops a thread that waited on the lock from creating
     * another instance.
     */
    public static PlatformReporter getInstance() {
        if (sInstance == null) {
            synchronized (PlatformReporter.class) {
                if (sInstance == null) {
                    sInstance = new PlatformReporter();
                }
            }
        }

        return sInstance;
    }

    private PlatformReporter() {
    }


    /**
     * Passing null clears the in-memory role, so later reports are skipped, but the ids already
     * saved to preferences stay.
     */
    public void setRoleInfo(RoleInfoBean roleInfoBean) {
        this.mCurrentRoleInfo = roleInfoBean;
        // The share and ad reports read the role from preferences.
        if (roleInfoBean != null) {
            SpUtils.getInstance().putString("sq_prefs_sea", SpConstants.DRID, roleInfoBean.getRoleId());
            SpUtils.getInstance().putString("sq_prefs_sea", SpConstants.DSID, roleInfoBean.getServerId());
        }
    }


    public void report(String gameEventType, String description, Map<String, Object> params) {
        // Copied to a local so the whole request uses one role even if setRoleInfo runs in the
        // meantime.
        RoleInfoBean roleInfo = this.mCurrentRoleInfo;
        // 未设置玩家角色信息，忽略上报
        if (roleInfo == null) {
            SqLogUtil.w("未设置角色信息, 忽略上报: " + gameEventType);
            return;
        }
        SqRequest request = SqRequest.of(UrlSqPlatform.URL_PLATFORM_REPORT)
                .addParam("event_type", gameEventType);

        // 游戏事件描述
        if (!TextUtils.isEmpty(description)) {
            request.addParam("describe", description);
        }

        // 游戏上报事件特殊参数
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                // Entries with a null or empty key or a null value are skipped.
                if (!TextUtils.isEmpty(key) && (entry.getValue() != null)) {
                    request.addParam(entry.getKey(), entry.getValue());
                }
            }
        }

        // 服务器id
        request.addParam("dsid", roleInfo.getServerId());
        // 服务器名称
        request.addParam("dsname", roleInfo.getServerName());
        // 角色id
        request.addParam("drid", roleInfo.getRoleId());
        // 角色名
        request.addParam("drname", roleInfo.getRoleName());
        // 角色等级
        request.addParam("drlevel", roleInfo.getRoleLevel());
        // 角色创建时间
        request.addParam("drctime", roleInfo.getRoleCreateTime());

        // Every report shares mCallback, so outcomes are only logged and never reach the caller.
        request.post(mCallback, Void.class);
    }

    /**
     * Passes an empty description, which the isEmpty check turns into no "describe" param.
     */
    public void report(String gameEventType, Map<String, Object> params) {
        report(gameEventType, "", params);
    }

    // 0: 创建角色, 2: 进入游戏, 1: 角色升级
    public void reportRoleInfoEvent(int eventType) {
        // Any other code sends nothing, and each of these events goes without a description or
        // extra params.
        if (eventType == 0) {
            report("createrole", null);
        } else if (eventType == 2) {
            report("entergame", null);
        } else if (eventType == 1) {
            report("levelup", null);
        }
    }

    private final SqHttpCallback<Void> mCallback = new SqHttpCallback<Void>() {

        @Override
        public void onSuccess(Void o) {
            SqLogUtil.d("平台事件上报成功");
        }

        @Override
        public void onSeverError(int errorNo, String errorMsg) {
            SqLogUtil.e("平台事件上报失败: " + errorMsg);
            BuglessAction.reportCatchException(
                    new RequestException(),
                    wrapStr(errorNo, errorMsg),
                    BuglessActionType.ENTER_REPORT);
        }

        // Request failures are only logged, unlike server errors, which also go to the exception
        // reporter.
        @Override
        public void onRequestError(int errorNo, String errorMsg, VolleyError volleyError) {
            SqLogUtil.e("平台事件上报异常:" + errorMsg);
        }
    };
}
