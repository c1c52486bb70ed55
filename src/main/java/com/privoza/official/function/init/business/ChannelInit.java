/*
 * Runs channel activation at SDK start: it reports open events, sends the S-layer activation
 * request, and then decides which privacy step ends the flow, whether that request succeeded or
 * failed. On first open it shows the first-run terms consent, optionally requesting permissions
 * before or after it. On later opens it compares the server's protocol version with the one saved
 * locally and shows a re-sign dialog only when the server's is higher. Each branch shown ends in
 * one listener call, either directly or from a dialog callback. The last agreed protocol version
 * is kept under KEY_RESIGN_PRIVACY_VERSION, so a re-sign is asked only once per version.
 */
package com.privoza.official.function.init.business;

import android.app.Activity;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqPermissionConfigBean;
import com.cyrelia.common.data.bean.SqSwitchBean;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.privacy.SdkPrivacy;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.util.SqAppFlagUtil;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.common.util.permission.OnPermissionCallback;
import com.cyrelia.common.util.permission.SqPermissionUtil;
import com.cyrelia.function.init.SdkInitListener;
import com.cyrelia.function.init.SqInitError;
import com.cyrelia.media.statistics.event.reporter.MediaReporter;
import com.cyrelia.platform.business.net.PlatformHttp;
import com.cyrelia.platform.ui.FirstLoginAgreementCommonDialog;
import com.cyrelia.privacy.ConsentInformation;
import com.cyrelia.privacy.IPrivacy;
import com.cyrelia.sqchannel.privacy.SqPrivacyManager;

import java.util.List;

/**
 * 渠道激活业务
 */
public class ChannelInit {

    /**
     * Preference key in the "sq_prefs_sea" store that holds the latest protocol version the user
     * agreed to. checkPrivacyUpdate reads it, and in this class only savePrivacyVersion writes it.
     */
    private static final String KEY_RESIGN_PRIVACY_VERSION = "KEY_RESIGN_PRIVACY_VERSION";
    private static final String TAG = "【Init】";

    /**
     * 上报启动事件并进行激活
     */
    public void init(final SdkInitListener listener) {
        // Open events are reported before the activation request is sent, so they do not depend on
        // its outcome.
        report();
        active(listener);
    }

    /**
     * 首次打开时上报首次打开事件，每次都上报app启动事件
     */
    private void report() {
        if (SqAppFlagUtil.isFirstOpen()) {
            SqLogUtil.i(TAG + "首次打开，日志上报");
            MediaReporter.getInstance().reportFirstOpen();
        }
        //app启动事件
        MediaReporter.getInstance().reportAppOpen();
    }

    /**
     * Sends the S-layer activation request. Success passes the parsed protocol bean, which is
     * itself null when the response has no protocol object, and failure passes null. The privacy
     * check therefore always runs, and a network failure alone does not fail init.
     */
    private void active(final SdkInitListener listener) {
        new SActiveHelper().active(new SActiveHelper.SActiveListener() {
            @Override
            public void onInitSuccess(SActiveHelper.SActiveBean bean) {
                checkPrivacy(bean, listener);
            }

            @Override
            public void onInitFail(SqInitError error) {
                checkPrivacy(null, listener);
            }
        });
    }

    /**
     * 首次运行时弹出服务条款对话框，
     * 非首次运行则检查协议是否需要重签
     */
    private void checkPrivacy(SActiveHelper.SActiveBean bean, final SdkInitListener listener) {
        // On later launches only a possible re-sign is checked, and the first-run consent dialog
        // is not shown again.
        if (!SqAppFlagUtil.isFirstOpen()) {
            SqLogUtil.d(TAG + "非首次运行, 检查协议是否有更新");
            checkPrivacyUpdate(bean, listener);
            return;
        }

        // Permissions may be requested here, before the agreement dialog, or after consent in
        // onConsented. saveIfFirstOpen is called just before each of these requests.
        if (SqPermissionConfigBean.getInstance().canShowAgreementBefore()) {
            //首次运行，在协议弹窗前申请权限
            SqPermissionConfigBean.getInstance().saveIfFirstOpen();
            // The permission request does not block, so the agreement dialog is shown straight
            // after it starts.
            checkPermission();
        }
        showFirstAgreement(bean, listener);
    }

