/*
 * Sets up a diagnostic assistant at application start when a shared config flag allows it. It
 * initializes the sensor manager, builds the log config, registers default TCP probe and
 * route-trace targets, and installs a callback that reports each assistant event for analytics.
 * Opening the assistant page pauses the sensor manager, and closing it resumes it. On a
 * non-emulator device, a one-shot sensor callback then shows the assistant over the current
 * activity.
 */
package com.cyrelia.diagnostic;

import android.app.Activity;
import android.app.Application;

import com.sq.diagnostic.assistant.DiagnosticAssistant;
import com.sq.diagnostic.assistant.other.LogConfig;
import com.sq.sdk.tool.util.DeviceUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.util.SqAtyRef;

import java.util.HashMap;
import java.util.Map;

public class DiagnosticAssistantHelper {

    public static void init(Application app) {
        // When the flag is off, nothing is initialized and the sensor callback below is never
        // registered.
        if (!SqSdkCommonDataRam.getInstance().getMultiConfig().buglessEnable) {
            SqLogUtil.w("关闭诊断助手功能");
            return;
        }
        DiagnosticSensorManager.getInstance().init(app);
        LogConfig config = new LogConfig(app);
        // Console printing for the assistant follows the same switch the shared log utility uses
        // for this app.
        config.logPrintEnable = SqLogUtil.canLog(app);
        DiagnosticAssistant.getInstance()
                .setLogConfig(config)
                .setServerHost("https://api.diagnostics.example/")
                .addDefaultTcpingConfig("games-portal.example", 80)
                .addDefaultTcpingConfig("play-site.example", 80)
                .addDefaultTcpingConfig("api.diagnostics.example", 80)
                .addDefaultTcpingConfig("google.com", 80)
                .addDefaultMtrConfig("games-portal.example", 31)
                .setBusinessParameters(new BusinessParameters(app))
                .setCallBack(new DiagnosticAssistant.CallBack() {
                    @Override
                    public void onHomePageShow() {
                        SqLogUtil.i("诊断助手显示了");
                        // Sensor handling is paused here and resumed in onHomePageClose, so the
                        // two calls must stay paired or sensor triggers stay off after a close.
                        DiagnosticSensorManager.getInstance().onPause();
                        EventReporter.getInstance().report("diagnostic_assistant_home_show");
                    }

                    @Override
                    public void onHomePageClose() {
                        SqLogUtil.i("诊断助手关闭了");
                        DiagnosticSensorManager.getInstance().onResume();
                        EventReporter.getInstance().report("diagnostic_assistant_home_close");
                    }

                    @Override
                    public void onUpdateLogSuccess() {
                        SqLogUtil.i("日志上传成功");
                        EventReporter.getInstance().report("diagnostic_assistant_update_log_success");
                    }

                    @Override
                    public void onUpdateLogFail(int failCode, String failMsg) {
                        SqLogUtil.i("日志上传失败");
                        // The failure code is sent as a string, alongside the message under
                        // reason_fail; the log retrieval failure handler builds the same two-key
                        // map.
                        Map<String, Object> map = new HashMap<>();
                        map.put("fail_code", String.valueOf(failCode));
                        map.put("reason_fail", failMsg);
                        EventReporter.getInstance().report("diagnostic_assistant_update_log_fail", map);
                    }

                    @Override
                    public void onLogRetrievalSuccess() {
                        SqLogUtil.i("日志回捞成功");
                        EventReporter.getInstance().report("diagnostic_assistant_log_retrieval_success");
                    }

                    @Override
                    public void onLogRetrievalFail(int failCode, String failMsg) {
                        SqLogUtil.i("日志回捞失败");
                        Map<String, Object> map = new HashMap<>();
                        map.put("fail_code", String.valueOf(failCode));
                        map.put("reason_fail", failMsg);
                        EventReporter.getInstance().report("diagnostic_assistant_log_retrieval_fail", map);
                    }
                })
                .init(app);
        // On an emulator the assistant is still initialized, but no sensor event will open it.
        if (DeviceUtils.isEmulator(app)) {
            return;
        }
        // Open the assistant once, on the first sensor trigger, over the current activity
        DiagnosticSensorManager.getInstance().registerSensorChangedCallback((event) -> {
            // Unregistering first means later sensor events do not run this again, even when the
            // check below skips showing.
            DiagnosticSensorManager.getInstance().unregisterSensorChangedCallback();
            Activity activity = SqAtyRef.getInstance().getActivity();
            // A finishing or destroyed activity cannot host the page, so in that case the single
            // trigger is used up without showing anything.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                DiagnosticAssistant.show(activity);
            }
        });
    }
}
