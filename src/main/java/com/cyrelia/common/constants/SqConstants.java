/*
 * Defines request and storage field names, login and pay-way labels, event names and a few int
 * codes and durations as interface constants, which are implicitly public static final. The role,
 * device and payment fields use short lower-case values such as drid, gaid or pay_channel, while
 * the event names in the middle use PascalCase values. Several names share one value, for example
 * APP_ID and APPID, or OAUTH_GP and GOOGLE, so either constant yields the same string.
 */
package com.cyrelia.common.constants;

public interface SqConstants {

    String SKIP_RESPONSE_CHECK = "skip_response_check";

    /**
     * Login type labels; GOOGLE holds the same value as OAUTH_GP further down, but FACEBOOK holds
     * facebook while OAUTH_FB holds fb.
     */
    String GOOGLE = "google";
    String FACEBOOK = "facebook";
    String GUEST = "guest";
    String SIGN = "sign";
    String DEV = "dev";
    String MODE = "mode";
    String STANDARD = "standard";
    String DMONEY = "dmoney";
    String AGE = "age";
    String WPI = "wpi";
    String HPI = "hpi";
    String DOID = "doid";
    String DPGN = "dpgn";
    String NON_AUTO = "non_auto";
    String AUTO = "auto";
    String OVER = "over";
    /**
     * The ints 10001 and 10002 (RC_GP_PAY below) are distinct, so the two codes never collide when
     * compared.
     */
    int RC_GP_SIGN_IN = 10001;
    String AFID  = "afid";
    String EVENT = "event";
    String EVENT_VALUE = "event_value";
    String BIRTH = "birth";
    int RC_GP_PAY = 10002;
    String SCODE = "scode";

    /**
     * Five consecutive codes from 0 to 4, each with its own value, so one int identifies both the
     * INIT_ or PAYING_ prefix and the outcome; INIT_ has three outcomes and PAYING_ has two.
     */
    int INIT_COMPLETE_ORDER_SUCC = 0;
    int INIT_COMPLETE_ORDER_FAIL = 1;
    int INIT_COMPLETE_ORDER_NEEDLESS = 2;
    int PAYING_COMPLETE_ORDER_SUCC = 3;
    int PAYING_COMPLETE_ORDER_NEEDLESS = 4;
    /**
     * Durations are in milliseconds, as ONE_MINUTE = 60 * 1000 = 60000 shows; on that scale
     * TWO_SECONDES is 2000 ms and THREE_SECONDES holds 3500, which is 3.5 seconds.
     */
    int TWO_SECONDES = 2000;
    int THREE_SECONDES = 3500;
    int ONE_MINUTE = 60 * 1000;

    /**
     * Event names use PascalCase values, unlike the snake_case keys elsewhere in this interface.
     */
    String INITIAL_CHECKOUT = "InitialCheckout";
    String PURCHASED = "Purchased";
    String COMPLETED_REGISTRATION = "CompletedRegistration";
    String PURCHASE_CANCELLED = "PurchaseCancelled";
    String LEVEL_ACHIEVED = "LevelAchieved";
    String COMPLETED_TUTORIAL = "CompletedTutorial";
    String APP_LAUNCH = "AppLaunch";

    String OS = "os";
    String PHONE = "phone";
    String BRAND = "brand";
    String IDFA = "idfa";
    String IDFV = "idfv";
    String OUDID = "oudid";

    String BTN_ID = "btn_id";
    String BTN_EXT = "btn_ext";
    String IMEI = "imei";
    String GAID = "gaid";
    String MAC = "mac";
    String ANDROID_ID = "android_id";
    String TIMESTAMP = "timestamp";
    String TIME = "time";
    String TOKEN = "token";
    // cur_login_type
    String CUR_LOGIN_TYPE = "cur_login_type";
    /**
     * Distinct from CUR_LOGIN_TYPE above, since the two constants hold different strings and
     * therefore address different fields.
     */
    String LOGIN_TYPE = "login_type";
    String VERSION = "version";

    String APPS = "apps";
    String PACKAGE_NAME = "package_name";
    String DENSIT = "densit";
    String DSIZE = "dsize";
    String REFER = "refer";
    /**
     * Locale相关
     */
    String LOCALE = "locale";
    /**
     * Capitalised variant of LOCALE; the two strings differ only in case, so a case-sensitive
     * lookup treats them as different keys.
     */
    String LOCALE_HEADER = "Locale";
    String COUNTRY_CODE = "country_code";
    String TIMEZONE = "timezone";

    //角色id
    String DRID = "drid";
    //角色名字
    String DRNAME = "drname";
    //角色等级
    String DRLEVEL = "drlevel";

    //角色等级变化时间
    String DRLEVELMTIME = "drlevelmtime";
    //角色vip等级
    String DVIPLEVEL = "dviplevel";
    //角色货币余额
    String DRBALANCE = "drbalance";
    //角色服务器名字
    String DSNAME = "dsname";
    //角色服务器id
    String DSID = "dsid";
    //角色创建时间
    String DRCTIME = "drctime";

    /* 参数字段 */
    String ACCESS_TOKEN = "access_token";
    String COUNTRY = "country";