    private void checkPermission() {
        List<String> permissions = SqPermissionConfigBean.getInstance().getPermissions();
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null) {
            SqLogUtil.e("activity 为空");
        }
        // Only the granted callback is implemented and it only logs, so the permission outcome
        // does not change the activation result.
        SqPermissionUtil.with(activity)
                .permissions(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> granted, boolean isAll) {
                        SqLogUtil.d("【Permission】权限都同意了");
                    }
                });
    }

    /**
     * 显示首次服务条款弹窗，用户同意时渠道激活结束，用户拒绝时激活失败
     */
    private void showFirstAgreement(final SActiveHelper.SActiveBean bean, final SdkInitListener listener) {
        // When the server switch disables the user protocol, full consent is recorded and
        // confirmed to the platform without any dialog, the version is saved and activation
        // succeeds.
        if (SqSwitchBean.getInstance().isUserProtocolDisable()) {
            SqLogUtil.w(TAG + "用户协议配置不显示服务条款弹窗, 渠道激活结束");
            SdkPrivacy.getInstance().setAllUserConsent();
            PlatformHttp.confirmPrivacy(true);
            savePrivacyVersion(bean);
            listener.onInitSuccess();
            return;
        }
        final Activity activity = SqAtyRef.getInstance().getActivity();
        // Without a usable activity the dialog cannot be hosted, so the error is reported and init
        // fails with sub-code -1, the same code showResignPrivacy uses for this case.
        if (activity == null || activity.isFinishing()) {
            SqLogUtil.w(TAG + "Activity无效, 无法显示服务条款弹窗, 渠道激活结束");
            BuglessAction.reportCatchException(new IllegalStateException("Activity Invalid"), "服务条款无法显示", BuglessActionType.S_INIT);
            listener.onInitFail(new SqInitError(SqInitError.ERROR_SDK_FIRST_AGREEMENT, "Activity Invalid", -1, null));
            return;
        }
        // Sub-codes are shared with the re-sign flow: -1 for an invalid activity, -2 when the user
        // rejects, and -3 when showing the dialog throws IllegalArgumentException.
        try {
            SqLogUtil.d(TAG + "安装后首次运行, 显示服务条款弹窗");
            EventReporter.getInstance().reportPageShow("首次激活服务条款弹窗");

            // The consent request goes through SqPrivacyManager with no extras, and its listener
            // decides the init result.
            SqPrivacyManager.getInstance().requestConsent(activity, null, new IPrivacy.OnConsentListener() {
                @Override
                public void onConsented(ConsentInformation information) {
                    SqLogUtil.i(TAG + "同意服务条款, 渠道激活结束");
                    PlatformHttp.confirmPrivacy(true);
                    savePrivacyVersion(bean);
                    // The post-consent permission request runs only when the config allows it
                    // after the agreement, and it does not delay onInitSuccess.
                    if (SqPermissionConfigBean.getInstance().canShowAgreementAfter()) {
                        //首次运行，在同意协议后申请权限
                        SqPermissionConfigBean.getInstance().saveIfFirstOpen();
                        checkPermission();
                    }
                    listener.onInitSuccess();
                }

                @Override
                public void onDenied() {
                    // A rejection is still confirmed to the platform, as false, and no version is
                    // saved.
                    PlatformHttp.confirmPrivacy(false);
                    listener.onInitFail(new SqInitError(SqInitError.ERROR_SDK_FIRST_AGREEMENT, "Reject", -2, null));
                }
            });
        } catch (IllegalArgumentException e) {
            BuglessAction.reportCatchException(e, "服务条款显示异常", BuglessActionType.S_INIT);
            listener.onInitFail(new SqInitError(SqInitError.ERROR_SDK_FIRST_AGREEMENT, "Dialog Error", -3, e.getMessage()));
        }
    }

    /**
     * 检查是否需要重新签署服务条款
     */
    private void checkPrivacyUpdate(final SActiveHelper.SActiveBean bean, final SdkInitListener listener) {
        // A null bean comes from a failed activation request or from a response without a protocol
        // object; with nothing to compare, init succeeds.
        if (bean == null) {
            SqLogUtil.w(TAG + "无重签弹窗配置, 渠道激活结束");
            listener.onInitSuccess();
            return;
        }
        // A re-sign needs both the server flag and a positive version, and parseSActiveBean stores
        // 0 when the version is missing.
        if (!bean.needResignPrivacy || bean.privacyVersion <= 0) {
            SqLogUtil.w(TAG + "配置无需显示重签弹窗, 渠道激活结束");
            listener.onInitSuccess();
            return;
        }
        SqLogUtil.i(TAG + "协议更新, version: " + bean.privacyVersion);
        final int localConfigVersion = SpUtils.getInstance().getInt("sq_prefs_sea", KEY_RESIGN_PRIVACY_VERSION);
        // For example, server version 3 against a stored 2 shows the dialog, while server 3
        // against a stored 3 skips it.
        if (bean.privacyVersion > localConfigVersion) {
            //进行协议更新签署
            showResignPrivacy(bean, listener);
        } else {
            //配置版本号没有大于上次保存的版本号，忽略
            SqLogUtil.w(TAG + "配置version小于等于本地version(" + localConfigVersion + "), 无需显示重签弹窗, 渠道激活结束");
            listener.onInitSuccess();
        }
    }

    /**
     * 显示重签协议
     */
    private void showResignPrivacy(final SActiveHelper.SActiveBean bean, final SdkInitListener listener) {
        final Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            SqLogUtil.w(TAG + "Activity无效, 无法显示重签弹窗, 渠道激活结束");
            BuglessAction.reportCatchException(new IllegalStateException("Activity Invalid"), "重签弹窗无法显示", BuglessActionType.S_INIT);
            listener.onInitFail(new SqInitError(SqInitError.ERROR_SDK_RESIGN_PRIVACY, "Activity Invalid", -1, null));
            return;
        }

        try {
            SqLogUtil.d(TAG + "显示重签弹窗");
            EventReporter.getInstance().reportPageShow("重签协议弹窗");

            // Style 999 is the re-sign popup style, which DefaultPrivacy.reportDialogShow also
            // maps to its own page name.
            FirstLoginAgreementCommonDialog dialog = FirstLoginAgreementCommonDialog.newInstance(999);
            dialog.setAcceptListener(new FirstLoginAgreementCommonDialog.AgreementAcceptListener() {
                @Override
                public void onAccept() {
                    SqLogUtil.i(TAG + "同意重签协议, 渠道激活结束");
                    // The two-argument confirmPrivacy call is used only on this re-sign path.
                    // Saving the version afterwards stops the same version from being asked again.
                    PlatformHttp.confirmPrivacy(true, 2);
                    savePrivacyVersion(bean);
                    EventReporter.getInstance().reportBtnClick("agreement_resigned_agree");
                    listener.onInitSuccess();
                }

                @Override
                public void onReject() {
                    // A rejection leaves the stored version unchanged, so the dialog returns on
                    // the next launch while the server version stays higher.
                    listener.onInitFail(new SqInitError(SqInitError.ERROR_SDK_RESIGN_PRIVACY, "Reject", -2, null));
                }
            });
            // The dialog is non-cancelable, so it can only close through accept or reject, and
            // each of these completes the listener.
            dialog.setCancelable(false);
            SqAtyRef.getInstance().showDialogFragment(dialog);
        } catch (IllegalArgumentException e) {
            BuglessAction.reportCatchException(e, "重签弹窗显示异常", BuglessActionType.S_INIT);
            listener.onInitFail(new SqInitError(SqInitError.ERROR_SDK_RESIGN_PRIVACY, "Dialog Error", -3, e.getMessage()));
        }
    }

    /**
     * Only positive versions are written. A null bean or version 0 leaves the stored value as it
     * is, so a first-run consent without protocol config records nothing.
     */
    private void savePrivacyVersion(final SActiveHelper.SActiveBean bean) {
        if (bean != null && bean.privacyVersion > 0) {
            SpUtils.getInstance().putInt("sq_prefs_sea", KEY_RESIGN_PRIVACY_VERSION, bean.privacyVersion);
        }
    }
}
