/*
 * Lists the key strings for URLs that come from the platform and may be updated, grouped into
 * config, login and other endpoints. UrlProvider passes such a key to UrlSqPlatform.getOnlineUrl,
 * so the string value, not the constant name, decides which entry is read. Renaming a constant
 * leaves lookups unchanged, while editing a value points it at a different entry.
 */
package com.cyrelia.common.net;

/**
 * 从平台获取的需动态更新的链接列表
 */

public class UrlKeySqPlatform {
    // CONFIG_URL部分
    public static final String URL_KEY_CONFIG_PHONE = "phone_area_url";
    public static final String URL_KEY_CONFIG_AGE = "config_age_url";

    // LOGIN_URL
    public static final String URL_KEY_GUEST_REG = "guest_register_url";
    public static final String URL_KEY_REG = "register_url";
    public static final String URL_KEY_LOGIN = "login_url";
    public static final String URL_KEY_COMPLETE_INFO = "guest_complete_info_url";
    public static final String URL_KEY_RESET_PWD = "pwd_reset_url";
    public static final String URL_KEY_FORGET_PWD = "forget_password_url";

    // OTHER_URL
    public static final String URL_KEY_PAY_PRODUCT = "pay_app_products_url";
    /**
     * The value names the Google verify entry, which the constant name itself does not mention.
     */
    public static final String URL_KEY_VERTIFY_PAY = "google_verify_url";
    public static final String URL_KEY_VERTIFY_PAY_HUAWEI = "huawei_verify_url";
    public static final String URL_KEY_VERTIFY_PAY_ONESTORE = "onestore_verify_url";
    public static final String URL_KEY_VERTIFY_PAY_SAMSUNG = "samsung_verify_url";
    public static final String URL_KEY_VERTIFY_PAY_AMAZON = "amazon_verify_url";
    public static final String URL_KEY_VERTIFY_PAY_XIAOMI = "xiaomi_verify_url";
    public static final String URL_KEY_BIND_LIST = "bind_list_url"; // 绑定列表接口
    public static final String URL_KEY_BIND = "bind_url";
    public static final String URL_KEY_UNBIND = "unbind_url";
    public static final String URL_KEY_BIND_FIREBASE_TOKEN = "firebase_token_bind_url";
    public static final String URL_KEY_OAUTH_LOGIN = "oauth_login_url";
    public static final String URL_KEY_PLATFORM_REPORT = "event_report_url"; //事件上报
    public static final String URL_KEY_USERFILES_AGE_BIND = "userfiles_age_bind_url"; //绑定年龄上报
    public static final String URL_KEY_USERFILES_RECHARGE = "userfiles_recharge_url"; //充值上报
    public static final String URL_KEY_AGE_APPROPRIATE = "age_appropriate_url"; //年龄适当接口
    public static final String URL_KEY_RED_DOT_GET = "get_red_dot_url"; // 获取红点
    public static final String URL_KEY_RED_DOT_CALLBACK = "callback_red_dot_url"; // 红点回调
    /**
     * Looked up under get_cfg_url, a name unrelated to the constant, so search by value when
     * tracing this entry.
     */
    public static final String URL_KEY_FLOAT_WINDOW_CONFIG = "get_cfg_url"; // 获取悬浮窗service
    /**
     * Reads the role_list_url entry; the V3 in the constant name does not appear in the key.
     */
    public static final String URL_KEY_CUSTOMER_SERVICE_V3 = "role_list_url"; // 统一的客服接口

    /**
     * The morder and sorder keys differ only in their first letter, so a typo here selects the
     * other entry without any error.
     */
    public static final String URL_KEY_ORDER = "morder_url";
    public static final String URL_KEY_SORDER = "sorder_url";
    public static final String URL_KEY_ORDER_SEARCH = "order_search_url";
    public static final String URL_KEY_PAYWAY_LIST = "sdk_pay_way_url";
    public static final String URL_KEY_SAFETY_BIND_SEND = "send_code_url"; // 发送验证码
    public static final String URL_KEY_SAFETY_BIND_VERIFY = "verify_code_url"; //  验证验证码
    /**
     * These four safety keys are separate entries from the bind_url, unbind_url and bind_list_url
     * keys above, so switching flows means switching constants.
     */
    public static final String URL_KEY_SAFETY_UNBIND = "safety_unbind_url";// 新解绑接口
    public static final String URL_KEY_SAFETY_BIND = "safety_bind_url";   // 新绑定接口
    public static final String URL_KEY_SAFETY_BIND_LIST = "safety_bind_list_url"; //  绑定的新接口
    public static final String URL_KEY_EXIST_USER_FILES = "is_exist_user_files_url"; //检测用户账号
    public static final String URL_KEY_DYNAMIC_API = "sdk_api_convert_url";//动态域名接口
    public static final String URL_KEY_ACTIVITY_SHARING = "activity_sharing_url";//活动分享接口
    public static final String URL_KEY_GPP_ORDER = "google_point_order_url";//Google积分支付订单接口
    /**
     * The account deletion URL is stored under cancel_website_url.
     */
    public static final String URL_KEY_ACCOUNT_DELETE = "cancel_website_url";//账号注销
    public static final String URL_KEY_POPUP_LOGIN = "login_popups_url";//登录弹窗
    public static final String URL_KEY_POPUP_ACTIVE = "active_popups_url";//激活弹窗
    public static final String URL_KEY_POPUP_RECHARGE = "recharge_popups_url";//充值弹窗
    public static final String URL_KEY_POPUP_ORDER = "order_popups_url";//下单弹窗
    public static final String URL_KEY_POPUP_ENTER = "enter_popups_url";//进入游戏弹窗
    /**
     * Despite its name, this constant reads the official_website_url entry.
     */
    public static final String URL_KEY_CUSTOMER_SERVICE_BAN = "official_website_url";
    public static final String URL_KEY_PRIVACY_CONFIRM = "privacy_protocol_report_url";//隐私协议
    public static final String URL_KEY_PUSH_CONFIRM = "push_protocol_report_url";//推送协议
    public static final String URL_KEY_ACCOUNT_SAFETY_BIND = "account_safety_bind_url";//账号安全标志
    /**
     * The value is the plain agreement_url, with no region marker even though the constant name is
     * region-specific.
     */
    public static final String URL_KEY_SEA_TERMSOFSERVICE = "agreement_url";//东南亚服务条款URL
    /**
     * Unlike every other key here, this value has no _url suffix, so callers must use the constant
     * rather than build the key from a pattern.
     */
    public static final String URL_KEY_SEA_COLLECTION = "info_collection_statement";//东南亚信息收集使用声明URL
    public static final String URL_KEY_SEA_CONTACTUS = "contact_url";//东南亚联系我们URL
    public static final String URL_KEY_SEA_PRIVACY = "privacy_url";//东南亚隐私政策URL
    /**
     * The three pgs keys share one prefix; login, bind and check_bind map to separate entries.
     */
    public static final String URL_KEY_OAUTH_PGS_LOGIN = "pgs_login_url";//pgs登录
    public static final String URL_KEY_OAUTH_PGS_BIND = "pgs_bind_url";//pgs绑定
    public static final String URL_KEY_OAUTH_PGS_CHECK_BIND = "pgs_check_bind_url";//pgs玩家检查绑定
}
