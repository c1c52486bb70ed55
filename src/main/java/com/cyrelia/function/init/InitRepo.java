/*
 * Runs SDK setup in stages. onApplicationCreate sets up logging, language, hosts, crash handling
 * and reporting from the Application. Three Activity-time steps follow, for platform init,
 * platform init success and overall init success. Device ids flow from DeviceInfo into
 * MediaReporter, and some services start only in the main process. The shared instance holds no
 * state of its own.
 */
package com.cyrelia.function.init;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.sq.hwsocial.platform.hall.SqGameHallManager;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.tool.logger.AndroidLogAdapter;
import com.sq.tool.logger.SQLog;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.disk.DeviceInfo;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.httpdns.SqHttpDnsHelper;
import com.cyrelia.common.privacy.SdkPrivacy;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.ProcessUtil;
import com.cyrelia.diagnostic.DiagnosticAssistantHelper;
import com.cyrelia.language.MultiLanguages;
import com.cyrelia.media.ad.SqAdvertisement;
import com.cyrelia.media.statistics.event.reporter.MediaReporter;
import com.cyrelia.touch.TouchReporter;

public class InitRepo {

    private static volatile InitRepo sInstance;

    public static InitRepo getInstance() {
        if (sInstance == null) {
            synchronized (InitRepo.class) {
                if (sInstance == null) {
                    sInstance = new InitRepo();
                }
            }
        }
        return sInstance;
    }

    private InitRepo() {
    }

    private static final String TAG = "【Init】";

    public void onApplicationCreate(Application application) {
        // Runs before anything else so the log adapter is in place before the first log line here.
        initLog(application);
        SqLogUtil.v(TAG + "onApplicationCreate");
        MultiLanguages.init(application);
        UrlSqPlatform.setUpHost();

        BuglessAction.init(application);

        EventReporter.getInstance().init(application);

        // MediaReporter is initialised before its unique id is read; that id is stored as the
        // afId, and once DeviceInfo refreshes the device id it is passed back to MediaReporter as
        // the custom id.
        MediaReporter.getInstance().init(application);
        final String afId = MediaReporter.getInstance().getUniqueId(application);
        DeviceInfo.getInstance().setAfId(afId);
        DeviceInfo.getInstance().refreshDev(deviceId -> MediaReporter.getInstance().setCustomId(application, deviceId));

        // Reported only after EventReporter.init above.
        EventReporter.getInstance().reportAppStart();

        // Other processes still get the reporters above but skip diagnostics and touch reporting.
        if (ProcessUtil.isMainProcess(application)) {
            DiagnosticAssistantHelper.init(application);
            TouchReporter.getInstance().init();
        }
    }

    /**
     * canLog is read once and captured, so the adapter keeps that answer for the process; the
     * warning goes through android Log directly, so it prints even when the adapter refuses all
     * output.
     */
    private void initLog(Application application) {
        final boolean canLog = SqLogUtil.canLog(application);
        if (!canLog) {
            Log.w("sq_sdk", application.getPackageName() + "非debug版本, 不开启日志.");
        }
        SQLog.replaceLogAdapter(new AndroidLogAdapter("sq_sdk") {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return canLog;
            }
        }, AndroidLogAdapter.class);
    }

    public void onInit(Activity activity) {
        SqLogUtil.v(TAG + "onPlatformInit");
        // Clears any current user before setRamEnable(true), so each init starts with no user
        // held.
        UserInfoManager.getInstance().clearCurrentUser();
        UserInfoManager.getInstance().setRamEnable(true);
        SqHttpDnsHelper.getInstance().initHttpDns();
    }

    public void onPlatformInitSuccess(Activity activity) {
        SqLogUtil.v(TAG + "onPlatformInitSuccess");
        DevManager.refreshGaid();
        SqGameHallManager.getInstance().init(activity);
    }

    public void onInitSuccess(Activity activity) {
        SqLogUtil.v(TAG + "onInitSuccess");
        SqAdvertisement.getInstance().init(activity, null);
        MediaReporter.getInstance().setUserConsent(SdkPrivacy.getInstance().getConsentMap());
    }
}
