/*
 * Static input checks: an account name must be 4 to 20 ASCII letters, digits or underscores, not
 * all digits and not starting with a blocked prefix, while a password only has to be non-empty.
 */
package com.cyrelia.common.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtil {

    /**
     * Prefixes are matched case-sensitively with startsWith, so "tw_abc" is rejected but "TW_abc"
     * passes.
     */
    private static final String[] EXT_STR_NAME = new String[]{"tw", "hk", "mc"};

    /**
     * 检查名称是否合法
     * 长度4到20，允许数字字母下划线
     */
    public static boolean isValidAccountName(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return false;
        }

        // 长度4到20，允许数字字母下划线
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9\\_]{4,20}$");

        Matcher matcher = pattern.matcher(accountName);

        if (!matcher.matches()) {
            return false;
        }
        // 不允许纯数字
        if (TextUtils.isDigitsOnly(accountName)) {
            return false;
        }

        // 屏蔽账号前缀
        for (int i = 0; i < EXT_STR_NAME.length; i++) {
            String s = EXT_STR_NAME[i];
            if (accountName.startsWith(s)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查密码是否合法
     * 密码只要非空就合法
     */
    public static boolean isValidPwd(String pwd) {

        if (TextUtils.isEmpty(pwd)) {
            return false;
        }

        return true;
    }


}
