/*
 * Contracts shared by the JavaScript bridge: its log tag and bridge name, a page confirm hook
 * combined with the library's page operations, and the native functions scripts may call.
 */
package com.cyrelia.common.other;

import com.sq.webview.view.JSPageOperation;

public interface JsInterface {
    
    String TAG = "【JS】";
    String JS_FUN_NAME = "Tools";

    //page interface
    interface PageInterface {
        void confirm();
    }

    interface JSPageOperationEx extends PageInterface, JSPageOperation {
    }

    //function interface
    interface FunctionInterface {
        void showTips(String message);
        String getAndroidAppInfo();
        String getAndroidUserInfo();
        void openBindPage();
        void share(String data);
    }
}
