/*
 * Posts share and ad events to the activity sharing URL, along with role and area ids read from
 * shared preferences. The public share method takes the activity id from config or from the static
 * default. The ad method uses a fixed id. Both go through one private sender.
 */
package com.privoza.official;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SpUtils;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;

import org.json.JSONObject;

/**
 * 分享相关 HTTP 请求
 */
public class SqPlatformHttpUtil {

    /**
     * 上报分享事件, 活动 ID 默认 2, 可由配置覆盖
     *
     * @param shareWay 分享方式
     * @param callback 请求回调
     */
    public static void reportShareEvent2SQ(String shareWay, SqHttpCallback<JSONObject> callback) {
        // A non-empty config value overwrites the static actId. That value then stays for later
        // calls, even if the config no longer has one.
        MultiConfigBean multiConfig = SqSdkCommonDataRam.getInstance()
                .getMultiConfig();
        if (multiConfig != null && !TextUtils.isEmpty(multiConfig.actId)) {
            actId = multiConfig.actId;
        }
        reportShareEvent2SQ(shareWay, actId, callback);
    }

    /**
     * 上报广告事件 活动 ID 5
     *
     * @param adWay    广告id
     * @param callback 请求回调
     */
    public static void reportAdEvent2SQ(String adWay, SqHttpCallback<JSONObject> callback) {
        // Ad events use the same endpoint and parameters as share events. They differ only in this
        // id and in sending the ad id as share_way.
        final String AD_ACT_ID = "5";
        reportShareEvent2SQ(adWay, AD_ACT_ID, callback);
    }

    private static void reportShareEvent2SQ(String shareWay, String actId,
                                            SqHttpCallback<JSONObject> callback) {
        // Role and area ids are read from the same prefs file on every request, so the latest
        // stored values are sent.
        String roleId = SpUtils.getInstance()
                .getString("sq_prefs_sea", "drid");
        String areaId = SpUtils.getInstance()
                .getString("sq_prefs_sea", "dsid");
        SqRequest.of(UrlSqPlatform.URL_ACTIVITY_SHARING)
                .addParam("role_id", roleId)
                .addParam("game_area", areaId)
                .addParam("share_way", shareWay)
                .addParam("act_id", actId)
                .post(callback);
    }

    /**
     * Default activity id for share events. It is public and mutable, and reportShareEvent2SQ
     * replaces it when config supplies one.
     */
    public static String actId = "2";
}
