/*
 * Wraps an ILoginListener so that a successful login can first go through real-name verification.
 * onSuccess checks the switch and then posts the user token to URL_EXIST_USER_FILES. Depending on
 * the reply, it either passes the success straight on or opens AuthDialog on the current activity.
 * The dialog's result becomes either the wrapped onSuccess or onFail with a SqLoginError, and
 * failures are also reported as events. In most error paths (request error, server error, missing
 * URL, no usable activity) the login still ends as a success. onFail always passes straight
 * through.
 */
package com.privoza.login.auth

import com.sq.tool.logger.SQLog
import com.sqnetwork.voly.VolleyError
import com.cyrelia.common.base.LoginType
import com.cyrelia.common.data.bean.SqSwitchBean
import com.cyrelia.common.exception.BuglessAction
import com.cyrelia.common.exception.BuglessActionType
import com.cyrelia.common.net.UrlSqPlatform
import com.cyrelia.common.net.error.RequestException
import com.cyrelia.common.net.sq.SqHttpCallback
import com.cyrelia.common.net.sq.SqRequest
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.user.UserInfo
import com.cyrelia.common.util.SqAtyRef
import com.cyrelia.login.LoginContext
import com.cyrelia.login.SqLoginError
import com.privoza.login.auth.AuthDialog.AuthCallBack
import com.privoza.login.base.ILoginListener

import org.json.JSONObject

/**
 * account-info collect
 * 这里的信息为用户实名信息
 */
class AuthFuncLoginListener(
    private val listener: ILoginListener?
) : ILoginListener {

    override fun onSuccess(ctx: LoginContext?, userInfo: UserInfo, register: Boolean) {
        // When the switch does not require verification, no request is made and the success is
        // passed on right away.
        if (!SqSwitchBean.getInstance().needAuth()) {
            SQLog.d("${TAG}登录成功, 无需实名认证, 直接回调成功")
            listener?.onSuccess(ctx, userInfo, register)
            return
        }
        SQLog.d("${TAG}登录成功, 请求实名认证配置")
        requestAuthConfig(userInfo.token, object : SqHttpCallback<JSONObject>() {
            public override fun onSuccess(data: JSONObject) {
                // A missing "is_exist" counts as true, so a reply without it skips verification.
                val isExist = data.optBoolean("is_exist", true)
                if (isExist) {
                    SQLog.d("${TAG}无需实名认证")
                    listener?.onSuccess(ctx, userInfo, register)
                    return
                }
                // 是否存在实名认证URL.
                // 该地址和参数拼接后的完整path
                // 即可得到web页面.
                val url = data.optString("user_files_collect_html_url")
                if (url.isNullOrEmpty()) {
                    SQLog.w("${TAG}需要实名认证, 但无配置地址, 忽略")
                    listener?.onSuccess(ctx, userInfo, register)
                    return
                }
                SQLog.d("${TAG}需要实名认证, 打开实名认证页: $url")
                showAuthDialog(ctx, userInfo, register, url)
            }

            // Network errors are reported but do not block login; the user is still logged in.
            override fun onRequestError(status: Int, errMsg: String?, error: VolleyError) {
                SQLog.e("${TAG}实名认证配置请求异常, code=$status, msg=$errMsg")
                BuglessAction.reportCatchException(error, errMsg, BuglessActionType.ACCOUNT_AUTH)
                listener?.onSuccess(ctx, userInfo, register)
            }

            // Server-side error codes are handled the same way: report, then log in as normal.
            override fun onSeverError(code: Int, msg: String?) {
                SQLog.w("${TAG}实名认证配置请求失败, code=$code, msg=$msg")
                BuglessAction.reportCatchException(
                    RequestException(),
                    SqHttpCallback.wrapStr(code, msg),
                    BuglessActionType.ACCOUNT_AUTH
                )
                listener?.onSuccess(ctx, userInfo, register)
            }
        })
    }

    private fun showAuthDialog(
        ctx: LoginContext?, userInfo: UserInfo, register: Boolean, url: String
    ) {
        val activity = SqAtyRef.getInstance().activity
        // The dialog needs a live activity; a null or destroyed one means verification is skipped
        // and login succeeds.
        if (activity != null && !activity.isDestroyed) {
            val dialog = AuthDialog(activity, object : AuthCallBack {
                override fun onSuccess() {
                    SQLog.i("${TAG}实名认证成功, 回调登录成功")
                    EventReporter.getInstance().report("auth_page_success")
                    listener?.onSuccess(ctx, userInfo, register)
                }

                override fun onFailed(code: Int, msg: String) {
                    SQLog.w("${TAG}实名认证失败, 回调登录失败")
                    // USER_CANCEL and ERROR_WEB_LOAD get fixed messages; any other code uses the
                    // page's msg as the error text.
                    val error = when (code) {
                        AuthCallBack.USER_CANCEL -> {
                            SqLoginError(
                                SqLoginError.ERROR_AUTH_OTHER, "取消实名认证", code, msg
                            )
                        }
                        AuthCallBack.ERROR_WEB_LOAD -> {
                            SqLoginError(
                                SqLoginError.ERROR_AUTH_WEB_LOAD, "实名认证页面异常", code, msg
                            )
                        }
                        else -> {
                            SqLoginError(
                                SqLoginError.ERROR_AUTH_OTHER, msg, code, msg
                            )
                        }
                    }
                    reportFailed(code, msg)
                    // If ctx is null, the login type falls back to LoginType.UNKNOWN.
                    listener?.onFail(ctx, ctx?.loginType ?: LoginType.UNKNOWN, error)
                }
            })
            // Must come before show(), since setUrl sets the address the web view will load.
            dialog.setUrl(url, userInfo.token)
            val bundle = HashMap<String, Any?>()
            bundle["url"] = url
            EventReporter.getInstance().report("auth_page_show", bundle)
            dialog.show()
        } else {
            SQLog.w("${TAG}activity异常, 无法打开弹窗, 回调登录成功")
            listener?.onSuccess(ctx, userInfo, register)
        }
    }

    private fun reportFailed(code: Int, msg: String) {
        val args = hashMapOf<String, Any?>()
        args["error_code"] = code
        args["reason"] = msg
        // A cancel goes to its own event; every other code, including ERROR_WEB_LOAD, is logged as
        // a failure.
        if (code == AuthCallBack.USER_CANCEL) {
            EventReporter.getInstance().report("auth_page_cancel", args)
        } else {
            EventReporter.getInstance().report("auth_page_fail", args)
        }
    }

    override fun onFail(ctx: LoginContext?, type: LoginType, error: SqLoginError?) {
        listener?.onFail(ctx, type, error)
    }

    /**
     * 获取用户实名认证配置
     * @param token 用户认证token
     */
    private fun requestAuthConfig(
        token: String, callback: SqHttpCallback<JSONObject>
    ) {
        SqRequest.of(UrlSqPlatform.URL_EXIST_USER_FILES)
            .addParam("user_token", token)
            .post(callback)
    }

    companion object {
        // 日志TAG
        const val TAG = "【Login Auth】"
    }
}
