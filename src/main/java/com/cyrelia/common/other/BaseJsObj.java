/*
 * Exposes native methods to web page JavaScript, passing JS_FUN_NAME to the base bridge, and
 * splits calls into two paths. Page actions (confirm, plus toolbar, title bar, back, close and
 * refresh, which reach the delegate through setJSPageOperation) go to PageInterfaceDelegate, which
 * forwards them to whatever page setPageProxy last supplied. Function calls go to a
 * DefaultFunctionImpl that holds this bridge so it can reach the WebView's activity.
 * openActionBrowser first reports an event, then defers to the base class.
 */
package com.cyrelia.common.other;

import android.content.Context;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.sq.sdk.tool.util.ThreadHelper;
import com.sq.tool.logger.SQLog;
import com.sq.webview.SQBaseJSInterface;
import com.cyrelia.common.report.EventReporter;

import java.util.HashMap;
import java.util.Map;

public class BaseJsObj extends SQBaseJSInterface
    implements JsInterface.PageInterface, JsInterface.FunctionInterface {

    private static final String TAG = JsInterface.TAG;
    /**
     * Created at field initialisation, so it already exists when the constructor hands it to
     * setJSPageOperation.
     */
    private final PageInterfaceDelegate mPageDelegate = new PageInterfaceDelegate();
    private final JsInterface.FunctionInterface mFunction;

    public BaseJsObj(Context context) {
        super(JsInterface.JS_FUN_NAME, context);
        setJSPageOperation(mPageDelegate);
        // Passing this lets the function implementation call getActivityFromWebView, inherited
        // from the base class, on this same bridge.
        mFunction = new DefaultFunctionImpl(this);
    }

    /**
     * Until this is called with a non-null page, every page action through the delegate is dropped
     * without effect; passing null disables them again.
     */
    public void setPageProxy(JsInterface.JSPageOperationEx page) {
        mPageDelegate.page = page;
    }

    @Override
    @JavascriptInterface
    public void confirm() {
        SQLog.d(TAG + "confirm");
        // Sent through the delegate rather than straight to the page, so confirm gets the same
        // null check and main-thread hop as the other page actions.
        mPageDelegate.confirm();
    }

    @Override
    @JavascriptInterface
    public void showTips(String message) {
        SQLog.d(TAG + "showTips: " + message);
        mFunction.showTips(message);
    }

    @Override
    @JavascriptInterface
    public void openActionBrowser(String url) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("url", url);
        // The event carries the raw URL under "url" and is reported before the base class handles
        // it.
        EventReporter.getInstance().report("open_action_browser", extra);
        super.openActionBrowser(url);
    }

    @Override
    @JavascriptInterface
    public String getAndroidAppInfo() {
        SQLog.d(TAG + "getAndroidAppInfo");
        return mFunction.getAndroidAppInfo();
    }

    @Override
    @JavascriptInterface
    public String getAndroidUserInfo() {
        SQLog.d(TAG + "getAndroidUserInfo");
        return mFunction.getAndroidUserInfo();
    }

    @Override
    @JavascriptInterface
    public void openBindPage() {
        SQLog.d(TAG + "openBindPage");
        mFunction.openBindPage();
    }

    @Override
    @JavascriptInterface
    public void share(String data) {
        SQLog.d(TAG + "share: " + data);
        mFunction.share(data);
    }

    /**
     * Holds the current page and shields it from the bridge: each method drops the call when no
     * page is set and re-posts itself to the UI thread when called from elsewhere.
     */
    private static class PageInterfaceDelegate implements JsInterface.JSPageOperationEx {

        JsInterface.JSPageOperationEx page;

        @Override
        public void refreshToolBar(boolean visible) {
            if (page == null) {
                return;
            }
            // Methods annotated with JavascriptInterface are called on a WebView background
            // thread, so the call is re-posted and this method returns; the re-posted run checks
            // page again, so a page cleared in between drops the call.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadHelper.getInstance().postRunInUiThread(() -> refreshToolBar(visible));
                return;
            }
            SQLog.d(TAG + "refreshToolBar");
            page.refreshToolBar(visible);
        }

        @Override
        public void refreshTitleBar(boolean visible) {
            if (page == null) {
                return;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadHelper.getInstance().postRunInUiThread(() -> refreshTitleBar(visible));
                return;
            }
            SQLog.d(TAG + "refreshTitleBar");
            page.refreshTitleBar(visible);
        }

        @Override
        public void invalidateBack(boolean enable) {
            if (page == null) {
                return;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadHelper.getInstance().postRunInUiThread(() -> invalidateBack(enable));
                return;
            }
            SQLog.d(TAG + "invalidateBack: " + enable);
            page.invalidateBack(enable);
        }

        @Override
        public void close() {
            if (page == null) {
                return;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadHelper.getInstance().postRunInUiThread(this::close);
                return;
            }
            SQLog.d(TAG + "close");
            page.close();
        }

        @Override
        public void refresh() {
            if (page == null) {
                return;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadHelper.getInstance().postRunInUiThread(this::refresh);
                return;
            }
            SQLog.d(TAG + "refresh");
            page.refresh();
        }

        @Override
        public void confirm() {
            if (page == null) {
                return;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadHelper.getInstance().postRunInUiThread(this::confirm);
                return;
            }
            // Unlike the other actions this one is not logged here, since BaseJsObj.confirm
            // already logs it.
            page.confirm();
        }
    }
}
