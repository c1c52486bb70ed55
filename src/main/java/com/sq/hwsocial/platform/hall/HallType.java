/*
 * Maps an integer hall type to a constant whose desc is used as the plugin key.
 */
package com.sq.hwsocial.platform.hall;

public enum HallType {
    UNKNOWN(0, "unknown"),
    NAVER(1, "naver");

    public final int type;
    public final String desc;
    HallType(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public static HallType get(int type) {
        // Zero, negatives and unmatched numbers such as 5 all yield UNKNOWN, so get never returns
        // null.
        if(type <= 0) {
            return UNKNOWN;
        }
        for(HallType hallType : HallType.values()) {
            if(hallType.type == type) {
                return hallType;
            }
        }
        return UNKNOWN;
    }
}
