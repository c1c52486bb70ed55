/*
 * Lists four share platforms and is marked deprecated.
 */
package com.cyrelia.common.data.share;

/**
 * 分享平台枚举
 */
@Deprecated
public enum SharePlatformType
{
    /**
     * Facebook
     */
    FACEBOOK,

    INSTAGRAM,

    KAKAO,

    LINE
}
