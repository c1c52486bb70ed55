/*
 * Extensible set of payment types, each identified by a number and a description. The set starts
 * with UNKNOWN, INLINE and GOOGLE and grows through register, which skips any type equal to one
 * already listed. get looks up a type by its description, ignoring case, and falls back to GOOGLE
 * when the input is null or nothing matches.
 */
package com.cyrelia.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.tool.logger.SQLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class PayType {
    public static final PayType UNKNOWN = new PayType(-1, "unknown");
    public final @Nullable
    String desc;
    public final int type;

    /**
     * 原生内支付
     */
    public static final PayType INLINE = new PayType(1, "inline");
    /**
     * Google支付
     */
    public static final PayType GOOGLE = new PayType(2, "google") {
        @NonNull
        @Override
        public String getHttpPayWay() {
            // Google's request pay way differs from its desc, so requests send "googlepay" while
            // lookups by desc use "google".
            return "googlepay";
        }
    };

    /**
     * Lowercases desc in the US locale and title-cases only the first character, so "GOOGLE" gives
     * "Google"; an empty desc is returned as it is.
     */
    public String capitalize() {
        String s = desc.toLowerCase(Locale.US);
        int strLen;
        if ((strLen = s.length()) == 0)
            return s;
        char firstChar = s.charAt(0);
        char newChar = Character.toTitleCase(firstChar);
        if (firstChar == newChar)
            return s;
        char[] newChars = new char[strLen];
        newChars[0] = newChar;
        s.getChars(1, strLen, newChars, 1);
        return String.valueOf(newChars);
    }

    // 支付请求时用的pway值
    @NonNull
    public String getHttpPayWay() {
        return desc;
    }

    public PayType(int type, @Nullable String desc) {
        this.type = type;
        this.desc = desc;
    }

    public static void register(@NonNull PayType type) {
        if (VALUES.contains(type)) {
            SQLog.wt("sq_sdk", "重复注册支付类型" + type);
            return;
        }
        SQLog.dt("sq_sdk", "注册支付类型" + type);
        VALUES.add(type);
    }

    @NonNull
    public static Collection<PayType> values() {
        return VALUES;
    }

    /**
     * Declared after UNKNOWN, INLINE and GOOGLE, so static initialization has already set those
     * fields when they are added here.
     */
    private static final List<PayType> VALUES = new ArrayList<PayType>() {
        {
            add(UNKNOWN);
            add(INLINE);
            add(GOOGLE);
        }
    };


    @NonNull
    public static PayType get(@Nullable String pwayOrPayType) {
        if (pwayOrPayType != null) {
            for (PayType value : values()) {
                if (value.desc.equalsIgnoreCase(pwayOrPayType)) {
                    return value;
                }
            }
        }

        // 采用Google来填补未知类型
        return GOOGLE;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Requires the same runtime class, so GOOGLE's anonymous subclass is never equal to a
        // plain new PayType(2, "google").
        if (o == null || getClass() != o.getClass()) return false;

        PayType payType = (PayType) o;

        if (type != payType.type) return false;
        return desc.equals(payType.desc);
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + desc.hashCode();
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return desc;
    }
}
