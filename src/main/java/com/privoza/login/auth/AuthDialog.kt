/*
 * Shows a full-screen web page for real-name verification and turns the page's JavaScript reply
 * into a single success or failure callback. setUrl must be called before the dialog is shown: it
 * builds mUrl from the page address plus the common web parameters and the user token. The page
 * reports back through the JS interface ToolsJsApi with a JSON code. Each outcome dismisses the
 * dialog and calls the callback. All callbacks go through UIAuthCallBack, which passes on only the
 * first result and delivers it on the main thread. This is why a later close() after a success
 * changes nothing.
 */
package com.privoza.login.auth

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.webkit.JavascriptInterface

import com.sq.sdk.tool.util.ThreadHelper
import com.sq.tool.logger.SQLog
import com.cyrelia.common.other.BaseJsObj
import com.cyrelia.common.other.UrlUtil
import com.cyrelia.common.ui.dialog.FullWebViewDialog
import com.cyrelia.common.util.SQContextWrapper

import org.json.JSONObject

class AuthDialog(
    context: Context,
    cb: AuthCallBack?
) : FullWebViewDialog(context) {

    /**
     * Every outcome path calls uiCallback, never cb directly, so that the once-only and
     * main-thread rules hold.
     */
    private val uiCallback = UIAuthCallBack.wrap(cb)

    override fun getJsInterface(): BaseJsObj {
        return ToolsJsApi(getContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not cancelable, so the back key and outside taps cannot dismiss it without a result; the
        // only ways out are the JS reply or close().
        setCancelable(false)
        mWebView.setBackgroundColor(-0x67000000)
    }

    override fun close() {
        SQLog.w("${TAG}关闭页面")
        dismiss()
        // Reported as ERROR_WEB_LOAD; this is dropped if a JS result was already delivered.
        uiCallback.onFailed(AuthCallBack.ERROR_WEB_LOAD, "web close")
    }

    override fun confirm() {
        // The page cannot close the dialog through confirm; only infoCollectionConfirm or close()
        // ends it.
        SQLog.w("${TAG}不能通过Js#confirm关闭页面")
    }

    fun setUrl(url: String, token: String) {
        // Adds the common web parameters first, then appends the token on top of that result.
        mUrl = UrlUtil.constructWebUrlParam(SQContextWrapper.getApplicationContext(), url).let {
            UrlUtil.constructUrlParam(it, hashMapOf("token" to token))
        }
        SQLog.w("${TAG}替换链接token")
        SQLog.i("${TAG}实名认证链接: $url")
    }

    inner class ToolsJsApi(context: Context) : BaseJsObj(context) {
        /**
         * code
         * 1: 实名认证成功
         * 2: 取消实名认证
         * 其他: 实名认证失败
         * @param jsonStr
         */
        @JavascriptInterface
        fun infoCollectionConfirm(jsonStr: String?) {
            // Null or empty input is ignored and the dialog stays open.
            if (jsonStr.isNullOrEmpty()) {
                SQLog.w("${TAG}js回调空json, 忽略")
                return
            }
            SQLog.w("${TAG}js回调json: $jsonStr")
            try {
                val json = JSONObject(jsonStr)
                // getInt throws if "code" is missing or not numeric; the catch below then ignores
                // the reply and the dialog stays open.
                when (val code: Int = json.getInt("code")) {
                    1 -> {
                        SQLog.i("${TAG}实名认证成功")
                        dismiss()
                        uiCallback.onSuccess()
                    }
                    2 -> {
                        SQLog.w("${TAG}取消实名认证")
                        dismiss()
                        uiCallback.onFailed(AuthCallBack.USER_CANCEL, json.optString("msg"))
                    }
                    else -> {
                        // For an unknown code, the page's own code is passed through and an empty
                        // msg becomes "unknown error". For example, {"code":5} gives onFailed(5,
                        // "unknown error").
                        var msg: String = json.optString("msg")
                        if (msg.isNullOrEmpty()) {
                            msg = "unknown error"
                        }
                        SQLog.w("${TAG}实名认证失败, code=$code, msg=$msg")
                        dismiss()
                        uiCallback.onFailed(code, msg)
                    }
                }
            } catch (e: Exception) {
                SQLog.w("${TAG}js回调无效json, 忽略")
            }
        }
    }

    interface AuthCallBack {
        fun onSuccess()
        fun onFailed(code: Int, msg: String)

        companion object {
            const val USER_CANCEL = 7000
            const val ERROR_WEB_LOAD = 7001
        }
    }

    /**
     * 包装回调: 只回调一次, 且在主线程回调
     */
    class UIAuthCallBack(
        private val real: AuthCallBack?
    ) : AuthCallBack {

        /**
         * Marked volatile because the JS bridge may call onSuccess or onFailed off the main
         * thread.
         */
        @Volatile
        var hasCallback = false

        override fun onSuccess() {
            if (hasCallback) {
                return
            }
            // The flag is set even when real is null, so the first result is consumed whether or
            // not anyone is listening.
            hasCallback = true
            if (real == null) {
                return
            }
            if (isMainThread) {
                real.onSuccess()
            } else {
                ThreadHelper.getInstance().postRunInUiThread { real.onSuccess() }
            }
        }

        override fun onFailed(code: Int, msg: String) {
            if (hasCallback) {
                return
            }
            hasCallback = true
            if (real == null) {
                return
            }
            if (isMainThread) {
                real.onFailed(code, msg)
            } else {
                ThreadHelper.getInstance().postRunInUiThread { real.onFailed(code, msg) }
            }
        }

        private val isMainThread: Boolean
            get() = Looper.getMainLooper() == Looper.myLooper()

        companion object {
            // If the callback is already a UIAuthCallBack, it is returned as is, so it is not
            // wrapped twice.
            fun wrap(callback: AuthCallBack?): AuthCallBack {
                if (callback !is UIAuthCallBack) {
                    return UIAuthCallBack(callback)
                }
                return callback
            }
        }
    }

    companion object {
        const val TAG = "【Login Auth】"
    }
}
