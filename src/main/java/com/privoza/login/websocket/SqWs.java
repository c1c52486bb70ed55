package com.privoza.login.websocket;

import android.content.Context;
import android.text.TextUtils;

import com.sq.tool.logger.SQLog;
import com.sq.websocket.service.ProtocolConfig;
import com.sq.websocket.service.SqWebSocket;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;

/**
 * WebSocket 连接, 随用户登录/登出重连或断开
 */
public class SqWs extends SqWebSocket {

    private static final String TAG = "【Websocket】";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SqWs sInstance;

    public static SqWs getInstance() {
        if (null == sInstance) {
            synchronized (SqWs.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (null == sInstance) {
                    sInstance = new SqWs();
                }
            }
        }
        return sInstance;
    }

    private SqWs() {
    }

    /**
     * Set only after the host check passes, so init can be retried once a host is configured. It
     * also keeps the user listener from being added more than once.
     */
    private boolean mHasInit;

    public synchronized void init(Context context) {
        if (mHasInit) return;
        MultiConfigBean multiConfig = SqSdkCommonDataRam.getInstance().getMultiConfig();
        // Returning before mHasInit is set means nothing is registered and a later init call can
        // still succeed.
        if (multiConfig == null || TextUtils.isEmpty(multiConfig.wsHost)) {
            SQLog.w(TAG + "WebSocket域名配置为空");
            return;
        }
        mHasInit = true;
        SqWanConfigBean sqWanConfig = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        ProtocolConfig config = new ProtocolConfig();
        config.appKey = SqSdkCommonDataRam.getInstance().getAppKey();
        config.pid = sqWanConfig.getPartner();
        config.gid = sqWanConfig.getGameId();
        config.timestampProvider = System::currentTimeMillis;
        // Each call reads the current user, so the uid follows logins that happen after init. With
        // no user logged in it yields an empty string.
        config.userIdProvider = () -> {
            UserInfo currentUser = UserInfoManager.getInstance().getCurrentUser();
            return currentUser != null ? currentUser.uid : "";
        };
        String host = multiConfig.wsHost;
        SQLog.d(TAG + "WebSocket域名: " + host);
        super.init(context, config, "wss://" + host + "/sub");
        UserInfoManager.getInstance().addUserListener(new UserInfoManager.UserListener() {
            @Override
            public void onLogin(UserInfo oldUser, UserInfo newUser) {
                SQLog.d(TAG + "用户变化, 重连接");
                reconnect();
            }

            @Override
            public void onLogout(UserInfo oldUser) {
                if (isConnected()) {
                    SQLog.w(TAG + "退出登录, 断开连接");
                    disconnect();
                }
            }
        });
    }
}
