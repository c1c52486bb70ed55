package com.cyrelia.common.net;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlSqPlatform {

    //a. 账号功能接口
    public static String REG         = null;  //a.账号注册
    /**
     * Like the other fields here that start as null, this stays null until setUpHost builds it
     * from the host or update() finds a non-empty value under its key, here
     * is_exist_user_files_url.
     */
    public static String URL_EXIST_USER_FILES       = null;
    public static String LOGIN       = null;  //a.账号登录
    public static String BIND        = null;  //a.账号绑定
    public static String BIND_LIST   = null;  //a.绑定列表
    public static String UNBIND      = null;  //a.解绑定
    public static String OAUTH_LOGIN = null;  //游客账号授权登录
    public static String OAUTH_PGS_LOGIN = null;  //a.PGS游戏服务登录
    public static String OAUTH_PGS_BIND = null;  //a.绑定PGS
    public static String OAUTH_PGS_CHECK_BIND = null;  //a.是否绑定过PGS

    public static String GUEST_REG = null;//a.游客账号注册
    public static String RESETEPWD = null; //a.重置密码
    public static String COMPLETE_INFO = null; //a.完善游客信息
    public static String CONFIG_PHONE = null; //a.国家对应的列表 安全绑定使用
    public static String SAFETYBIND_SEND = null;   //a.发送验证码
    public static String SAFETYBIND_VERIFY = null; //a.验证验证码
    public static String SAFETYBIND_LIST = null;   //a.安全绑定绑定列表
    public static String SAFETYBIND_BIND = null;   //a.安全绑定方式绑定
    public static String SAFETYBIND_UNBIND  = null;  //a.安全绑定解绑定
    public static String SAFETYBIND_RESETPWD  = null;  //a.安全绑定重置密码
    public static String ACCOUNT_SAFETYBIND_LIST  = null;  //a.账号和安全绑定列表相关信息
    public static String M_PAY_ORDER = null;//a.下单
    public static String S_PAY_ORDER = null;//a.订单确定
    public static String URL_VERTIFY_PAY = null;//a.订单google验证
    public static String URL_VERTIFY_PAY_ONESTORE = null;//a.订单onestore验证
    public static String URL_VERTIFY_PAY_SAMSUNG = null;//a.订单samsung验证
    public static String URL_VERTIFY_PAY_AMAZON = null;//a.订单amazon验证
    public static String URL_VERTIFY_PAY_HUAWEI = null;//a.订单huawei验证
    public static String URL_VERTIFY_PAY_XIAOMI = null;//a.订单xiaomi验证
    public static String URL_SDK_FINDORDER = null;//查询订单
    public static String URL_CONFIG_AGE = null; //年龄配置
    public static String URL_USERFILES_AGE_BIND = null; //绑定年龄
    public static String URL_USERFILES_RECHARGE = null;//充值记录
    public static String URL_ACTIVITY_SHARING = null; // 活动分享
    public static String URL_PAYWAY_LIST = null; // 支付方式列表
    public static String URL_GPP_ORDER = null;//点券订单
    public static String URL_DYNAMIC_API = null; //请求动态API
    public static String URL_PAY_PRODUCT = null; //支付产品列表
    public static String URL_BIND_FIREBASE_TOKEN = null; // 绑定firebaseToken
    public static String URL_AGE_APPROPRIATE = null; // 取不同类型的年龄判定
    public static String URL_POPUP_ACTIVE = null; // 弹窗激活
    public static String URL_POPUP_LOGIN = null; // 弹窗登录
    public static String URL_POPUP_ENTER = null; // 弹窗进入游戏
    public static String URL_POPUP_ORDER = null; // 弹窗下单
    public static String URL_POPUP_RECHARGE = null; // 弹窗充值
    public static String URL_PRIVACY_CONFIRM = null; // PrivacyProtocol确认
    public static String URL_PUSH_CONFIRM = null; // PushProtocol确认
    public static String URL_FLOAT_WINDOW_CONFIG = null; // 获取后台配置是否显示悬浮球
    public static String URL_RED_DOT_GET = null; // 红点接口
    public static String URL_RED_DOT_CALLBACK = null; // 红点消息回调接口


    //b. 网页地址
    public static String SEA_TERMSOFSERVICE = "https://sdk.sdkvendor.example/userAgreement/index?id=0";//条款条件
    /**
     * No method in this class reassigns the SEA_ addresses, so they keep these initial values.
     */
    public static String SEA_PRIVACYPOLICY = "https://sdk.sdkvendor.example/userAgreement/index?id=1";//隐私政策
    public static String SEA_CONTACTUS = "https://sdk.sdkvendor.example/userAgreement/index?id=2";//联系我们
    public static String SEA_COLLECTION = "https://sdk.sdkvendor.example/userAgreement/item?lang=ko-KR&id=3";//收集


    /**
     * Default until updateUrlHost picks one of two fixed addresses by host, or update() finds a
     * non-empty role_list_url.
     */
    public static String CUSTOMER_SERVICE_V3 = "https://www.sdkvendor.example/CustomerService/roleList";    //e. 提交游戏角色
    /**
     * updateUrlHost leaves this alone, so only a non-empty official_website_url in the online
     * config replaces this default.
     */
    public static String CUSTOMER_SERVICE_BAN = "https://www.sdkvendor.example"; //e.查看封禁列表的url

    public static String URL_PLATFORM_REPORT = null;  //f.平台事件上报地址
    /**
     * Set only by updateUrlHost; update() has no key for it, so the online config cannot change
     * it. The same holds for URL_S_INIT_NEW.
     */
    public static String URL_M_INIT = null;//Initialize the API
    public static String URL_S_INIT_NEW = null;//Active1.0

    /**
     * Only a non-empty cancel_website_url in the online config replaces this default, because
     * updateUrlHost does not set it.
     */
    public static String URL_ACCOUNT_DELETE = "https://sdk.sdkvendor.example/accdel/acc"; // accountDestroy


    /**
     * Flat key-to-URL store filled by updateApi and read by getOnlineUrl; entries are added or
     * replaced but never removed, so it keeps keys from every earlier config.
     */
    private static HashMap<String, String> ONLINE_URL_MAP = new HashMap<String, String>();

    /**
     * Copies the known groups of the JSON config into ONLINE_URL_MAP, then calls update() so the
     * public fields pick up the new values; groups missing from the JSON are skipped because
     * optJSONObject returns null and updateApi ignores null.
     */
    public static void updateUrlWhenActive(String urlConfigString) {
        try {
            JSONObject root = new JSONObject(urlConfigString);
            JSONObject accountObject = root.optJSONObject("account");
            JSONObject paymentObject = root.optJSONObject("payment");
            JSONObject websiteObject = root.optJSONObject("website");
            JSONObject customerObject = root.optJSONObject("customer");
            JSONObject platformObject = root.optJSONObject("platform");
            JSONObject verifyObject = root.optJSONObject("verify");
            JSONObject reportObject = root.optJSONObject("report");
            // The report group nests two more objects, platform and statistics, whose pairs are
            // copied into the same flat map as every other group.
            if (reportObject != null) {
                JSONObject report = reportObject.optJSONObject("platform");
                updateApi(report);
                JSONObject statistics = reportObject.optJSONObject("statistics");
                updateApi(statistics);
            }
            JSONObject cpObject = root.optJSONObject("cp");
            JSONObject pushObject = root.optJSONObject("push");
            JSONObject popupsObject = root.optJSONObject("popups");
            // Keys are copied one group after another into a single map, so a key found in two
            // groups ends with the value from the later copy. For example, if account and payment
            // both hold login_url, the payment value wins.
            updateApi(accountObject);
            updateApi(paymentObject);
            updateApi(websiteObject);
            updateApi(customerObject);
            updateApi(platformObject);
            updateApi(verifyObject);
            updateApi(cpObject);
            updateApi(pushObject);
            updateApi(popupsObject);
            JSONObject floatWindowObject = root.optJSONObject("float_window");
            updateApi(floatWindowObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the fields are then re-resolved from whatever the
        // map already held from earlier calls.
        update();
    }

    /**
     * Returns the live map itself, not a copy, so a caller that changes it also changes what later
     * update() calls resolve.
     */
    public static Map<String, String> getAllApis() {
        return ONLINE_URL_MAP;
    }

    /**
     * Puts every key of one JSON group into ONLINE_URL_MAP, replacing any earlier value for the
     * same key.
     */
    private static void updateApi(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // optString turns each value into text, so a non-string value such as a number is
            // stored as its string form.
            ONLINE_URL_MAP.put(key, jsonObject.optString(key));
        }
    }

    /**
     * Re-resolves each endpoint field from ONLINE_URL_MAP, keeping the field's current value as
     * the fallback. A field with no non-empty entry therefore keeps what setUpHost or its
     * initializer gave it.
     */
    private static void update() {
        // Example: if the map holds register_url with a non-empty value, REG becomes that value;
        // if the key is absent or maps to "", REG keeps its current value, which is null when
        // setUpHost never ran.
        REG = getOnlineUrl("register_url", REG);
        URL_EXIST_USER_FILES = getOnlineUrl("is_exist_user_files_url", URL_EXIST_USER_FILES);
        LOGIN = getOnlineUrl("login_url", LOGIN);
        BIND = getOnlineUrl("bind_url", BIND);
        BIND_LIST = getOnlineUrl("bind_list_url", BIND_LIST);
        UNBIND = getOnlineUrl("unbind_url", UNBIND);
        OAUTH_LOGIN = getOnlineUrl("oauth_login_url", OAUTH_LOGIN);
        OAUTH_PGS_LOGIN = getOnlineUrl("pgs_login_url", OAUTH_PGS_LOGIN);
        OAUTH_PGS_BIND = getOnlineUrl("pgs_bind_url", OAUTH_PGS_BIND);
        OAUTH_PGS_CHECK_BIND = getOnlineUrl("pgs_check_bind_url", OAUTH_PGS_CHECK_BIND);
        GUEST_REG = getOnlineUrl("guest_register_url", GUEST_REG);
        RESETEPWD = getOnlineUrl("pwd_reset_url", RESETEPWD);
        COMPLETE_INFO = getOnlineUrl("guest_complete_info_url", COMPLETE_INFO);
        CONFIG_PHONE = getOnlineUrl("phone_area_url", CONFIG_PHONE);
        SAFETYBIND_SEND = getOnlineUrl("send_code_url", SAFETYBIND_SEND);
        SAFETYBIND_VERIFY = getOnlineUrl("verify_code_url", SAFETYBIND_VERIFY);
        SAFETYBIND_LIST = getOnlineUrl("safety_bind_list_url", SAFETYBIND_LIST);
        SAFETYBIND_BIND = getOnlineUrl("safety_bind_url", SAFETYBIND_BIND);
        SAFETYBIND_UNBIND = getOnlineUrl("safety_unbind_url", SAFETYBIND_UNBIND);
        ACCOUNT_SAFETYBIND_LIST = getOnlineUrl("account_safety_bind_url", ACCOUNT_SAFETYBIND_LIST);
        SAFETYBIND_RESETPWD = getOnlineUrl("forget_password_url", SAFETYBIND_RESETPWD);
        M_PAY_ORDER = getOnlineUrl("morder_url", M_PAY_ORDER);
        S_PAY_ORDER = getOnlineUrl("sorder_url", S_PAY_ORDER);
        URL_VERTIFY_PAY = getOnlineUrl("google_verify_url", URL_VERTIFY_PAY);
        URL_VERTIFY_PAY_ONESTORE = getOnlineUrl("onestore_verify_url", URL_VERTIFY_PAY_ONESTORE);
        URL_VERTIFY_PAY_SAMSUNG = getOnlineUrl("samsung_verify_url", URL_VERTIFY_PAY_SAMSUNG);
        URL_VERTIFY_PAY_AMAZON = getOnlineUrl("amazon_verify_url", URL_VERTIFY_PAY_AMAZON);
        URL_VERTIFY_PAY_HUAWEI = getOnlineUrl("huawei_verify_url", URL_VERTIFY_PAY_HUAWEI);
        URL_VERTIFY_PAY_XIAOMI = getOnlineUrl("xiaomi_verify_url", URL_VERTIFY_PAY_XIAOMI);
        URL_SDK_FINDORDER = getOnlineUrl("order_search_url", URL_SDK_FINDORDER);
        URL_CONFIG_AGE = getOnlineUrl("config_age_url", URL_CONFIG_AGE);
        URL_USERFILES_AGE_BIND = getOnlineUrl("userfiles_age_bind_url", URL_USERFILES_AGE_BIND);
        URL_USERFILES_RECHARGE = getOnlineUrl("userfiles_recharge_url", URL_USERFILES_RECHARGE);
        URL_PAYWAY_LIST = getOnlineUrl("sdk_pay_way_url", URL_PAYWAY_LIST);
        URL_GPP_ORDER = getOnlineUrl("google_point_order_url", URL_GPP_ORDER);
        // These three fields start with fixed initial addresses instead of null, so an absent key
        // leaves those addresses in place rather than null.
        CUSTOMER_SERVICE_V3 = getOnlineUrl("role_list_url", CUSTOMER_SERVICE_V3);
        CUSTOMER_SERVICE_BAN = getOnlineUrl("official_website_url", CUSTOMER_SERVICE_BAN);
        URL_ACCOUNT_DELETE = getOnlineUrl("cancel_website_url", URL_ACCOUNT_DELETE);
        URL_ACTIVITY_SHARING = getOnlineUrl("activity_sharing_url", URL_ACTIVITY_SHARING);
        URL_PLATFORM_REPORT = getOnlineUrl("event_report_url", URL_PLATFORM_REPORT);
        URL_DYNAMIC_API = getOnlineUrl("sdk_api_convert_url", URL_DYNAMIC_API);
        URL_PAY_PRODUCT = getOnlineUrl("pay_app_products_url", URL_PAY_PRODUCT);
        URL_BIND_FIREBASE_TOKEN = getOnlineUrl("firebase_token_bind_url", URL_BIND_FIREBASE_TOKEN);
        URL_AGE_APPROPRIATE = getOnlineUrl("age_appropriate_url", URL_AGE_APPROPRIATE);
        URL_POPUP_ACTIVE = getOnlineUrl("active_popups_url", URL_POPUP_ACTIVE);
        URL_POPUP_LOGIN = getOnlineUrl("login_popups_url", URL_POPUP_LOGIN);
        URL_POPUP_ENTER = getOnlineUrl("enter_popups_url", URL_POPUP_ENTER);
        URL_POPUP_ORDER = getOnlineUrl("order_popups_url", URL_POPUP_ORDER);
        URL_POPUP_RECHARGE = getOnlineUrl("recharge_popups_url", URL_POPUP_RECHARGE);
        URL_PRIVACY_CONFIRM = getOnlineUrl("privacy_protocol_report_url", URL_PRIVACY_CONFIRM);
        URL_PUSH_CONFIRM = getOnlineUrl("push_protocol_report_url", URL_PUSH_CONFIRM);
        URL_FLOAT_WINDOW_CONFIG = getOnlineUrl("get_cfg_url", URL_FLOAT_WINDOW_CONFIG);
        URL_RED_DOT_GET = getOnlineUrl("get_red_dot_url", URL_RED_DOT_GET);
        URL_RED_DOT_CALLBACK = getOnlineUrl("callback_red_dot_url", URL_RED_DOT_CALLBACK);
    }

    /**
     * Returns the map value for key only when it is neither null nor empty, using
     * TextUtils.isEmpty; otherwise it returns defaultUrl unchanged, which may itself be null.
     */
    protected static String getOnlineUrl(String key, String defaultUrl) {
        String onlineUrl = ONLINE_URL_MAP.get(key);
        return TextUtils.isEmpty(onlineUrl) ? defaultUrl : onlineUrl;
    }

    /**
     * Builds the default endpoints from the host in the multi-config bean; when the bean or its
     * host is null, it only logs an error and every field keeps its previous value.
     */
    public static void setUpHost() {

        MultiConfigBean sdkMultiConfigBean = SqSdkCommonDataRam.getInstance().getMultiConfig();
        // A null bean here leaves all the null-initialized endpoint fields null, so requests built
        // from them have no address until a later config supplies one.
        if (sdkMultiConfigBean == null) {
            SqLogUtil.e("请检查是否在assets/multiconfig文件是否存在！");
        } else {
            String host = sdkMultiConfigBean.host;
            // Only a null host is rejected; any other string, including one with a different
            // spelling, goes straight into the base address.
            if (host!=null) {
                updateUrlHost(host);
            } else {
                SqLogUtil.e("请检查是否在assets/multiconfig文件中正确配置域名！");
            }
        }

    }

    /**
     * 根据对应渠道变换域名地址
     *
     * @param host 主域名
     */
    private static void updateUrlHost(String host) {
        SqLogUtil.i("【Http】主域名:" + host);
        String mBaseUrl = "https://sdk-api." + host;
        URL_M_INIT = mBaseUrl + "/sdk/v1/active/m";

        // URL_M_INIT and all the later fields use the same base; the separate variable only gives
        // it a second name.
        String baseUrl = mBaseUrl;

        URL_S_INIT_NEW = baseUrl + "/sdk/v1/active/s";
        REG = baseUrl + "/sdk/v1/user/register";
        URL_EXIST_USER_FILES = baseUrl + "/sdk/v1/user/is_exist_user_files";
        LOGIN = baseUrl + "/sdk/v1/user/login";
        BIND = baseUrl + "/sdk/v1/user/bind";
        BIND_LIST = baseUrl + "/sdk/v1/user/bind/list";
        UNBIND = baseUrl + "/sdk/v1/user/bind/delete";
        OAUTH_LOGIN = baseUrl + "/sdk/v1/user/guest/oauth/login";
        OAUTH_PGS_LOGIN = baseUrl + "/sdk/v1/user/pgs/login";
        OAUTH_PGS_BIND = baseUrl + "/sdk/v1/user/pgs/bind";
        OAUTH_PGS_CHECK_BIND = baseUrl + "/sdk/v1/user/pgs/check_bind";
        GUEST_REG = baseUrl + "/sdk/v1/user/guest/register";
        RESETEPWD = baseUrl + "/sdk/v1/user/password/reset";
        COMPLETE_INFO = baseUrl + "/sdk/v1/user/guest/complete_info";
        CONFIG_PHONE = baseUrl + "/sdk/v1/platform/config/phone";
        SAFETYBIND_SEND = baseUrl + "/sdk/v1/user/safetyBind/send";
        SAFETYBIND_VERIFY = baseUrl + "/sdk/v1/user/safetyBind/verify";
        SAFETYBIND_LIST = baseUrl + "/sdk/v1/user/safetyBind/list";
        SAFETYBIND_BIND = baseUrl + "/sdk/v1/user/safetyBind/bind";
        SAFETYBIND_UNBIND = baseUrl + "/sdk/v1/user/safetyBind/delete";
        SAFETYBIND_RESETPWD = baseUrl + "/sdk/v1/user/safetyBind/password/reset";
        ACCOUNT_SAFETYBIND_LIST = baseUrl + "/sdk/v1/user/account/safetyBind/list";
        URL_ACTIVITY_SHARING = baseUrl + "/sdk/v1/activity/sharing";
        M_PAY_ORDER = baseUrl + "/sdk/v1/order/create";
        S_PAY_ORDER = baseUrl + "/sdk/v1/order/confirm";
        URL_VERTIFY_PAY = baseUrl + "/sdk/v1/order/verify/googlepay";
        URL_VERTIFY_PAY_ONESTORE = baseUrl + "/sdk/v1/order/verify/onestore";
        URL_VERTIFY_PAY_SAMSUNG = baseUrl + "/sdk/v1/order/verify/samsung";
        URL_VERTIFY_PAY_AMAZON = baseUrl + "/sdk/v1/order/verify/amazon";
        URL_VERTIFY_PAY_HUAWEI = baseUrl + "/sdk/v1/order/verify/huawei";
        URL_VERTIFY_PAY_XIAOMI = baseUrl + "/sdk/v1/order/verify/xiaomi";
        URL_SDK_FINDORDER = baseUrl + "/sdk/v1/order/search";
        URL_CONFIG_AGE = baseUrl + "/sdk/v1/platform/config/age";
        URL_USERFILES_AGE_BIND = baseUrl + "/sdk/v1/userfiles/age/bind";
        URL_USERFILES_RECHARGE = baseUrl + "/sdk/v1/userfiles/recharge";
        URL_PAYWAY_LIST = baseUrl + "/sdk/v1/order/payway/list";
        URL_GPP_ORDER = baseUrl + "/sdk/v1/order/google_points_order_create";
        URL_PLATFORM_REPORT = baseUrl + "/sdk/v1/report/event";

        // Exact, case-sensitive string match: only this host keeps the first role-list address,
        // and any other host, even one differing only in case, gets the second.
        if (host.equals("sdkvendor.example")) {
            CUSTOMER_SERVICE_V3 = "https://www.sdkvendor.example/CustomerService/roleList";    //e. 提交游戏角色
        } else {
            CUSTOMER_SERVICE_V3 = "https://user.partnersite.example/service/roleList";    //e. 提交游戏角色
        }
        // The fields from here on are also overwritten by update() when the online config holds a
        // non-empty value for their keys, so their host-built values are only defaults.
        URL_DYNAMIC_API = baseUrl + "/sdk/v1/cp/api_forward";
        URL_PAY_PRODUCT = baseUrl + "/sdk/v1/order/pay_app_product/list";
        URL_BIND_FIREBASE_TOKEN = baseUrl + "/sdk/v1/push/firebase/bind";
        URL_AGE_APPROPRIATE = baseUrl + "/sdk/v1/platform/config/age_appropriate";
        URL_POPUP_ACTIVE = baseUrl + "/sdk/v1/popups/active";
        URL_POPUP_LOGIN = baseUrl + "/sdk/v1/popups/login";
        URL_POPUP_ENTER = baseUrl + "/sdk/v1/popups/enter";
        URL_POPUP_ORDER = baseUrl + "/sdk/v1/popups/order";
        URL_POPUP_RECHARGE = baseUrl + "/sdk/v1/popups/recharge";
        URL_PRIVACY_CONFIRM = baseUrl + "/sdk/v1/userfiles/agreement/confirm_privacy";
        URL_PUSH_CONFIRM = baseUrl + "/sdk/v1/userfiles/agreement/confirm_push";
        URL_FLOAT_WINDOW_CONFIG = baseUrl + "/sdk/v1/platform/config/float_window";
        URL_RED_DOT_GET = baseUrl + "/sdk/v1/common_red_dot/get";
        URL_RED_DOT_CALLBACK = baseUrl + "/sdk/v1/common_red_dot/callback";
    }
}
