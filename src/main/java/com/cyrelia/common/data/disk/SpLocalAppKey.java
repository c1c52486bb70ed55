package com.cyrelia.common.data.disk;

import com.sq.sdk.tool.util.SpUtils;

/**
 * The app key that signs requests, kept on disk.
 */
public class SpLocalAppKey {
    private static final String FILE = "sq_local_app_key";
    private static final String KEY = "app_key";

    public void saveAppKey(String appKey) {
        SpUtils.getInstance().putString(FILE, KEY, appKey);
    }

    public String getAppKey() {
        return SpUtils.getInstance().getString(FILE, KEY);
    }
}
