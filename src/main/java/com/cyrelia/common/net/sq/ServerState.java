/*
 * Classifies server error codes: any code whose decimal form starts with 8 counts as a banned
 * account.
 */
package com.cyrelia.common.net.sq;

import android.text.TextUtils;

/**
 * 标志服务器状态
 */
public class ServerState {

    // 被禁用时的错误码，8开头
    private static final String BANNED_HEAD = "8";

    private ServerState() {
    }

    /**
     * 判断是否是被禁用了
     *
     * @param code 服务器返回的错误码
     * @return true, 为被禁用
     */
    public static boolean isAccountBanned(int code) {
        String codeStr = String.valueOf(code);
        if (!TextUtils.isEmpty(codeStr)) {
            // E.g. 8001 gives true and 1800 gives false; negative codes never match, as they start
            // with '-'.
            return codeStr.startsWith(BANNED_HEAD);
        }
        return false;
    }
}
