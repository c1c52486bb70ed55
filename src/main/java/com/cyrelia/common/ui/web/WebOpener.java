/*
 * Opens a server-supplied activity page in the SDK's web UI. The URL first gets the common
 * parameters and, when present, the current user's uid and token. It is then shown without a title
 * bar, with a toolbar and a BaseJsObj JS interface, in an orientation read from its own
 * "orientation" query parameter.
 */
package com.cyrelia.common.ui.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.webview.ui.WebUICreator;
import com.cyrelia.common.other.BaseJsObj;
import com.cyrelia.common.other.UrlUtil;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;

import java.util.Map;

public class WebOpener {

    /**
     * 打开活动webactivity页面
     * 有登录信息时内部会自动添加uid，token
     * @param url 服务端返回的URL
     */
    public static void openActionWebPage(Context context, String url) {
        String actionUrl = buildUrl(context, url, true, true);

        // buildUrl returns an empty or null origin unchanged, so such input stops here with only
        // an error log.
        if (TextUtils.isEmpty(actionUrl)) {
            SqLogUtil.e("打开的Url为空，不显示");
            return;
        }

        SqLogUtil.i("actionWebActivity Url: " + url);
        WebUICreator.with(SQWebAgentGetter.getCommonAgent())
                .url(actionUrl)
                .jsInterface(new BaseJsObj(context))
                .showTitleBar(false)
                .showToolBar(true)
                .startWebPage(context, handleOrientation(actionUrl));
    }

    private static String buildUrl(Context context, String origin, boolean addToken, boolean addUid) {
        if (TextUtils.isEmpty(origin)) {
            return origin;
        }
        Map<String, String> commonParams = UrlUtil.getCommonParam(context);
        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.uid;
        }
        String token = "";
        if (userInfo != null) {
            token = userInfo.token;
        }

        // uid and token are each added only when requested and non-empty. A logged-out user, with
        // no UserInfo, therefore gets just the common parameters.
        if (addUid && !TextUtils.isEmpty(uid)) {
            commonParams.put("uid", uid);
        }
        if (addToken && !TextUtils.isEmpty(token)) {
            commonParams.put("token", token);
        }

        return UrlUtil.constructUrlParam(origin, commonParams);
    }

    /**
     * 处理打开的活动页的方向
     *
     * @param origin url
     * @return PageStyle
     */
    private static WebUICreator.PageStyle handleOrientation(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return WebUICreator.PageStyle.PAGE_ORIENTATION_FOLLOW;
        }
        // 处理 orientation 字段
        int toOrientation = -1;
        try {
            // A missing parameter makes parseInt(null) throw, and so does text like "abc". Any
            // exception leaves -1, which falls through to FOLLOW.
            toOrientation = Integer.parseInt(Uri.parse(origin).getQueryParameter("orientation"));
        } catch (Exception e) {
        }
        if (toOrientation < 0) {
            // 如果没有设置 orientation 字段，不进行处理
            return WebUICreator.PageStyle.PAGE_ORIENTATION_FOLLOW;
        }
        SqLogUtil.d("配置orientation=" + toOrientation);
        // 0 maps to landscape and 1 to portrait; any other non-negative value, such as 2, follows
        // the current orientation.
        if (toOrientation == 0) {
            // 横屏
            return WebUICreator.PageStyle.PAGE_ORIENTATION_HORIZONTAL;
        } else if (toOrientation == 1) {
            // 竖屏
            return WebUICreator.PageStyle.PAGE_ORIENTATION_VERTICAL;
        }
        return WebUICreator.PageStyle.PAGE_ORIENTATION_FOLLOW;
    }

}
