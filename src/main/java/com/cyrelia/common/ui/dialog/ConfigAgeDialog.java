/*
 * Shows an age check web page in a full-screen translucent dialog and turns the page's special
 * links into callbacks. newInstance appends the current user's token and the product id to the
 * url, and onCreate adds a web hook that catches agelimit links. A close link, or a back press on
 * the first page, cancels; a pay link succeeds; and an agreement link opens the terms page as
 * another dialog. The listener passed in is wrapped so that every callback is logged and close or
 * cancel also dismisses the dialog.
 */
package com.cyrelia.common.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.webview.SimpleWebHook;
import com.cyrelia.common.R;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.other.UrlUtil;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 年龄校验弹窗
 */
public class ConfigAgeDialog extends FullWebViewDialog {

    public interface OnH5PageListener {
        void configSuccess(int payflag);

        void configClose(String token);

        void configCancel();
    }

    public static ConfigAgeDialog newInstance(Context context, String url, String productId, final OnH5PageListener listener) {
        // With no signed-in user, the token parameter is an empty string.
        String token = "";
        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
        if (userInfo != null) {
            token = userInfo.token;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("product_id", productId);
        String configUrl = UrlUtil.constructUrlParam(url, params);
        // Logs the base url and the product id, not the built url that carries the token.
        SqLogUtil.e("当前弹框地址最终：" + url + ", product_id=" + productId);

        ConfigAgeDialog configAgeDialog = new ConfigAgeDialog(context);
        configAgeDialog.setUrl(configUrl);
        configAgeDialog.setH5PageListener(listener);
        return configAgeDialog;
    }

    public ConfigAgeDialog(Context context) {
        super(context, R.style.SqCommonFullTranslucentDialog);
    }

    private OnH5PageListener onH5PageListener;

    public void setH5PageListener(final OnH5PageListener listener) {
        // The wrapper's configSuccess does not dismiss, because the hook dismisses the dialog
        // before calling it.
        this.onH5PageListener = new OnH5PageListener() {
            @Override
            public void configSuccess(int payflag) {
                SqLogUtil.i("【ConfigAge】configSuccess");
                listener.configSuccess(payflag);
            }

            @Override
            public void configClose(String token) {
                SqLogUtil.e("【ConfigAge】configClose, " + token);
                ConfigAgeDialog.this.dismiss();
                listener.configClose(token);
            }

            @Override
            public void configCancel() {
                SqLogUtil.w("【ConfigAge】configCancel");
                ConfigAgeDialog.this.dismiss();
                listener.configCancel();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.getWebFunctionWrapper().getWebHookDispatcher().addWebHook(0, new SimpleWebHook() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SqLogUtil.i("【ConfigAge】H5页面回调：" + url);
                Uri uri = Uri.parse(url);
                if (Objects.equals(uri.getScheme(), "agelimit") || Objects.equals(uri.getScheme(), "ageLimit")) {
                    if (Objects.equals(uri.getAuthority(), "close")) {
                        SqLogUtil.i("【ConfigAge】H5页面回调关闭");
                        ConfigAgeDialog.this.dismiss();
                        onH5PageListener.configCancel();
                    } else if (Objects.equals(uri.getAuthority(), "pay")) {
                        SqLogUtil.i("【ConfigAge】可以继续下单");
                        ConfigAgeDialog.this.dismiss();
                        onH5PageListener.configSuccess(0);
                    } else if (Objects.equals(uri.getAuthority(), "agreement")) {
                        SqLogUtil.i("【ConfigAge】打开用户协议");
                        // The terms page needs an activity's FragmentManager, so it is opened only
                        // when an activity is found from the web view.
                        Activity activity = ConfigAgeDialog.this.getActivityFromWebView();
                        if (activity != null) {
                            ConfigAgeAgreementDialog.newInstance(UrlSqPlatform.SEA_TERMSOFSERVICE)
                                    .showAllowingStateLoss(activity.getFragmentManager(), "ConfigAgeAgreementDialog");
                        } else {
                            SqLogUtil.e("【ConfigAge】Activity无效, 无法打开用户协议");
                        }
                    }
                    return true;
                }
                // Any other url goes to the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void setUrl(String url) {
        // Only stores the url; the overridden parent version is not called.
        mUrl = url;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history; only on the first page does it dismiss the
        // dialog and report a cancel.
        if (isWebCanGoBack && mWebView != null && mWebView.getRealWebView().canGoBack()) {
            SqLogUtil.i("【ConfigAge】屏蔽系统返回键的监听，前端处理");
            mWebView.getRealWebView().goBack();
        } else {
            SqLogUtil.i("【ConfigAge】H5页面已在首页，回调关闭");
            dismiss();
            if (onH5PageListener != null) {
                onH5PageListener.configCancel();
            }
        }
    }
}
