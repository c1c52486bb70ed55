/*
 * Builds and inspects web URLs for the SDK's pages. Two page builders gather config, device,
 * locale, time and login-token values into a map and merge them into a URL through
 * constructUrlParam. That method prefers OkHttp's parser and falls back to plain string joining
 * when the URL is empty or unparseable. isCustomerServiceUrl tests a URL against two fixed
 * patterns, and getCommonParam returns a broader fresh map of device and config values for callers
 * to use.
 */
package com.cyrelia.common.other;

import android.content.Context;
import android.text.TextUtils;

import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.DeviceUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqLanguageUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

public class UrlUtil {
    /**
     * With a leading ^ and trailing .*, find acts as a prefix test; both http and https are
     * accepted, followed by the path /service.
     */
    private static final Pattern CUSTOMER_SERVICE_URL_PATTERN_1 = Pattern.compile("^https?://user\\.support-one\\.example/service.*");
    /**
     * The "wap/" segment is optional, so both the plain and wap CustomerService paths match.
     */
    private static final Pattern CUSTOMER_SERVICE_URL_PATTERN_2 = Pattern.compile("^https?://www\\.support-two\\.example/(wap/)?CustomerService.*");

    public static boolean isCustomerServiceUrl(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }

        Matcher matcher = CUSTOMER_SERVICE_URL_PATTERN_1.matcher(url);
        if (matcher.find()) {
            return true;
        }

        matcher = CUSTOMER_SERVICE_URL_PATTERN_2.matcher(url);
        return matcher.find();
    }

    public static String constructWebUrlParam(Context context, String url) {
        SqWanConfigBean sqWanConfigBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        SqInfoBean sqInfoBean = SqSdkCommonDataRam.getInstance().getSqInfo();

        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
        // Without a logged-in user the token parameter is still sent, just with an empty value.
        String token = userInfo != null ? userInfo.token : "";

        Map<String, String> param = new HashMap<>();
        param.put("pid", sqWanConfigBean.getPartner());
        param.put("gid", sqWanConfigBean.getGameId());
        param.put("refer", sqWanConfigBean.getRefer());
        param.put("dev", DevManager.getDev());
        param.put("version", AppUtils.getAppVersionName(context));
        param.put("sversion", sqInfoBean.sdkVersion);
        param.put("locale", SqLanguageUtil.getLanguageAndCountry(context));
        // Unix time in whole seconds, as a decimal string.
        param.put("time", (System.currentTimeMillis() / 1000) + "");
        param.put("token", token);

        String ret = constructUrlParam(url, param);
        // the built url carries the user token, so only the base url is logged
        SqLogUtil.e("web Url: " + url);

        return ret;
    }


    public static String constructInlinePayUrlParam(Context context, String url, String productId, String merchantId) {
        SqWanConfigBean sqWanConfigBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        SqInfoBean sqInfoBean = SqSdkCommonDataRam.getInstance().getSqInfo();

        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
        String token = userInfo != null ? userInfo.token : "";

        Map<String, String> param = new HashMap<>();
        param.put("pid", sqWanConfigBean.getPartner());
        param.put("gid", sqWanConfigBean.getGameId());
        param.put("refer", sqWanConfigBean.getRefer());
        param.put("dev", DevManager.getDev());
        param.put("version", AppUtils.getAppVersionName(context));
        param.put("sversion", sqInfoBean.sdkVersion);
        param.put("locale", SqLanguageUtil.getLanguageAndCountry(context));
        param.put("time", (System.currentTimeMillis() / 1000) + "");
        param.put("token", token);
        // On top of the general web parameters, payment pages also get product and merchant ids,
        // the package name and two device ids.
        param.put("product_id", productId);
        param.put("moid", merchantId);
        param.put("package_name", context.getPackageName());
        param.put("android_id", DevManager.getAndroidId());
        param.put("afid", DevManager.getAfId());
        String ret = constructUrlParam(url, param);
        // the built url carries the user token, so only the base url is logged
        SqLogUtil.e("InlinePay Url: " + url);

        return ret;
    }

    @Deprecated
    private static String constructUrlParamForce(String url, Map<String, String> param) {
        // Values are joined as they stand with no encoding, a null value becomes the text "null",
        // and HashMap order is arbitrary; for example "page?a=1" plus {b=2} gives "page?a=1&b=2".
        if (param == null) {
            return url;
        }
        String tmpParam = "";
        Iterator<String> iterator = param.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            tmpParam += key + "=" + param.get(key) + "&";
        }
        // Every pair adds a trailing "&", so the last one is cut before appending.
        if (tmpParam.endsWith("&")) {
            tmpParam = tmpParam.substring(0, tmpParam.length() - 1);
        }
        if (!TextUtils.isEmpty(tmpParam)) {
            url += (url.contains("?")) ? ("&" + tmpParam) : ("?" + tmpParam);
        }
        return url;
    }

    public static String constructUrlParam(String url, Map<String, String> param) {
        // Checked before the URL, so a null URL with no parameters comes back as null.
        if (param == null || param.isEmpty()) {
            return url;
        }
        if (url == null || url.isEmpty()) {
            // An empty or null URL yields only the query, for example "?pid=1&gid=2".
            return constructUrlParamForce(url == null ? "" : url, param);
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for non-http(s) or malformed URLs, which then fall back to
        // plain string joining.
        if (httpUrl == null) {
            return constructUrlParamForce(url, param);
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (String key : param.keySet()) {
            if (key != null) {
                builder.setQueryParameter(key, param.get(key));
            }
        }
        return builder.build().toString();
    }

    public static Map<String, String> getCommonParam(Context context) {
        SqWanConfigBean sqWanConfigBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        SqInfoBean sqInfoBean = SqSdkCommonDataRam.getInstance().getSqInfo();

        TimeZone timeZone = TimeZone.getDefault();

        Map<String, String> param = new HashMap<>();
        // Here "version" is the numeric version code, while the URL builders above send the
        // version name.
        String appVersionCode = "" + AppUtils.getAppVersionCode(context, context.getPackageName());
        param.put("pid", sqWanConfigBean.getPartner());
        param.put("gid", sqWanConfigBean.getGameId());
        param.put("refer", sqWanConfigBean.getRefer());
        param.put("dev", DevManager.getDev());
        param.put("android_id", DevManager.getAndroidId());
        param.put("gaid", DevManager.getGaid());
        param.put("afid", DevManager.getAfId());
        param.put("version", appVersionCode);
        param.put("sversion", sqInfoBean.sdkVersion);
        param.put("os", DeviceUtils.getOS());
        param.put("over", DeviceUtils.getOver());
        param.put("brand", DeviceUtils.getBrand());
        param.put("time", "" + (System.currentTimeMillis() / 1000));
        // Raw offset converted from milliseconds to seconds, ignoring daylight saving; UTC+8 gives
        // 28800000 / 1000 = "28800".
        param.put("timezone", "" + timeZone.getRawOffset() / 1000);
        param.put("locale", SqLanguageUtil.getLanguageAndCountry(context));
        param.put("country_code", SqLanguageUtil.getCountry(context));
        return param;
    }
}
