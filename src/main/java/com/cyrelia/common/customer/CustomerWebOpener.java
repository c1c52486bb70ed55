/*
 * Opens a web page either in an in-app web view or in a Custom Tab, after appending the common
 * request parameters and, unless the flag says otherwise, the current user's token. Both paths
 * build the address through buildUrl. If launching the Custom Tab throws, the exception is
 * reported and the same raw url falls back to the in-app page with the same flag.
 */
package com.cyrelia.common.customer;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.webview.ui.WebUICreator;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.other.BaseJsObj;
import com.cyrelia.common.other.UrlUtil;
import com.cyrelia.common.ui.web.SQWebAgentGetter;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;

import java.util.Map;

/**
 * 客服渠道的跳转操作
 */
public class CustomerWebOpener {

    /**
     * 打开活动页面
     *
     * @param context     上下文
     * @param url         页面地址
     * @param enableSlide 为true时不拼接token
     */
    public static void openActionWebPage(Context context, String url, boolean enableSlide) {
        // An empty or null url only logs an error, and nothing opens.
        if (!TextUtils.isEmpty(url)) {
            // enableSlide is passed as buildUrl's withoutToken, so true leaves the token off.
            String targetUrl = buildUrl(context, url, enableSlide);
            // The page uses the common agent with a BaseJsObj bound to this context, a tool bar
            // but no title bar, a white background and vertical orientation.
            WebUICreator.with(SQWebAgentGetter.getCommonAgent())
                    .url(targetUrl)
                    .jsInterface(new BaseJsObj(context))
                    .showTitleBar(false)
                    .showToolBar(true)
                    .backgroundColor(Color.WHITE)
                    .startWebPage(context, WebUICreator.PageStyle.PAGE_ORIENTATION_VERTICAL);
        } else {
            SqLogUtil.e("打开的Url为空，不显示");
        }
    }

    private static String buildUrl(Context context, String url, boolean withoutToken) {
        Map<String, String> requestParams = UrlUtil.getCommonParam(context);

        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
        // The token is added only when it is wanted and a user is logged in; with no current user
        // the url carries the common parameters alone.
        if (!withoutToken && userInfo != null) {
            requestParams.put("token", userInfo.token);
        }
        //拼装url地址
        return UrlUtil.constructUrlParam(url, requestParams);
    }

    /**
     * 打开活动页面
     *
     * @param context 上下文
     * @param url     页面地址
     */
    public static void openActionWebPage(Context context, String url) {
        // Defaults to appending the token.
        openActionWebPage(context, url, false);
    }

    /**
     * 通过自定义标签打开web页面
     *
     * @param context     上下文
     * @param url         web 地址
     * @param enableSlide 为true时不拼接token
     */
    public static void openWithCustomTab(Context context, String url, boolean enableSlide) {
        try {
            // There is no empty check here, so any failure from building or launching the url
            // lands in the catch below.
            String targetUrl = buildUrl(context, url, enableSlide);
            SqLogUtil.d("通过CustomTab打开url: " + url);
            CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder().build();
            tabsIntent.launchUrl(context, Uri.parse(targetUrl));
        } catch (Exception e) {
            // The fallback gets the raw url, so the in-app path builds the parameters again
            // itself.
            BuglessAction.reportCatchException(e, "custom tabs error", BuglessActionType.DEV_CATCH);
            //异常情况下，改用内置网页打开
            openActionWebPage(context, url, enableSlide);
        }
    }

}
