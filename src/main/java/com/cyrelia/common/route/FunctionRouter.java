/*
 * Declares a contract that runs a named page or function for an activity, with string constants
 * for those names and for the bundle data key.
 */
package com.cyrelia.common.route;

import android.app.Activity;
import android.os.Bundle;

/**
 * 通过使用路由规则实现跳转
 */
public interface FunctionRouter {

    String TAG = "【Router】";

    String KEY_DATA = "data";

    interface Page {

        String GOTO_CONNECT_ACCOUNT = "goto_connect_account";
    }

    interface Func {
        /**
         * H5 传递分享信息到 Client
         */
        String FUNC_SHARE = "func_share";
    }

    void call(Activity activity, String functionName, Bundle bundle);
}
