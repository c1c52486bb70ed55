/*
 * Holds the current consent record for IPrivacy implementations and broadcasts changes to it.
 * Subclasses pass new data through updateConsentInformation, which stores it and calls each
 * registered non-null listener, while getConsentInformation simply returns the stored record.
 */
package com.cyrelia.privacy;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * 基础隐私协议实现类
 */
public abstract class BasePrivacy implements IPrivacy {

    /**
     * Starts as an empty UNKNOWN record, so getConsentInformation has a value before the first
     * update; a null update throws at the equals call before it is assigned.
     */
    private ConsentInformation mConsentInformation = new EmptyConsentInformation(ConsentInformation.ConsentStatus.UNKNOWN);
    /**
     * A HashSet, so registering the same listener twice notifies it once; a null entry can be
     * stored but is skipped when notifying.
     */
    protected final Set<OnConsentUpdateListener> mOnConsentUpdateListeners = new HashSet<>();

    @Override
    public ConsentInformation getConsentInformation(Activity activity) {
        return mConsentInformation;
    }

    @Override
    public void registerConsentUpdateListener(Bundle param, OnConsentUpdateListener listener) {
        mOnConsentUpdateListeners.add(listener);
    }

    /**
     * 更新用户隐私授权信息
     * 1、更新数据
     * 2、通知结果
     *
     * @param newConsentInformation 新的授权信息
     */
    protected void updateConsentInformation(ConsentInformation newConsentInformation) {
        // The new object's equals decides. For example, two empty UNKNOWN records compare equal,
        // so no listener is called.
        if (newConsentInformation.equals(mConsentInformation)) {
            return;
        }
        mConsentInformation = newConsentInformation;
        for (OnConsentUpdateListener listener : mOnConsentUpdateListeners) {
            if (listener != null) {
                listener.onConsentUpdate(newConsentInformation);
            }
        }
    }
}
