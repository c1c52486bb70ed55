/*
 * Opens a full-screen web page for account deletion and passes the page's result back to the
 * caller. The static open method adds partner id, game id, the current user's token and login type
 * to the given URL, starts the activity with it and stores the callback in a static field.
 * onCreate registers a URL hook that catches navigations using the deleteaccount scheme: "finish"
 * fires the stored callback and closes the page, "close" only closes it. onDestroy clears the
 * stored callback.
 */
package com.privoza.login.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.webview.SimpleWebHook;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.other.UrlUtil;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.ui.activity.FullWebActivity;
import com.cyrelia.common.user.IUserInfo;
import com.cyrelia.common.user.UserInfoManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * <p>注销账号的页面
 */
public class AccountDeleteWebActivity extends FullWebActivity {
    private static final String TAG = "【AccountDelete】";

    /**
     * Static so that open can hand the callback to the activity instance that startActivity
     * creates later.
     */
    private static OnAccountDeleteCallback sOnAccountDeleteCallback;

    public static void open(Context context, String url, OnAccountDeleteCallback callback) {
        IUserInfo user = UserInfoManager.getInstance().getCurrentUser();
        // With no logged-in user the token is an empty string and the login type is "unknown", so
        // all four parameters are still sent.
        String uToken = user != null ? user.getToken() : "";
        String loginType = user != null ? user.getType() : "unknown";

        SqWanConfigBean sqWanConfigBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        Map<String, String> map = new HashMap<>();
        map.put("pid", sqWanConfigBean.getPartner());
        map.put("gid", sqWanConfigBean.getGameId());
        map.put("token", uToken);
        map.put("cur_login_type", loginType);
        // replace is the URL built from url and the four parameters; it is what the page loads and
        // what gets reported.
        String replace = UrlUtil.constructUrlParam(url, map);
        // 最终地址带有 token，日志里只打印原始地址
        SqLogUtil.d(TAG + "当前弹框地址最终：" + url);
        Intent intent = new Intent(context, AccountDeleteWebActivity.class);
        intent.putExtra("url", replace);
        context.startActivity(intent);

        setOnAccountDeleteCallback(callback);
        EventReporter.getInstance().reportWebShow("注销页面", replace);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.getWebFunctionWrapper().getWebHookDispatcher().addWebHook(
                0,
                new SimpleWebHook() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        SqLogUtil.d(TAG + "H5页面回调：" + url);
                        final Uri mUri = Uri.parse(url);

                        if (Objects.equals(mUri.getScheme(), "deleteaccount")
                                || Objects.equals(mUri.getScheme(), "deleteAccount")) {
                            if (Objects.equals(mUri.getAuthority(), "finish")) {
                                SqLogUtil.w(TAG + "注销完成");
                                if (sOnAccountDeleteCallback != null) {
                                    sOnAccountDeleteCallback.onDeleted();
                                }
                                finish();
                            } else if (Objects.equals(mUri.getAuthority(), "close")) {
                                SqLogUtil.d(TAG + "关闭注销登记页面");
                                finish();
                            }
                            // Any URL with this scheme is consumed, even one with another
                            // authority, so the WebView never tries to load it.
                            return true;
                        }
                        // All other URLs fall through to the default hook handling.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                });
    }

    private static void setOnAccountDeleteCallback(OnAccountDeleteCallback callback) {
        sOnAccountDeleteCallback = callback;
    }

    @Override
    protected void onDestroy() {
        // Dropping the static reference keeps the class from holding on to the caller's callback
        // after the page is gone.
        sOnAccountDeleteCallback = null;
        super.onDestroy();
    }

    public interface OnAccountDeleteCallback {
        void onDeleted();
    }
}
