/*
 * Groups string keys and integer codes for binding a phone, email or uuid to an account, and for
 * the guest binding page flow, into two static nested holders. The fields are static and not
 * final, so a value assigned at runtime is what every later reader sees.
 */
package com.privoza.login.base;

public class PlatformConstants {

    public static class SafetyBind {
        public static String BIND_MSG = "bind_msg";
        public static String BIND_TYPE = "bind_type";
        public static String SCENE_BIND = "bind";
        public static String SCENE_UNBIND = "unbind";
        public static String SCENE_PWD = "psw";
        public static String BIND_PHONE_MSG = "binded_phone_msg";
        public static String BIND_EMAIL_MSG = "binded_email_msg";
        public static String BIND_UUID_MSG = "binded_uuid_msg";
        /**
         * Bind status values: 1 bound, 0 unbound, 2 bound but changed.
         */
        public static int BOUND = 1;
        public static int UNBOUND = 0;
        public static int BOUND_CHANGE = 2;
        /**
         * Shares the value 0 with UNBOUND, so what a 0 means depends on which field the code
         * compares it with.
         */
        public static int SUCC = 0;
        /**
         * Type codes 1 to 3, one per channel that also has its own _MSG and _STATUS key here.
         */
        public static int BINDTYPE_PHONE = 1;
        public static int BINDTYPE_EMAIL = 2;
        public static int BINDTYPE_UUID = 3;
        public static String BIND_STATUS = "bind_status";
        public static String BIND_UUID_STATUS = "binded_uuid_status";
        public static String BIND_PHONE_STATUS = "binded_phone_status";
        public static String BIND_EMAIL_STATUS = "binded_email_status";
        /**
         * 6 and 7 lie outside the 0 to 2 status range, so send and verify results cannot be
         * confused with a bind status.
         */
        public static int BIND_SEND_SUCC = 6;
        public static int BIND_VERIFY_SUCC = 7;
        public static String BIND_PHONE_SEND_TIMES = "bind_phone_send_times";
        public static String BIND_EMAIL_SEND_TIMES = "bind_email_send_times";

        public static String SQ_BUNDLE_REQUESTKEY = "SqBundleRequestKey";
        /**
         * Matches the Bundle key under which the support library's FragmentActivity saves fragment
         * state.
         */
        public static String SQ_FRAGMENT = "android:support:fragments";
        public static String SQ_CURRENTPAGE_EMAIL = "currentPageEmail";
        public static String SQ_CURRENTPAGE_PHONE = "currentPagePhone";
        public static String SQ_FORGETPWD_ACCOUNT = "forget_pwd_account";
        public static String SQ_COMPLETEINFO = "completeInfo";

        public static String BIND_TOTAL_KEY = "total";
        public static String BIND_LIST_KEY = "list";
    }

    public static class PageConnect {
        public static String TOURIST_LOGIN_TIME = "tourist_login_times";
        public static String TOURIST_BINDED_TOTAL = "tourist_binded_total";
        public static String NICKNAME = "nickname";
        public static String LOGIN_TYPE = "login_type";
        public static String GUIDE_CODE = "guide_code";
        /**
         * 999 lies outside the 0 to 2 guest binding levels below, so it cannot be confused with
         * any of them.
         */
        public static int TOURIST_BOUND = 999;
        /**
         * Guest binding levels from least to most strict: 0 normal, 1 prompt, 2 required.
         */
        public static int GUEST_BINDING_NORMAL = 0;
        public static int GUEST_BINDING_PROMPT = 1;
        public static int GUEST_BINDING_REQUIRED = 2;
    }

}
