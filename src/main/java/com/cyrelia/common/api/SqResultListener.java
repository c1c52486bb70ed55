/*
 * Declares the CODE_ constants that name the operation in onResult's requestCode and the STATE_
 * constants for its resultCode; any payload travels in the Bundle.
 */
package com.cyrelia.common.api;

import android.os.Bundle;

public interface SqResultListener {
    int STATE_OK = 0;
    int STATE_FAIL = 1;
    int STATE_CANCEL = 1000;

    int CODE_INIT = 0;
    int CODE_LOGIN = 1;
    int CODE_PAY = 2;
    int CODE_CHANGE_ACCOUNT = 3;
    int CODE_SHARE = 4;
    int CODE_ACCOUNT_LOGOUT = 5;
    int CODE_REWARDED_AD = 6;
    int CODE_REVIEW = 7;
    int CODE_MANAGE_ACCOUNT_CONNECT = 8;

    /**
     * 回调
     *
     * @param requestCode 请求状态码
     * @param resultCode  请求结果状态码
     * @param arguments   内容
     */
    void onResult(int requestCode, int resultCode, Bundle arguments);
}
