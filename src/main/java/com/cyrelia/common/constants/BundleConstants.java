/*
 * Groups the string keys that are passed together in one key-value bundle, such as user id, token,
 * login type and code, ad name and unit, error code, sub-code and message, share type and login
 * intercept.
 */
package com.cyrelia.common.constants;

/**
 * 传递默认字段的常量类
 */
public class BundleConstants {

    /**
     * Nested static holder, so callers reach each key as BundleConstants.KeyBundle.KEY_PLATFORM_
     * plus a suffix.
     */
    public static class KeyBundle {

        /**传递用id*/
        public static String KEY_PLATFORM_USER_ID = "user_id";

        public static String KEY_PLATFORM_TOKEN = "token";

        public static String KEY_PLATFORM_LOGIN_TYPE = "login_type";

        /**登录返回code码 */
        public static String KEY_PLATFORM_LOGIN_CODE = "login_code";

        public static String KEY_PLATFORM_AD_NAME = "ad_name";

        public static String KEY_PLATFORM_AD_UNIT_ID = "ad_unit_id";

        public static String KEY_PLATFORM_ERROR_CODE = "error_code";

        public static String KEY_PLATFORM_ERROR_SUB_CODE = "error_sub_code";

        public static String KEY_PLATFORM_ERROR_MESSAGE = "error_msg";

        public static String KEY_PLATFORM_SHARE_TYPE = "share_type";

        public static String KEY_PLATFORM_LOGIN_INTERCEPT = "login_intercept";
    }

}
