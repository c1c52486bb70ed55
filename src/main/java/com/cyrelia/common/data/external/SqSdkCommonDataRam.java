/*
 * Parses each SDK config source on first request and keeps the bean in memory for later calls,
 * with one shared instance. A parse that yields null leaves the field unset, so the next call
 * parses again. The wan config is also copied to disk storage the first time it parses, and the
 * app key is compressed on save and expanded on read.
 */
package com.cyrelia.common.data.external;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.SqZipString;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.SpSqWanConfig;
import com.cyrelia.common.data.disk.SqSdkConfigDisk;
import com.cyrelia.common.data.parser.MultiConfigParser;
import com.cyrelia.common.data.parser.SqInfoParser;
import com.cyrelia.common.data.parser.SqWanConfigParser;

/**
 * sdk用到的一些公共数据, 无论反射api层还是数据层都会用到, 比如加载sdk配置文件等
 */
public class SqSdkCommonDataRam implements ISqSdkCommonData {
    private SqWanConfigBean mSqWanConfigBean;
    private MultiConfigBean mMultiConfigBean;
    private SqInfoBean mSqInfoBean;

    private SqSdkCommonDataRam() {

    }

    public static ISqSdkCommonData getInstance() {
        return MSqSdkConfigHolder.INSTANCE;
    }

    /**
     * The holder is initialized when getInstance first touches it, and JVM class initialization
     * makes that happen once.
     */
    private static final class MSqSdkConfigHolder {
        static final ISqSdkCommonData INSTANCE = new SqSdkCommonDataRam();
    }

    @Override
    public SqWanConfigBean getSqWanConfig() {
        if (mSqWanConfigBean == null) {
            // 1. 加载数据
            mSqWanConfigBean = new SqWanConfigParser().parse();

            if (null == mSqWanConfigBean) {
                SqLogUtil.e("SqWanConfigBean is null....!!! ");
                return null;
            }

            // 2. 存储到磁盘
            SpSqWanConfig spSqWanConfig = SqSdkConfigDisk.getInstance().getSqWanConfig();

            spSqWanConfig.setGID(mSqWanConfigBean.getGameId());
            spSqWanConfig.setPID(mSqWanConfigBean.getPartner());
            spSqWanConfig.setRefer(mSqWanConfigBean.getRefer());
        }
        return mSqWanConfigBean;
    }

    @Override
    public MultiConfigBean getMultiConfig() {
        if (mMultiConfigBean == null) {
            mMultiConfigBean = new MultiConfigParser().parse();
            if (null == mMultiConfigBean) {
                SqLogUtil.e("mMultiConfigBean is null....!!! ");
                return null;
            }
        }
        return mMultiConfigBean;
    }

    @Override
    public SqInfoBean getSqInfo() {
        if (mSqInfoBean == null) {
            mSqInfoBean = new SqInfoParser().parse();
            if (null == mSqInfoBean) {
                SqLogUtil.e("mSqInfoBean is null....!!!!");
                return null;
            }
        }
        return mSqInfoBean;
    }

    @Override
    public void saveAppKey(String appKey) {
        // Compressed with SqZipString before storage; getAppKey applies the matching
        // zipString2Json, so callers get back the original string.
        appKey = SqZipString.json2ZipString(appKey);
        SqSdkConfigDisk.getInstance().getLocalAppKey().saveAppKey(appKey);
    }

    @Override
    public String getAppKey() {
        String appKey = SqSdkConfigDisk.getInstance().getLocalAppKey().getAppKey();
        appKey = SqZipString.zipString2Json(appKey);
        return appKey;
    }

    @Override
    public String getCodeOfLogin() {
        // Returns the constant "0" on every call; nothing here reads a login code.
        return "0";
    }
}
