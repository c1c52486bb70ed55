/*
 * Holds string key names as interface constants, which are implicitly public static final, so
 * callers write a named constant instead of a literal. Most values are lower snake case and echo
 * the constant's name, with productId as the camelCase exception. Many values, such as login_type,
 * token, user_id, gid, uuid, pay_way and pway, are also declared in SqConstants, so either
 * constant yields the same key.
 */
package com.cyrelia.common.constants;

/**
 * 不属于logical namespace的参数统一存入该文件专门存储，使用常量而不是字符串来代表文本
 */
public interface SpConstants {

    String CODE_OF_LOGIN = "code_of_login";

    String PS = "ps";

    String PSAPI = "psapi";

    String PUSH_URL = "push_url";


    String GAME_PRODUCT = "game_product";

    String AUTH = "auth";
    String USERNAME = "username";
    String DPNAME = "dpname";
    String SDATA = "sdata";

    /**
     * 存储第三方登陆信息
     */
    String SQ_PREFS = "sq_prefs_sea";
    String CODE = "code";

    /**
     * Same strings as SqConstants.LOGIN_TYPE and TOKEN, so data written under one constant is
     * found under the other.
     */
    String LOGIN_TYPE = "login_type";
    String TOKEN = "token";

    String USER_ID = "user_id";

    /**
     * Holds pway, matching SqConstants.PAYWAY, while PAY_WAY further down holds pay_way; both keys
     * exist side by side and are not interchangeable.
     */
    String PWAY = "pway";

    String GID = "gid";
    String ENTER_URL = "enter_url";
    String SUBMIT_URL = "submit_url";

    String CUSTOM_BIND = "custom_bind";
    String AD_MEDIA_SOURCE = "ad_media_source";
    String LAST_APPS_INFO_UPLOAD_TIME = "last_apps_info_upload_time";
    String UUID = "uuid";
    String PUSH_IS_DELAY = "push_is_delay";
    String URL = "url";
    String GAID = "gaid";
    String PUSH_DELAY = "push_delay";
    String MOID = "moid";
    String APP_KEY = "app_key";
    String PERSONAL_SP_PREFS = "personal_sp_prefs";
    String LOGIN_PERSONAL_DURL = "login_personaldurl";
    String LOGIN_PERSONAL_CODE = "login_personalcode";
    String LOGIN_PERSONAL_URL = "login_personalurl";

    String PAY_PERSONAL_CODE = "pay_personalcode";
    String PAY_PERSONAL_URL = "pay_personalurl";
    String PERSONAL_ISBAND = "personal_band";

    /**
     * The camelCase value productId differs from SqConstants.PRODUCT_ID, which holds product_id,
     * so the two keys never match each other.
     */
    String PRODUCT_ID = "productId";


    String USERALISA = "useralias";
    String TOGGLE = "toggle";
    String DEV_ID = "dev_id";
    String HASH_PASSWORD = "hash_password";
    String GP_DISABLE = "gp_disable";
    String IMEI = "imei";
    String GUEST_LIMIT = "guest_limit";
    String MAC = "mac";
    String PASSWORD = "password";
    String P_CURRENT_NAME = "p_current_name";
    String P_CURRENT_PASSWORD = "p_current_password";
    String PAY_WAY = "pay_way";
    String DSID = "dsid";
    String DSNAME = "dsname";
    String DRLEVEL = "drlevel";
    String DRNAME = "drname";
    String DVIPLEVEL = "dviplevel";
    String DRID = "drid";
    String DRCTIME = "drctime";
    String DRLEVELMTIME = "drlevelmtime";
    String DRBALANCE = "drbalance";
    String DIS_NAME = "disname";
    String PID = "pid";
    String PAID = "paid";
    String MONEY = "money";
    String CURRENY = "curreny";
    String PAY = "pay";
    String PAY_ORDER_URL = "pay_order_url";
    String PAY_URL_NEW = "pay_url_new";
    String PAY_URL_QUERY = "pay_url_query";
    String PON = "pon";
    String REFER = "refer";
    String PAY_CUT = "pay_cut";
    String VERTIFY_TOKEN_URL = "vertify_token_url";
}
