/*
 * Shares images or links by sending an ACTION_SEND intent, wrapped in a chooser, to one fixed app
 * package and waiting for its Activity result. share checks that the package is installed, builds
 * the intent by content type, and stores a UI-thread callback; onActivityResult later matches its
 * request code and reports success or cancel. Image files are exposed through ShareFileProvider
 * unless the media already carries a Uri.
 */
package com.sq.hwsocial.platform.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.constants.SqShareError;
import com.cyrelia.common.data.share.IShareMedia;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.data.share.ShareImageBean;
import com.cyrelia.common.data.share.ShareWebBean;
import com.cyrelia.common.util.ScaffoldingUtil;

import java.io.File;

public class IntentShare implements IShare {
    private final String mName;
    private final String mReadableName;
    private final String mPkg;

    private final int mReqCode;

    /**
     * Only the callback from the latest share is kept, so an earlier pending share reports its
     * result to the newer callback.
     */
    private Callback mCallback;

    public IntentShare(String name, String pkg) {
        // Derives the readable name, for example "line" becomes "Line".
        this(name, capitalize(name), pkg);
    }

    public IntentShare(String name, String readableName, String pkg) {
        mName = name;
        mReadableName = readableName;
        mPkg = pkg;

        // Deriving the code from name plus package gives each platform its own request code, which
        // onActivityResult compares against.
        mReqCode = ScaffoldingUtil.absHashCode(name + pkg);
    }

    @Override
    public void share(Activity activity, ShareContentType type, IShareMedia content, Callback callback) {
        SqLogUtil.d(TAG + mName + "分享" + content);
        // Wrapping happens before any branch so that every error, including one raised on the
        // worker thread below, reaches the caller on the main thread.
        mCallback = UICallbackWrapper.wrapper(callback);
        if(AppUtils.isAppExist(activity, mPkg)) {
            if (type == ShareContentType.PHOTO) {
                final ShareImageBean bean = (ShareImageBean) content;
                // Resolving the image Uri checks the file on disk, so it runs off the caller's
                // thread; the chooser is then launched from that worker.
                ThreadHelper.getInstance().execute(() -> {
                    Uri uri = getImageUri(activity, bean);
                    if (uri != null) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setPackage(mPkg);
                        // The chooser has no title; the request code routes the result back to
                        // onActivityResult.
                        activity.startActivityForResult(Intent.createChooser(intent, null), mReqCode);
                    } else {
                        SqLogUtil.e(TAG + mName + "无法获取分享内容的Uri");
                        mCallback.onError(mName, SqShareError.CONTENT_INVALID, "无法获取分享内容的Uri");
                    }
                });
            } else if (type == ShareContentType.LINK) {
                final ShareWebBean bean = (ShareWebBean) content;

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Only the page URL is sent, as plain text.
                intent.putExtra(Intent.EXTRA_TEXT, bean.getWebPageUrl());
                intent.setPackage(mPkg);
                activity.startActivityForResult(Intent.createChooser(intent, null), mReqCode);
            } else {
                SqLogUtil.e(TAG + mName + "不支持分享" + type + "类型");
                mCallback.onError(mName, SqShareError.UNSUPPORTED, "不支持分享" + type + "类型");
            }
        } else {
            SqLogUtil.e(TAG + mName + "(" + mPkg + ")应用未安装");
            mCallback.onError(mName, SqShareError.UNINSTALLED, "应用未安装");
        }
    }

    private Uri getImageUri(Context context, ShareImageBean bean) {
        // A Uri supplied with the media takes precedence and skips the file checks.
        if(bean.getImageUri() != null) {
            return bean.getImageUri();
        }
        File uriFile = bean.getImageFile(context);
        // Missing, non-regular or empty files yield null, which share reports as CONTENT_INVALID.
        if(uriFile == null || !uriFile.exists() || !uriFile.isFile() || uriFile.length() <= 0) {
            return null;
        }

        ComponentName componentName = new ComponentName(context, ShareFileProvider.class);
        try {
            // The authority is read from the manifest entry for ShareFileProvider instead of being
            // hard-coded.
            ProviderInfo providerInfo = context.getPackageManager().getProviderInfo(componentName, PackageManager.GET_META_DATA);
           return FileProvider.getUriForFile(context, providerInfo.authority, uriFile);
        } catch (PackageManager.NameNotFoundException e) {
            SqLogUtil.e(TAG + "请检查AndroidManifest中是否定义了FileProvider");
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early when no share has been started on this instance.
        if(mCallback == null) {
            return;
        }
        if (requestCode == mReqCode) {
            if (resultCode == Activity.RESULT_OK) {
                mCallback.onSuccess(mName);
            } else {
                mCallback.onCancel(mName);
            }
        }
    }

    @Override
    public String name() {
        return mName;
    }

    @Override
    public String readableName() {
        return mReadableName;
    }

    /**
     * Title-cases only the first char: "kakao" becomes "Kakao"; null, empty or already capitalized
     * input returns the same string.
     */
    public static String capitalize(String str) {
        if(TextUtils.isEmpty(str)) {
            return str;
        }
        int strLen = str.length();
        char firstCodePoint = str.charAt(0);
        char newCodePoint = Character.toTitleCase(firstCodePoint);
        if (firstCodePoint == newCodePoint) {
            // already capitalized
            return str;
        }
        char[] newChars = new char[strLen];
        newChars[0] = newCodePoint;
        str.getChars(1, strLen, newChars, 1);
        return String.valueOf(newChars);
    }
}
