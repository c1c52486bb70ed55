/*
 * Forwards analytics calls to a list of IEventReporter back ends, which here holds a single
 * ThinkingDataReporter, so each interface method is a loop over that list. init first initializes
 * every back end and then hands them a one-time snapshot of device, network, app and game
 * properties. report enriches each event's parameters in three passes (event time, then current
 * user and role, then device identifiers) before forwarding, except in debuggable builds where it
 * only logs. The singleton also carries a per-process session id that goes into the super
 * properties.
 */
package com.cyrelia.common.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.DeviceUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.tools.report.event.IEventReporter;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.report.thinkingdata.ThinkingDataReporter;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqLanguageUtil;
import com.cyrelia.common.util.SqNwkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class EventReporter implements IEventReporter {

    private static volatile EventReporter sInstance;

    private final List<IEventReporter> mReporters;

    /**
     * Built once per process as the first 10 characters of a random UUID followed by the current
     * time in milliseconds, so a 10-character prefix plus a 13-digit timestamp gives a
     * 23-character id.
     */
    private final String mSession;

    private EventReporter() {
        mReporters = new ArrayList<>();
        mReporters.add(new ThinkingDataReporter());
        mSession = UUID.randomUUID().toString().substring(0, 10) + System.currentTimeMillis();
    }

    public static EventReporter getInstance() {
        if (null == sInstance) {
            synchronized (EventReporter.class) {
                if (null == sInstance) {
                    sInstance = new EventReporter();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void init(Context context) {
        // Back ends are initialized before super properties are set, so each one receives them
        // after its own init.
        for (IEventReporter reporter : mReporters) {
            reporter.init(context);
        }

        setSuperProperties(createSuperProperties());
    }

    @Override
    public void setAccountId(String uid) {
        for (IEventReporter reporter : mReporters) {
            reporter.setAccountId(uid);
        }
    }


    /**
     * These values are captured once, when init runs; later changes to the network, IP or storage
     * are not reflected unless setSuperProperties is called again.
     */
    private Map<String, Object> createSuperProperties() {
        Context context = SQContextWrapper.getApplicationContext();

        Map<String, Object> properties = new HashMap<>();

        final SqWanConfigBean wanConfig = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        final SqInfoBean sqInfo = SqSdkCommonDataRam.getInstance().getSqInfo();
        // Concatenated with an empty string so the version code is stored as text, not as a
        // number.
        String verCode = "" + AppUtils.getAppVersionCode(context, context.getPackageName());


        properties.put("country", SqLanguageUtil.getCountry(context));
        properties.put("country_code", SqLanguageUtil.getCountry(context));
        properties.put("timezone", TimeZone.getDefault().getID());
        properties.put("ip", SqNwkUtil.getIPAddress(context));

        properties.put("network_type", SqNwkUtil.getNetType(context));
        // 操作系统类型
        properties.put("os", DeviceUtils.getOS());
        properties.put("os_version", DeviceUtils.getOver());
        properties.put("phone_brand", DeviceUtils.getBrand());
        properties.put("phone_model", DeviceUtils.getMode());
        // 设备独立分辨率
        properties.put("dpi", DeviceUtils.getDensity(context));
        properties.put("screen_width", DeviceUtils.getWpixels(context));
        properties.put("screen_height", DeviceUtils.getHpixels(context));
        properties.put("ram", DeviceUtils.getRamTotal(context));
        properties.put("sd_memory", DeviceUtils.getMemoryInfo(context));
        // SIM 数量
        properties.put("sim", String.valueOf(DeviceUtils.getSimCount(context)));
        properties.put("isSimulator", DeviceUtils.isEmulator(context));
        // Stored as the integer 1 when a VPN is active and 0 otherwise, while isSimulator keeps
        // whatever isEmulator returns.
        properties.put("isProxy", SqNwkUtil.vpnActive(context) ? 1 : 0);

        properties.put("gid", wanConfig.getGameId());
        properties.put("refer", wanConfig.getRefer());
        properties.put("pid", wanConfig.getPartner());
        properties.put("version", verCode);
        properties.put("apk_name", context.getPackageName());
        properties.put("game_name", AppUtils.getAppLabel(context, context.getPackageName()));
        properties.put("sversion", sqInfo.sdkVersion);



        properties.put("cpu_hardware", Build.HARDWARE);
        properties.put("cpu_Ghz", DeviceUtils.getMaxCPU());
        properties.put("cpu_core", DeviceUtils.availableProcessors());
        properties.put("cpu_is_x86", Build.CPU_ABI);
        properties.put("last_open_phone_ts", DeviceUtils.getBootTime());



        properties.put("process_session", mSession);

        return properties;
    }

    /**
     * Same effect as setAccountId; logout below clears the account by passing null to every back
     * end.
     */
    public void login(String uid) {
        for (IEventReporter reporter : mReporters) {
            reporter.setAccountId(uid);
        }
    }

    public void logout() {
        for (IEventReporter reporter : mReporters) {
            reporter.setAccountId(null);
        }
    }

    @Override
    public void setSuperProperties(Map<String, Object> superProperties) {
        for (IEventReporter reporter : mReporters) {
            reporter.setSuperProperties(superProperties);
        }
    }

    @Override
    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        for (IEventReporter reporter : mReporters) {
            reporter.setDynamicSuperPropertiesTracker(tracker);
        }
    }

    @Override
    public void report(String eventName, Map<String, Object> params) {
        // The debuggable flag comes from the application's manifest flags, so debug builds log the
        // event but send nothing to any back end.
        boolean isDebug = (0 != (SQContextWrapper.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        if(isDebug) {
            SqLogUtil.v("【Report Debug】触发上报" + eventName + (null != params ? (", params=" + params) : ""));

        } else {
            SqLogUtil.v("【Report】触发上报" + eventName + (null != params ? (", params=" + params) : ""));
            // The date pass runs first because it also replaces a null params with a fresh map; a
            // non-null caller map is changed in place and gets the extra keys. Values the caller
            // already set win for the date and user fields, while the device fields always
            // overwrite.
            params = addDeviceInfo(addUserInfo(addEventDate(params)));

            for (IEventReporter reporter : mReporters) {
                reporter.report(eventName, params);
            }
        }
    }

    @Override
    public void flush() {
        for (IEventReporter reporter : mReporters) {
            reporter.flush();
        }
    }

    @Override
    public void setUserConsent(Map<String, Boolean> consentMap) {
        for (IEventReporter reporter : mReporters) {
            reporter.setUserConsent(consentMap);
        }
    }

    private Map<String, Object> addDeviceInfo(Map<String, Object> params) {
        if (null == params) {
            params = new HashMap<>();
        }

        // Uses put rather than putIfAbsent, so these four identifiers replace any caller-supplied
        // values under the same keys.
        params.put("dev", DevManager.getDev());
        params.put("afid", DevManager.getAfId());
        params.put("gaid", DevManager.getGaid());
        params.put("android_id", DevManager.getAndroidId());
        return params;
    }

    /**
     * 添加事件触发时间，仅当params中原本不存在时才会被添加
     *
     * @param params 待补充的事件参数
     * @return 补充完成的事件参数
     */
    private Map<String, Object> addEventDate(Map<String, Object> params) {
        if (null == params) {
            params = new HashMap<>();
        }
        putIfAbsent(params, "event_date", System.currentTimeMillis());
        return params;
    }

    private Map<String, Object> addUserInfo(Map<String, Object> params) {
        if (null == params) {
            params = new HashMap<>();
        }

        // uid is added only when a user is logged in and role fields only when a current role
        // exists; role values passed in explicitly, as RoleReporter does, take precedence over
        // these.
        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
        if (null != userInfo) {
            putIfAbsent(params, "uid", userInfo.uid);
        }


        RoleInfoBean roleInfo = UserInfoManager.getInstance().getCurrentRoleInfo();
        if (null != roleInfo) {
            putIfAbsent(params, "role_id", roleInfo.getRoleId());
            putIfAbsent(params, "role_name", roleInfo.getRoleName());
            putIfAbsent(params, "role_level", roleInfo.getRoleLevel());
            putIfAbsent(params, "vip_level", roleInfo.getVipLevel());
            putIfAbsent(params, "server_id", roleInfo.getServerId());
            putIfAbsent(params, "server_name", roleInfo.getServerName());
        }
        return params;
    }

    private void putIfAbsent(Map<String, Object> params, String key, Object value) {
        // Checks for the key, not the value, so a key the caller mapped to null stays null.
        if (!params.containsKey(key)) {
            params.put(key, value);
        }
    }


    /**
     * Sends the event with no caller parameters; report then builds the map from the date, user
     * and device fields only.
     */
    public void report(String eventName) {
        report(eventName, null);
    }

    public void reportAppStart() {
        report("app_start");
    }

    public void reportBtnClick(String btnKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("btn_id", btnKey);
        report("sdk_btn_click", params);
    }

    public void reportBtnClick(String btnKey, String pageName) {
        Map<String, Object> params = new HashMap<>();
        params.put("btn_id", btnKey);
        params.put("page", pageName);
        report("sdk_btn_click", params);
    }

    /**
     * A caller-supplied map is modified in place, and any btn_id already in it is replaced.
     */
    public void reportBtnClick(String btnKey, Map<String, Object> params) {
        if (null == params) {
            params = new HashMap<>();
        }
        params.put("btn_id", btnKey);
        report("sdk_btn_click", params);
    }

    public void reportWebShow(String name, String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("view_name", name);
        report("sdk_webview_show", params);
    }

    public void reportPageShow(String pageName) {
        reportPageShow(pageName, null);
    }

    /**
     * With no map given a new one is created; page_name overwrites any existing entry.
     */
    public void reportPageShow(String pageName, Map<String, Object> params) {
        if (null == params) {
            params = new HashMap<>();
        }
        params.put("page_name", pageName);
        report("sdk_page_show", params);
    }

}
