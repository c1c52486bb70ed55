package com.cyrelia.platform37.user;

/**
 * Plain lowercase string constants; compare them with equals, since values may come from other
 * sources.
 */
public interface SqAccountType {
    /**
     * 未知的渠道账号，当SDK获取到的渠道账号无法识别，或者不属于当前SDK时，使用
     */
    String UNKNOWN = "unknown";

    /**
     * 游客账号
     */
    String GUEST = "guest";

    /**
     * 海外服标准账号
     */
    String STANDARD = "standard";

    /**
     * google play game service 服务登录信息
     */
    String PGS = "pgs";

    /**
     * facebook账号
     */
    String FACEBOOK = "facebook";

    String LINE = "line";

    String GOOGLE = "google";
}
