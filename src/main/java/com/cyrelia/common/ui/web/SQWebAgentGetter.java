/*
 * Lazily builds one shared web agent on the first call and returns that same instance afterwards.
 * It registers the user-agent, SSL-error and URL-override hooks as global hooks, in that order. It
 * also wires monitoring to the common thread pool, plugs in the event and exception reporters, and
 * supplies a WebView setup callback.
 */
package com.cyrelia.common.ui.web;

import android.util.Log;
import android.webkit.WebView;

import com.sq.sdk.tool.util.ThreadHelper;
import com.sq.webview.SQWebAgent;
import com.sq.webview.WebHook;
import com.cyrelia.common.exception.BuglessReporter;
import com.cyrelia.common.report.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class SQWebAgentGetter {

    private static SQWebAgent sCommonAgent;

    public static SQWebAgent getCommonAgent() {
        if (sCommonAgent == null) {
            List<WebHook> globalWebHooks = new ArrayList<>();
            //增加伪UA
            globalWebHooks.add(new MockUAWebHook());
            //增加ssl证书错误时的默认处理
            globalWebHooks.add(new SslErrorWebHook());
            globalWebHooks.add(new OverrideUrlWebHook());
            sCommonAgent = new SQWebAgent.Builder()
                    //开启监视并使用公用线程池
                    .enableMonitor(ThreadHelper.getInstance().getExecutor())
                    .setEventReporter(EventReporter.getInstance())
                    .setExceptionReporter(new BuglessReporter())
                    .setGlobalWebHooks(globalWebHooks)
                    .configWebViewSetting(new SQWebAgent.IConfigWebView() {
                        // JavaScript is enabled on the WebView passed in. Remote content debugging
                        // is a static, process-wide switch, turned on only when the
                        // "cyrelia.debug.webview" log tag is loggable at DEBUG, which it is not by
                        // default.
                        @Override
                        public void configWebView(WebView webView) {
                            //必须支持JS
                            webView.getSettings().setJavaScriptEnabled(true);
                            //注意，使用下列方式后，打包时请注意debug日志的输出
                            WebView.setWebContentsDebuggingEnabled(Log.isLoggable("cyrelia.debug.webview", Log.DEBUG));
                        }
                    })
                    .build();
        }
        return sCommonAgent;
    }
}
