/*
 * Integer error codes from -3700 to -3704; SqAdvertisement passes some of them to a callback's
 * onError when it cannot init or show an ad.
 */
package com.cyrelia.media.ad;

public final class AdError {

    /**
     * 不支持, 无广告插件
     */
    public static final int NOT_SUPPORT = -3700;

    /**
     * 未初始化:
     * - 调用展示广告接口时, 提示该错误
     */
    public static final int NOT_INIT = -3701;

    /**
     * 重复展示
     */
    public static final int DUPLICATE_SHOW = -3702;

    /**
     * 配置错误
     */
    public static final int CONFIG_ERROR = -3703;

    /**
     * 未获得合规
     */
    public static final int NO_CONSENT_ERROR = -3704;
}
