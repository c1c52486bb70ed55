/*
 * Each call builds a new string map from three sources: the installed package's versionName, the
 * SDK config held in memory, and the current user. A source that is null is skipped, so its keys
 * are absent rather than mapped to null.
 */
package com.cyrelia.diagnostic;

import android.app.Application;
import android.content.pm.PackageManager;

import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.sq.diagnostic.assistant.other.IBusinessParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's ids that the diagnostic assistant shows and sends with each log upload, read when
 * asked, so that they follow login and device-id changes.
 */
public class BusinessParameters implements IBusinessParameters {

    private final Application mApplication;

    public BusinessParameters(Application application) {
        mApplication = application;
    }

    @Override
    public String getDeviceId() {
        return DevManager.getDev();
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<>();
        try {
            // If the package lookup throws, the map simply has no version key, and the remaining
            // ids are still filled in.
            params.put("version", mApplication.getPackageManager()
                    .getPackageInfo(mApplication.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
            // the running package is always installed
        }
        SqWanConfigBean config = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        // With no config in memory, both pid and gid are left out together.
        if (config != null) {
            params.put("pid", config.getPartner());
            params.put("gid", config.getGameId());
        }
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();
        // With no current user, uid is absent, so the map can come back holding only version or
        // nothing at all.
        if (user != null) {
            params.put("uid", user.uid);
        }
        return params;
    }
}
