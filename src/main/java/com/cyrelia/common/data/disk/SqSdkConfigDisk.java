/*
 * Holds one instance each of the three disk-backed config stores, all created together on the
 * first getInstance call, so every caller shares the same SpLocalAppKey, SpMultiConfig and
 * SpSqWanConfig objects.
 */
package com.cyrelia.common.data.disk;

/**
 * 用来和磁盘设配的数据
 */
public class SqSdkConfigDisk {
    private static SqSdkConfigDisk sInstance;
    private SpLocalAppKey mSpLocalAppKey;
    private SpMultiConfig mSpMultiConfig;
    private SpSqWanConfig mSpSqWanConfig;

    private SqSdkConfigDisk() {
        mSpLocalAppKey = new SpLocalAppKey();
        mSpMultiConfig = new SpMultiConfig();
        mSpSqWanConfig = new SpSqWanConfig();
    }

    public static SqSdkConfigDisk getInstance() {
        if(sInstance == null) {
            sInstance = new SqSdkConfigDisk();
        }

        return sInstance;
    }

    public SpLocalAppKey getLocalAppKey() {
        return mSpLocalAppKey;
    }

    public SpSqWanConfig getSqWanConfig() {
        return mSpSqWanConfig;
    }

    public SpMultiConfig getSqMultiConfig() {
        return mSpMultiConfig;
    }
}
