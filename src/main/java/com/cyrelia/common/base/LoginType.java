/*
 * Extensible set of login types, each pairing a numeric code and a name with flags for input UI
 * and for whether user info comes from a third party. Built-in instances sit in a static list that
 * register can extend at runtime. values and both get methods read that list and return UNKNOWN
 * when nothing matches. Equality uses code and name only, so register rejects an instance equal to
 * one already present.
 */
package com.cyrelia.common.base;

import com.sq.tool.logger.SQLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class LoginType {

    /**
     * 标准登录
     */
    public static final LoginType STANDARD = new LoginType(3, "standard", true, false);

    /**
     * 游客登录
     */
    public static final LoginType GUEST = new LoginType(4, "guest", true, false);

    /**
     * google登录
     */
    public static final LoginType GOOGLE = new LoginType(2, "google", true, true);

    /**
     * facebook登录
     */
    public static final LoginType FACEBOOK = new LoginType(1, "facebook", true, true);

    /**
     * pgs静默登录
     */
    public static final LoginType PGS = new LoginType(8, "pgs",false,false);

    /**
     * 未知类型
     */
    public static final LoginType UNKNOWN = new LoginType(-1, "unknown", false, false);

    /**
     * 默认支持的登录方式
     */
    private static final List<LoginType> VALUES = new ArrayList<LoginType>() {{
        // Order matters, because get returns the first match: registering new LoginType(9,
        // "google", ...) is accepted, yet get("google") still returns GOOGLE.
        add(STANDARD);
        add(GUEST);
        add(GOOGLE);
        add(FACEBOOK);
        add(PGS);
        add(UNKNOWN);
    }};
    public final int code;
    public final String name;
    /**
     * 是否存在有界面输入的信息
     */
    private final boolean hasUI;
    /**
     * 是否第三方登录类型
     */
    private final boolean isThird;

    public LoginType(int code, String name, boolean hasUI, boolean isThird) {
        this.code = code;
        this.name = name;
        this.hasUI = hasUI;
        this.isThird = isThird;
    }

    public boolean hasUI() {
        return hasUI;
    }

    /**
     * 是否为第三方登录（用户信息来源于第三方）
     */
    public boolean isThird() {
        return isThird;
    }


    /**
     * 注册登陆方式
     */
    public static void register(LoginType type) {
        // contains relies on equals, so a duplicate means the same code and the same
        // case-sensitive name; differing flags do not count.
        if (VALUES.contains(type)) {
            SQLog.wt("sq_sdk", "重复注册登录类型" + type);
            return;
        }
        SQLog.dt("sq_sdk", "注册登录类型" + type);
        VALUES.add(type);
    }

    public static Collection<LoginType> values() {
        // The live list is returned rather than a copy, so callers see later registrations.
        return VALUES;
    }

    @Override
    public String toString() {
        return name;
    }

    public static LoginType get(String name) {
        if (name != null) {
            for (LoginType type : values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }


    public static LoginType get(int code) {
        // Codes of zero or below, including UNKNOWN's -1, skip the search and yield UNKNOWN.
        if (code > 0) {
            for (LoginType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }


    /**
     * The name is lower-cased with the US locale, then only the first char is title-cased:
     * "GOOGLE" or "google" gives "Google", and an empty name comes back unchanged.
     */
    public String capitalize() {
        String str = name.toLowerCase(Locale.US);
        int strLen = str.length();
        if (strLen == 0) {
            return str;
        }
        char first = str.charAt(0);
        char newFirst = Character.toTitleCase(first);
        if (first == newFirst) {
            return str;
        } else {
            char[] newChars = new char[strLen];
            newChars[0] = newFirst;
            str.getChars(1, strLen, newChars, 1);
            return String.valueOf(newChars);
        }
    }

    public String lowerCase() {
        return name.toLowerCase(Locale.US);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LoginType that = (LoginType) o;

        if (code != that.code) {
            return false;
        }
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal types share a hash code.
        int result = code;
        result = 31 * result + name.hashCode();
        return result;
    }
}
