package com.cyrelia.common.util;

/**
 * The password is never sent or stored in plain: it is hashed together with the account name.
 */
public class PwdHashUtil {

    public static String getHashPwd(String uname, String pwd) {
        return ShaEncodeUtil.encode(uname + ":" + pwd);
    }
}
