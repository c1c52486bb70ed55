/*
 * Lazily created singleton that maps each PayType to its PayRes. register stores or replaces the
 * entry for a type, and get returns it, or null for a null or unregistered type. Lookups use
 * PayType.equals and hashCode, so a type with the same class, number and desc finds the same
 * entry.
 */
package com.cyrelia.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.tool.logger.SQLog;

import java.util.HashMap;
import java.util.Map;

public class PayResRepo {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile PayResRepo sInstance;

    public static PayResRepo getInstance() {
        if (sInstance == null) {
            synchronized (PayResRepo.class) {
                if (sInstance == null) {
                    sInstance = new PayResRepo();
                }
            }
        }
        return sInstance;
    }

    private PayResRepo() {
    }

    private final Map<PayType, PayRes> mResMap = new HashMap<>();

    public void register(@NonNull PayType type, @NonNull PayRes res) {
        if (type == null || res == null) {
            return;
        }
        SQLog.dt("sq_sdk", "注册" + type + "支付资源");
        mResMap.put(type, res);
    }

    @Nullable
    public PayRes get(@Nullable PayType type) {
        if (type == null) {
            return null;
        }
        return mResMap.get(type);
    }
}
