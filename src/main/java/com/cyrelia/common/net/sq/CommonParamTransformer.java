/*
 * Supplies default request parameters and then normalises their types. transform first adds each
 * common device, app and config value whose key the caller has not set, so caller values win.
 * transformParams then copies the merged map into a new one, where certain keys become Integer or
 * Float. The common values are rebuilt on every call, so time and network state reflect the moment
 * the request is built.
 */
package com.cyrelia.common.net.sq;

import android.content.Context;

import com.sdk.sq.net.RequestBuilder;
import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.DeviceUtils;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqLanguageUtil;
import com.cyrelia.common.util.SqNwkUtil;
import com.cyrelia.common.util.TypeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonParamTransformer implements RequestBuilder.ParamsTransformer {

    @Override
    public Map<String, Object> transform(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        Map<String, Object> defaultHasMap = buildCommonParams();
        // The check is containsKey, so a caller entry mapped to null still blocks the default; the
        // caller's own map is mutated here, not copied.
        for (String key : defaultHasMap.keySet()) {
            if (!params.containsKey(key)) {
                params.put(key, defaultHasMap.get(key));
            }
        }
        return transformParams(params);
    }

    private Map<String, Object> buildCommonParams() {
        Context context = SQContextWrapper.getApplicationContext();
        Map<String, Object> defaultHasMap = new TreeMap<>();
        SqWanConfigBean sqWanConfigBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        SqInfoBean sqInfoBean = SqSdkCommonDataRam.getInstance().getSqInfo();
        String versionCode = AppUtils.getAppVersionCode(context, context.getPackageName()) + "";
        defaultHasMap.put("pid", sqWanConfigBean.getPartner());
        defaultHasMap.put("gid", sqWanConfigBean.getGameId());
        defaultHasMap.put("afid", DevManager.getAfId());
        defaultHasMap.put("ad_media_info", buildAdMediaInfoJson());
        defaultHasMap.put("dev", DevManager.getDev());
        defaultHasMap.put("android_id", DevManager.getAndroidId());
        defaultHasMap.put("gaid", DevManager.getGaid());
        defaultHasMap.put("refer", sqWanConfigBean.getRefer());
        defaultHasMap.put("sversion", sqInfoBean.sdkVersion);
        defaultHasMap.put("version", versionCode);
        defaultHasMap.put("os", DeviceUtils.getOS());
        defaultHasMap.put("over", DeviceUtils.getOver());
        defaultHasMap.put("brand", DeviceUtils.getBrand());
        defaultHasMap.put("mode", DeviceUtils.getMode());
        defaultHasMap.put("locale", SqLanguageUtil.getLanguageAndCountry(context));
        // getRawOffset is in milliseconds and ignores daylight saving; dividing by 1000 gives
        // seconds, e.g. UTC+8 gives 28800000 / 1000 = 28800.
        defaultHasMap.put("timezone", TimeZone.getDefault().getRawOffset() / 1000);
        defaultHasMap.put("country_code", SqLanguageUtil.getCountry(context));
        // Seconds since the epoch as a string; transformParams parses it back to an integer.
        defaultHasMap.put("time", System.currentTimeMillis() / 1000 + "");
        // Flags are sent as 1 or 0 rather than as booleans.
        defaultHasMap.put("vpn_status", SqNwkUtil.vpnActive(context) ? 1 : 0);
        defaultHasMap.put("root_status", DeviceUtils.isRooted(context) ? 1 : 0);

        return defaultHasMap;
    }

    /**
     * Wraps the Firebase id from DevManager in a JSON object and returns it as a string; a
     * JSONException is swallowed, so the result is still JSON text.
     */
    private String buildAdMediaInfoJson() {
        JSONObject adMediaInfo = new JSONObject();
        try {
            adMediaInfo.put("firebase_app_instance_id", DevManager.getFirebaseId());
        } catch (JSONException e) {
            // ignore
        }
        return adMediaInfo.toString();
    }

    private Map<String, Object> transformParams(Map<String, Object> params) {
        // Reached from transform with a non-empty map, since the defaults were just added.
        if (params == null || params.isEmpty()) {
            return params;
        }
        // time、gid、os、pid、timezone转为int，money转为float，其余原样保留
        Map<String, Object> params0 = new HashMap<>();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (key.equals("time") || key.equals("gid") || key.equals("os") || key.equals("pid") || key
                    .equals("timezone")) {
                if (value != null) {
                    // String values such as "1001" become 1001; 0 is the fallback passed to the
                    // parser, and a null value is sent as 0.
                    params0.put(key, TypeUtil.safeParseInteger(value.toString(), 0));
                } else {
                    params0.put(key, 0);
                }
            } else if (key.equals("money")) {
                if (value != null) {
                    // money becomes a Float, yet a null money is stored as Integer 0, not 0f.
                    params0.put(key, TypeUtil.safeParseFloat(value.toString(), 0f));
                } else {
                    params0.put(key, 0);
                }
            } else {
                params0.put(key, params.get(key));
            }
        }
        return params0;
    }

}
