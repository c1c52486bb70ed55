/*
 * Holds the settings shared by every web view built from one agent, fixed at build time through
 * Builder. These are a set-up callback for each new WebView, a list of hooks that every dispatcher
 * starts with, and two reporters. WebHookDispatcher copies the global hooks and calls reportLoad
 * once per finished page. reportLoad does its work on the monitor executor, so nothing is reported
 * unless enableMonitor was given an executor.
 */
package com.sq.webview;

import android.webkit.WebView;

import com.sq.tools.report.event.IEventReporter;
import com.sq.tools.report.exception.IExceptionReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * What every web view made with it shares: its settings, the global hooks and, when the monitor
 * is on, reports of each page load (event "sq_web_load") and of load errors.
 */
public class SQWebAgent {

    /**
     * Sets up a new web view before anything loads in it.
     */
    public interface IConfigWebView {
        void configWebView(WebView webView);
    }

    private final Executor mMonitorExecutor;
    private final IEventReporter mEventReporter;
    private final IExceptionReporter mExceptionReporter;
    private final List<WebHook> mGlobalWebHooks;
    private final IConfigWebView mConfigWebView;

    private SQWebAgent(Builder builder) {
        mMonitorExecutor = builder.mMonitorExecutor;
        mEventReporter = builder.mEventReporter;
        mExceptionReporter = builder.mExceptionReporter;
        // Copying and then wrapping means later changes to the builder's list, or later builds
        // from it, leave this agent's hooks as they are, and callers of getGlobalWebHooks cannot
        // change them.
        mGlobalWebHooks = Collections.unmodifiableList(new ArrayList<>(builder.mGlobalWebHooks));
        mConfigWebView = builder.mConfigWebView;
    }

    public List<WebHook> getGlobalWebHooks() {
        return mGlobalWebHooks;
    }

    /**
     * Does nothing when configWebViewSetting was never given a callback. SQWebView calls this
     * right after creating its WebView, before the script object and the clients are added.
     */
    public void configWebView(WebView webView) {
        if (mConfigWebView != null) {
            mConfigWebView.configWebView(webView);
        }
    }

    public void reportLoad(String url, long costMillis, int errorCode, String description) {
        // With no executor the call is dropped, even when reporters are set.
        if (mMonitorExecutor == null) {
            return;
        }
        // The reporters run on the executor's thread, not on the web view's thread, with the
        // arguments captured at the time of the call.
        mMonitorExecutor.execute(() -> {
            if (mEventReporter != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("url", url);
                params.put("cost", costMillis);
                params.put("error_code", errorCode);
                mEventReporter.report("sq_web_load", params);
            }
            // Zero means no main-frame error was seen for the page. For example, code -6 with both
            // reporters set gives one event and one exception whose message reads "web load error
            // -6: " followed by the description.
            if (errorCode != 0 && mExceptionReporter != null) {
                mExceptionReporter.reportException(new Exception("web load error " + errorCode + ": " + description),
                        errorCode, "web load error", url);
            }
        });
    }

    public static class Builder {
        private Executor mMonitorExecutor;
        private IEventReporter mEventReporter;
        private IExceptionReporter mExceptionReporter;
        private final List<WebHook> mGlobalWebHooks = new ArrayList<>();
        private IConfigWebView mConfigWebView;

        /**
         * Reports each page load, on the given executor.
         */
        public Builder enableMonitor(Executor executor) {
            mMonitorExecutor = executor;
            return this;
        }

        public Builder setEventReporter(IEventReporter reporter) {
            mEventReporter = reporter;
            return this;
        }

        public Builder setExceptionReporter(IExceptionReporter reporter) {
            mExceptionReporter = reporter;
            return this;
        }

        public Builder setGlobalWebHooks(List<WebHook> webHooks) {
            // Replaces the list instead of appending to it; null leaves it empty.
            mGlobalWebHooks.clear();
            if (webHooks != null) {
                mGlobalWebHooks.addAll(webHooks);
            }
            return this;
        }

        public Builder configWebViewSetting(IConfigWebView configWebView) {
            mConfigWebView = configWebView;
            return this;
        }

        public SQWebAgent build() {
            return new SQWebAgent(this);
        }
    }
}
