/*
 * Starts the touch-collection SDK only after a user logs in. init registers a login listener. On a
 * login while an activity is available, the listener removes itself and calls init(Context). That
 * method checks the config flag, gives TTAction a supplier for the current uid and starts
 * collection, and results are reported as events. mEnable gates both init steps.
 */
package com.cyrelia.touch;

import android.content.Context;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.touch.CollectCallback;
import com.sq.touch.TTAction;
import com.cyrelia.common.data.bean.SqTouchConfigBean;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqAtyRef;

import java.util.Map;

/**
 * 按压SDK
 */
public class TouchReporter {
    private static final String TAG = "【TouchReporter】";
    //region 私有成员变量
    private static volatile TouchReporter sInstance;

    /**
     * Uses the same double-checked locking as a lazy singleton.
     */
    public static TouchReporter getInstance() {
        if (sInstance == null) {
            synchronized (TouchReporter.class) {
                if (sInstance == null) {
                    sInstance = new TouchReporter();
                }
            }
        }
        return sInstance;
    }

    /**
     * 按压模块是否可用
     */
    private boolean mEnable = false;
    //endregion

    //region 构造方法
    private TouchReporter() {
        try {
            // While mEnable is false, both init methods return early.
            mEnable = true;
        } catch (Throwable e) {
            SqLogUtil.e(TAG + "SDK不包含按压模块, 不支持按压功能");
        }
    }
    //endregion

    //region 方法
    /**
     * 初始化方法
     */
    public void init() {
        if (!mEnable) {
            return;
        }
        // This only registers the listener; nothing is collected until a login event arrives.
        UserInfoManager.getInstance().addUserListener(mLoginObserver);
    }

    /**
     * 登录监听
     */
    private final UserInfoManager.UserListener mLoginObserver = new UserInfoManager.UserListener() {
        @Override
        public void onLogin(UserInfo oldUser, UserInfo newUser) {
            // With no activity at login, the listener stays registered and tries again on the next
            // login.
            if (SqAtyRef.getInstance().getActivity() == null) {
                return;
            }
            // 只监听一次
            UserInfoManager.getInstance().removeUserListener(mLoginObserver);
            // 这时再初始化按压SDK
            init(SqAtyRef.getInstance().getActivity());
        }
    };

    /**
     * 初始化方法
     */
    private void init(Context context) {
        if (!mEnable) {
            return;
        }
        // 判断配置是否可以采集数据
        if (!SqTouchConfigBean.getInstance().isTouch()) {
            // The listener was removed before this call, so a disabled flag means no later login
            // re-checks it.
            return;
        }
        // 初始化采集数据的部分
        SqLogUtil.d(TAG + "初始化按压");
        /**
         * 配置角色
         */
        TTAction.getInstance().setGetUserInterface(() -> {
            // 获取当前的帐号
            UserInfo user = UserInfoManager.getInstance().getCurrentUser();
            // TTAction calls this supplier on demand, so it returns the user current at that
            // moment, or null when nobody is logged in.
            if (user != null) {
                return user.uid;
            }
            return null;
        });
        TTAction.getInstance().initCollect(context, new CollectCallback() {
            @Override
            public void onSuccess(Map map) {
                // Reporting errors are caught so they do not escape into the SDK callback.
                try {
                    // 收集按压数据
                    EventReporter.getInstance().report("touch_information_37_sea", map);
                } catch (Exception e) {
                    SqLogUtil.e(TAG + "按压数值上报异常");
                }
            }

            @Override
            public void onFail() {
                // A failed init is only logged and is never retried.
                SqLogUtil.e(TAG + "按压初始化失败");
            }
        });
    }
    //endregion
}
