/*
 * Entries of a "more services" menu, each keyed by a short string. get looks an entry up by that
 * key, ignoring case, and falls back to UNKNOWN for null or unknown keys.
 */
package com.cyrelia.common.base;

public enum MoreServiceType {
    /**
     * 重置密码
     */

    RESET_PWD("reset"),

    /**
     * 绑定手机
     */
    BIND_PHONE("phone"),

    /**
     * 绑定邮箱
     */
    BIND_EMAIL("mail"),

    /**
     * 查看条款
     */
    TERMS("terms"),

    /**
     * 关闭账号
     */
    CLOSE_ACCOUNT("cancel"),

    /**
     * 悬浮窗
     */
    FLOAT_WINDOW("float_window"),

    /**
     * 版本号
     */
    VERSION("version"),

    /**
     * 未知类型
     */
    UNKNOWN("unknown"),
    ;
    /**
     * This key can differ from the constant's name(): for CLOSE_ACCOUNT it is "cancel", so
     * get("cancel") returns CLOSE_ACCOUNT while get("close_account") returns UNKNOWN.
     */
    public final String name;

    MoreServiceType(String name) {
        this.name = name;
    }

    public static MoreServiceType get(String name) {
        if (name != null) {
            for (MoreServiceType type : MoreServiceType.values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

}
