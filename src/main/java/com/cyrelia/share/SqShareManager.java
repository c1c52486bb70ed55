/*
 * Routes share requests to one of several platform share implementations by name. The constructor
 * registers four built-in platforms and then any IShare plugins, keyed by lowercase name so
 * lookups ignore case. share looks up the handler and wraps the caller's callback to log results
 * and to show a toast when the target app is missing. onActivityResult forwards activity results
 * to every registered handler.
 */
package com.cyrelia.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sq.channel.base.R;
import com.sq.hwsocial.platform.share.FacebookShare;
import com.sq.hwsocial.platform.share.IShare;
import com.sq.hwsocial.platform.share.InstagramShare;
import com.sq.hwsocial.platform.share.KakaoShare;
import com.sq.hwsocial.platform.share.LineShare;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.tool.logger.SQLog;
import com.cyrelia.common.constants.SqShareError;
import com.cyrelia.common.data.share.IShareMedia;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.ui.widget.ToastView;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.plugin.PluginManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SqShareManager {

    private static final String TAG = "【Share】";

    private static SqShareManager sInstance;

    public static SqShareManager getInstance() {

        if (sInstance == null) {
            synchronized (SqShareManager.class) {
                if (sInstance == null) {
                    sInstance = new SqShareManager();
                }
            }
        }

        return sInstance;
    }

    private final Map<String, IShare> mShareMap = new HashMap<>();

    private SqShareManager() {
        addShareImpl(new FacebookShare());
        addShareImpl(new InstagramShare());
        addShareImpl(new LineShare());
        addShareImpl(new KakaoShare());

        // Plugins are added after the built-ins, so a plugin reporting, say, "Facebook" replaces
        // FacebookShare.
        List<IShare> plugins = PluginManager.getInstance().getPlugins(IShare.class);

        for (IShare it : plugins) {
            addShareImpl(it);
        }
    }

    private void addShareImpl(IShare share) {
        if (share == null) {
            return;
        }

        String name = share.name();

        // Handlers with null or empty names are logged and dropped, since they could never be
        // looked up.
        if (TextUtils.isEmpty(name)) {
            SQLog.w(TAG + share + "的分享名称为空, 忽略");
            return;
        }

        // Locale.US keeps lowercasing stable across device locales; under a Turkish locale, for
        // example, "LINE" would otherwise not become "line".
        name = name.toLowerCase(Locale.US);

        if (mShareMap.containsKey(name)) {
            SQLog.w(TAG + "覆盖已有的" + name + ": " + mShareMap.get(name));
        }

        mShareMap.put(name, share);
    }

    public void share(Activity activity, String shareType, ShareContentType contentType, IShareMedia content
            , IShare.Callback callback) {
        // shareType must be non-null. It is lowercased the same way as the map keys, so "Kakao"
        // finds a handler registered as "kakao".
        String shareTypeLower = shareType.toLowerCase(Locale.US);

        IShare share = mShareMap.get(shareTypeLower);

        if (share == null) {
            SqLogUtil.e(TAG + "不支持分享类型: " + shareType);

            // Unknown types fail through a UI callback wrapper with the UNSUPPORTED code instead
            // of throwing.
            if (callback != null) {
                IShare.UICallbackWrapper.wrapper(callback).onError(shareTypeLower, SqShareError.UNSUPPORTED,
                        "不支持分享到" + shareType);
            }

            return;
        }

        // A final copy used inside the anonymous callback to name the platform in the uninstalled
        // toast.
        final IShare shareFinal = share;

        share.share(activity, contentType, content, new IShare.Callback() {
            @Override
            public void onSuccess(String type) {
                SqLogUtil.i(TAG + type + "分享成功");

                if (callback != null) {
                    callback.onSuccess(type);
                }
            }

            @Override
            public void onCancel(String type) {
                SqLogUtil.w(TAG + type + "取消分享");

                if (callback != null) {
                    callback.onCancel(type);
                }
            }

            @Override
            public void onError(String type, int code, String message) {
                SqLogUtil.e(TAG + type + "分享失败 " + message);

                // Only the UNINSTALLED error shows a toast, which formats the platform's readable
                // name into a localized message; the caller's callback still gets the error
                // afterwards.
                if (code == SqShareError.UNINSTALLED) {
                    ToastView.show(activity, String.format(SqResUtilEx.getStringById(R.string.str_sy37_share_uninstall_tips)
                            , shareFinal.readableName()));
                }

                if (callback != null) {
                    callback.onError(type, code, message);
                }
            }
        });
    }

    /**
     * Forwards each result to all non-null handlers without filtering by request code.
     */
    @SuppressWarnings("unused")
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Collection<IShare> cols = mShareMap.values();

        for (IShare it : cols) {
            if (it != null) {
                it.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
