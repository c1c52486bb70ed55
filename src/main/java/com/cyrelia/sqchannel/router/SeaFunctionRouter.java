/*
 * Handles named actions for the overseas build. One action opens the connect-account panel for a
 * logged-in user. Another parses JSON share data and hands it to SqShareManager as an image or a
 * web link. A Base64 image is decoded on a ThreadHelper background task, and a URL image arrives
 * through DownloadUtil's callback; both post back to the UI thread before shareBitmap runs. Each
 * failure is logged and the share is dropped without telling the caller.
 */
package com.cyrelia.sqchannel.router;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.sq.sdk.tool.util.ThreadHelper;
import com.sq.tool.logger.SQLog;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.data.share.ShareImageBean;
import com.cyrelia.common.data.share.ShareWebBean;
import com.cyrelia.common.route.FunctionRouter;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.DownloadUtil;
import com.cyrelia.share.SqShareManager;
import com.privoza.login.SqLoginManager;

import org.json.JSONObject;

/**
 * 原酷云, 功能路由: 海外版本.
 *
 */
public class SeaFunctionRouter implements FunctionRouter {

    @Override
    public void call(Activity activity, String action, Bundle bundle) {
        // action must be non-null because equals is called on it. Actions other than the two
        // handled ones are ignored.
        if (action.equals("goto_connect_account")) {
            // 绑定帐号
            if (!UserInfoManager.getInstance().isLogin()) {
                // With no logged-in user, the call does nothing and nothing is logged.
                return;
            }
            SqLoginManager.getInstance().showPanelDialog(activity, "SUB_PAGE_CONNECT_ACCOUNT");
        } else if (action.equals("func_share") && bundle != null) {
            // The share payload is the JSON string stored under "data". A null bundle means the
            // share branch is never entered.
            String params = bundle.getString("data");
            share(activity, params);
        }
    }

    //region 分享
    private void share(Activity activity, String params) {
        // Covers both null and empty payloads.
        if (TextUtils.isEmpty(params)) {
            SQLog.w("【Router】无分享数据, 无法分享");
            return;
        }
        // Sharing needs an activity that is not finishing.
        if (activity == null || activity.isFinishing()) {
            SQLog.w("【Router】Activity异常, 无法分享");
            return;
        }
        // 解析数据
        try {
            // Keys read are platform, type, imageData, imageUrl and link. For example,
            // {"platform":"p","type":"link","link":"u"} goes to shareLink with "u".
            JSONObject obj = new JSONObject(params);
            String platform = obj.optString("platform");
            if (TextUtils.isEmpty(platform)) {
                SQLog.w("【Router】分享平台为空, 无法分享");
                return;
            }
            String type = obj.optString("type");
            // optString returns "" for a missing key, so a missing type ends in the
            // unsupported-type branch.
            if ("image".equals(type)) {
                // 图片分享
                String imageData = obj.optString("imageData");
                // When both imageData and imageUrl are present, imageData wins.
                if (!TextUtils.isEmpty(imageData)) {
                    // Base64
                    shareBitmapBase64(activity, platform, imageData);
                } else {
                    // 图片URL
                    String imageUrl = obj.optString("imageUrl");
                    shareImageUrl(activity, platform, imageUrl);
                }
            } else if ("link".equals(type)) {
                // 连接分享
                String link = obj.optString("link");
                shareLink(activity, platform, link);
            } else {
                SQLog.w("【Router】不支持分享类型: " + type);
            }
        } catch (Exception e) {
            // Catches the JSONException from a malformed payload and any error in the synchronous
            // steps. Errors inside the async tasks are handled there.
            SQLog.e("【Router】分享解析异常", e);
        }
    }

    /**
     * 图片分享, 分享的是URL
     *
     * @param activity 页面
     * @param platform 平台
     * @param imageUrl 图片URL
     */
    private void shareImageUrl(Activity activity, String platform, String imageUrl) {
        // Whatever thread the download callback arrives on, the share itself is posted to the UI
        // thread.
        DownloadUtil.downloadBitmap(imageUrl, new DownloadUtil.DownloadCallback<Bitmap>() {
            @Override
            public void onDownloaded(Bitmap result) {
                ThreadHelper.getInstance().postRunInUiThread(() -> shareBitmap(activity, platform, result));
            }

            @Override
            public void onError(Throwable e) {
                SQLog.w("【Router】图片下载失败, 无法分享", e);
            }
        });
    }

    /**
     * 图片分享, 分享的是图片Base64字符串
     *
     * @param imageData Base64
     */
    private void shareBitmapBase64(Activity activity, String platform, String imageData) {
        if (TextUtils.isEmpty(imageData)) {
            SQLog.w("【Router】无图片数据, 无法分享");
            return;
        }
        // Base64 and bitmap decoding run on a background thread, off the UI thread.
        ThreadHelper.getInstance().execute(() -> {
            try {
                // Strips a data-URI prefix. In "data:image/png;base64,XYZ", "base64," is at index
                // 15, so substring(22) gives "XYZ". Without the prefix, the whole string is
                // decoded.
                int index = imageData.indexOf("base64,");
                String str = index >= 0 ? imageData.substring(index + 7) : imageData;
                // Invalid Base64 throws IllegalArgumentException, which the catch below logs.
                byte[] bytes = Base64.decode(str, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // decodeByteArray returns null when the bytes are not a supported image format.
                if (bitmap == null) {
                    SQLog.w("【Router】图片Base64解析失败, 无法分享");
                    return;
                }
                ThreadHelper.getInstance().postRunInUiThread(() -> shareBitmap(activity, platform, bitmap));
            } catch (Exception e) {
                SQLog.w("【Router】图片Base64解析异常, 无法分享", e);
            }
        });
    }

    /**
     * 分享bitmap
     */
    private void shareBitmap(Activity activity, String platform, Bitmap bitmap) {
        // The bitmap is wrapped as PHOTO content. The last share argument is null.
        ShareImageBean shareImageBean = new ShareImageBean();
        shareImageBean.setImage(bitmap);
        SqShareManager.getInstance().share(activity, platform, ShareContentType.PHOTO, shareImageBean, null);
    }

    /**
     * 连接分享
     */
    private void shareLink(Activity activity, String platform, String link) {
        // Only the page URL is set on the link content.
        ShareWebBean shareWebBean = new ShareWebBean();
        shareWebBean.setWebPageUrl(link);
        SqShareManager.getInstance().share(activity, platform, ShareContentType.LINK, shareWebBean, null);
    }
    //endregion
}
