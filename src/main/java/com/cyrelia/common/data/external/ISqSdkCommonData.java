/*
 * Contract for SDK-wide shared data: the parsed config files and SDK version info, plus saving and
 * reading the app key. SqSdkCommonDataRam implements it.
 */
package com.cyrelia.common.data.external;

import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;

public interface ISqSdkCommonData {
    /**
     * 获取37wan_config.xml 的配置信息
     */
    SqWanConfigBean getSqWanConfig();

    /**
     * 获取multiconfig.properties文件
     * @return MultiConfigBean
     */
    MultiConfigBean getMultiConfig();

    /**
     * 获取sdk版本号信息
     */
    SqInfoBean getSqInfo();

    /**
     * 缓存app key到磁盘
     */
    void saveAppKey(String appKey);

    /**
     * 取出appKey
     */
    String getAppKey();

    /**
     * 取出code
     */
    String getCodeOfLogin();
}
