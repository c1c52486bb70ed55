/*
 * Empty success and failure hooks, so subclasses override only what they need.
 */
package com.cyrelia.common.api;

public abstract class SqSimpleInternalCallback<T> {
    /**
     * 回调
     *
     * @param data 数据
     */
    public void onSuccess(T data) {
    }

    public void onFailed(int code, String msg) {
    }
}
