/*
 * Runs SDK initialization by starting M activation. On success it builds the HTTP DNS host
 * mapping, then either shows an update dialog or reports success at once. An activation failure is
 * passed to onInitFail unchanged. When the dialog is shown, onInitSuccess waits until it is
 * dismissed.
 */
package com.cyrelia.function.init.business;

import android.app.Activity;
import android.content.Context;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqUpdateConfigBean;
import com.cyrelia.common.net.httpdns.SqHttpDnsHelper;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.function.init.SdkInitListener;
import com.cyrelia.function.init.SqInitError;
import com.cyrelia.sqchannel.ui.UpdateDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK初始化， 激活流程
 */
public class PlatformInit {

    private static final String TAG = "【Init】";

    public void init(final SdkInitListener listener) {
        new MActiveHelper().active(new MActiveHelper.ActiveListener() {

            // Builds the DNS mapping only after activation has applied the response's API host,
            // then decides on the update dialog.
            @Override
            public void onActiveSuccess(SqUpdateConfigBean configBean) {
                // 构建HTTPDNS域名映射
                SqHttpDnsHelper.getInstance().buildDnsHost();

                handleUpdate(listener, configBean);
            }

            @Override
            public void onActiveFail(SqInitError error) {
                listener.onInitFail(error);
            }
        });
    }

    private void handleUpdate(final SdkInitListener listener, SqUpdateConfigBean configBean) {
        Context context = SQContextWrapper.getApplicationContext();
        // A null configBean, from a response without "game", skips the dialog and takes the else
        // branch.
        if (null != configBean && configBean.checkUpdate(context)) {
            SqLogUtil.d(TAG + "触发显示更新弹窗");
            // The update state is saved before the Activity check, so it is kept even when no
            // dialog can be shown.
            SqUpdateConfigBean.save(true, configBean.mUpdateType);

            // 开始显示升级弹窗
            final Activity activity = SqAtyRef.getInstance().getActivity();
            if (null == activity || activity.isFinishing()) {
                SqLogUtil.w(TAG + "Activity无效, 无法显示更新弹窗");
                listener.onInitSuccess();
                return;
            }

            Map<String, Object> eventRecord = new HashMap<>();
            eventRecord.put("type", configBean.mUpdateType);
            eventRecord.put("url", configBean.mUrl);
            eventRecord.put("title", configBean.mTitle);
            eventRecord.put("content", configBean.mContent);
            EventReporter.getInstance().reportPageShow("更新弹窗", eventRecord);

            // The first flag is true only when mUpdateType is 1. For example, a type of 2 passes
            // false.
            UpdateDialog dialog = UpdateDialog.newInstance(
                    (configBean.mUpdateType == 1),
                    configBean.mContent,
                    configBean.mUrl
            );
            // Init completes on dismissal, so the success callback waits until the dialog is
            // closed.
            dialog.setOnDismissListener(dialog1 -> listener.onInitSuccess());
            SqAtyRef.showDialogFragment(activity, dialog, "UpdateDialog");
        } else {
            // 刷新持久化
            SqUpdateConfigBean.save(false);
            listener.onInitSuccess();
        }
    }

}
