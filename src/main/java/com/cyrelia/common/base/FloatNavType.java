/*
 * Float navigation types keyed by a string; get matches that string ignoring case and returns
 * UNKNOWN for null or unmatched input.
 */
package com.cyrelia.common.base;

public enum FloatNavType {
    /**
     * 关联账号
     */

    CONNECT_ACCOUNT("connect_account"),

    /**
     * 未知类型
     */
    UNKNOWN("unknown"),
    ;
    /**
     * This is the key that get matches against, which is separate from the constant's own name().
     */
    public final String name;

    FloatNavType(String name) {
        this.name = name;
    }

    public static FloatNavType get(String name) {
        if (name != null) {
            for (FloatNavType type : FloatNavType.values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

}