    String UNID = "unid";
    String UNAME = "uname";
    String UPWD = "upwd";
    String UUID = "uuid";
    String GID = "gid";
    String PID = "pid";
    String MOID = "moid";
    String DPNAME = "dpname";
    String IDENTIFIER = "identifier";
    String AD_MEDIA_INFO = "ad_media_info";
    String DSIGN = "dsign";
    String DTIME = "dtime";
    String CDATE = "cdate";
    String VERIFY = "verify";
    String IS_LIMIT = "is_limit";
    String REPORT_TIME = "report_time";


    String DATA_SOURCE_AREA = "data_source_area";
    String CODE = "code";
    String UID = "uid";
    String REFRESH_TOKEN = "refresh_token";

    /**
     * Here type is the key, and OAUTH_SQ, OAUTH_GP and OAUTH_FB are its values self, google and
     * fb.
     */
    String OAUTH_TYPE = "type";
    String OAUTH_SQ = "self";
    String OAUTH_GP = "google";
    String OAUTH_FB = "fb";


    String COMPLEMENT = "complement";
    /**
     * APP_ID and APPID below both hold appid, so they are interchangeable.
     */
    String APP_ID = "appid";
    String APPID = "appid";
    String SVERSION = "sversion";//安卓版本号

    String ALL_CHANNEL = "AllChannel";

    String RAM = "ram";
    String ROOT = "root_status";
    String IS_SHOW = "is_show";

    String SCUT = "scut";
    String SIZD = "sizd";

    String VPN = "vpn_status";

    String CPU_CORE = "cpu_core";
    String CPU_GHZ = "cpu_Ghz";
    String SD_MEMORY = "sd_memory";
    String CPU_HARDWARE = "cpu_hardware";
    String CPU_IS_X86 = "cpu_is_x86";
    String IS_GAME_BEAN = "is_game_bean";
    String IS_PAY_BEAN = "is_pay_bean";
    String IS_LOGIN_BEAN = "is_login_bean";
    String DEXT = "dext";
    String EXT = "ext";
    String PTOKEN = "ptoken";
    String REG = "reg";
    String NWK = "nwk";

    String MONEY = "money";
    String CURRENCY = "currency";
    String DRADIO = "dradio";
    String SEND_COIN_RADIO = "send_coin_radio";
    String SEND_BIND_COIN_RADIO = "send_bind_coin_radio";
    String RECHARGE_NUM = "recharged_num";
    String RECHARGE_LIMIT_URL = "recharge_limit_url";
    String RECHARGE_TIPS_URL = "recharge_tips_url";
    String RECORD_CHECK_URL = "record_check_url";
    String RECORD_BIRTH_URL = "record_birth_url";
    String RECORD_FINISH_URL = "record_finish_url";

    String PAY_CHANNEL = "pay_channel";
    String PAY_CHANNEL_PRODUCT_ID = "pay_channel_product_id";
    String PAY_CURRENCY = "pay_currency";
    String PAY_WAY_LIST = "pay_way_list";
    String PAY_WAY_NAME = "pay_way_name";
    String PAY_WAY_ICON_URL = "pay_way_icon_url";
    String PRODUCT_DESC = "product_desc";
    String PAY_CHANNELS = "pay_channels";
    String PAY_TIME = "pay_time";
    String OPEN_ID = "openid";
    String GAME_PRODUCT_ID = "game_product_id";
    String PRODUCT_NAME = "product_name";

    /**
     * The upper-case value AGE_APPROPRIATE_ICON stands apart from the lower-case keys around it
     * and must be matched exactly.
     */
    String BUNDLE_KEY_AGE_APPROPRIATE_ICON = "AGE_APPROPRIATE_ICON";


    /**
     * Holds product_id, whereas SpConstants.PRODUCT_ID holds productId.
     */
    String PRODUCT_ID = "product_id";
    String EVENT_CODE = "event_code";
    String HAPPEN_TIME = "happen_time";

    String IS_BIND = "is_bind";
    String LINE = "line";
    String PDATA = "pdata";

    /**
     * 存储最后更新设备信息的时间
     */
    String LAST_OS_UPDATE_TS = "last_update_phone_ts";

    String LAST_OPEN_PHONE_TS = "last_open_phone_ts";

    String LOGIN_WAY = "login_way";

    String SESSION_ID = "session_id";

    String ALIAS_NAME = "alias_name";


    String SUA = "sua";

    /**
     * The keys pay_way and pway are both kept as separate strings, and SpConstants defines the
     * same pair.
     */
    String PAY_WAY = "pay_way";
    String PAYWAY = "pway";
    String PURCHASE_TOKEN = "purchase_token";
    /**
     * Key whose allowed settings follow as PURCHASE_DETAIL_ONE, ALL and NONE.
     */
    String PURCHASE_DETAIL = "PurchasedDetail";

    /**
     * 权限验证时 检验签名方式 [一个签名 或全部签名]
     */
    String PURCHASE_DETAIL_ONE = "one";
    /**
     * Together with ONE and NONE, the three settings are one, all and none; per the comment above,
     * one and all choose between checking one signature and checking all of them.
     */
    String PURCHASE_DETAIL_ALL = "all";
    String PURCHASE_DETAIL_NONE = "none";
}
