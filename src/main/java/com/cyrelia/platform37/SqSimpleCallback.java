package com.cyrelia.platform37;

/**
 * 简单回调
 */
public abstract class SqSimpleCallback<T> {

    /**
     * 返回结果
     *
     * @param data 结果
     */
    public void onSuccess(
            T data
    ) {
        // do nothing
    }

    /**
     * 返回异常
     *
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    public void onFailed(
            int errCode,
            String errMsg
    ) {
        // do nothing
    }

}
