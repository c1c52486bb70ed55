/*
 * Sends and checks verification codes used for binding a contact, and reports the result through
 * VerificationCodeCallback, which carries only a message. sendCode asks the server to send a code
 * for a scene, bind type and bind message; verifyCode submits the code the user typed. A
 * successful verification resets a send counter kept in shared preferences, the only stored state
 * this class touches. Server errors are logged; transport errors are also reported through
 * BuglessAction. Both end in onFail with the message only, so the error code is dropped.
 */
package com.privoza.login.self;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.privoza.login.SqLoginHttpUtil;
import com.privoza.login.base.PlatformConstants;

/**
 * 验证码 管理
 */
public class VerificationCodeManager {

    private static final String TAG = "【VerificationCode】";

    /**
     * Obtained once when the manager is created and reused for each verification.
     */
    private final SpUtils mSpUtils = SpUtils.getInstance();

    public void sendCode(String scene, int bindType, String bindMsg, final VerificationCodeCallback listener) {
        // Used only for the log line; the exception report below uses just the message.
        final String safetyBind = "type=" + bindType + ", msg=" + bindMsg;
        SqLogUtil.d(TAG + "发送验证码, " + safetyBind);

        SqLoginHttpUtil.safetyBindSend(scene, bindType, bindMsg, new SqHttpCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                listener.onSuccess();
            }

            @Override
            public void onSeverError(int code, String msg) {
                SqLogUtil.e(TAG + "发送验证码失败, " + msg);
                // Only the message reaches the caller; the server code is dropped.
                listener.onFail(msg);
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError e) {
                SqLogUtil.e(TAG + "发送验证码异常, " + msg);
                BuglessAction.reportCatchException(e, msg, BuglessActionType.SAFETY_BIND_SEND);
                listener.onFail(msg);
            }
        });
    }

    public void verifyCode(int bindType, String bindMsg, String verifyCode, final VerificationCodeCallback listener) {
        final String safetyBind = "type=" + bindType + ", msg=" + bindMsg + ", code=" + verifyCode;
        SqLogUtil.d(TAG + "验证码验证, " + safetyBind);

        SqLoginHttpUtil.safetyBindVerify(bindType, bindMsg, verifyCode, new SqHttpCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                // Resets the BIND_PHONE_SEND_TIMES counter in the "sq_prefs_sea" store to 0 after
                // a successful verification. Nothing in this class increments it.
                mSpUtils.putInt("sq_prefs_sea",
                        PlatformConstants.SafetyBind.BIND_PHONE_SEND_TIMES, 0);

                listener.onSuccess();
            }

            @Override
            public void onSeverError(int code, String msg) {
                SqLogUtil.e(TAG + "验证码验证失败, " + msg);

                listener.onFail(msg);
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError e) {
                BuglessAction.reportCatchException(e, msg, BuglessActionType.SAFETY_BIND_VERIFY);

                SqLogUtil.e(TAG + "验证码验证异常, " + msg);

                // Both failure paths end with the same onFail, so callers cannot tell a server
                // rejection from a transport failure.
                listener.onFail(msg);
            }
        });
    }

    /**
     * Result of sendCode and verifyCode; onFail carries only the message from the server or from
     * the request.
     */
    public interface VerificationCodeCallback {
        void onSuccess();

        void onFail(String msg);
    }
}
