package com.cyrelia.common.data.bean;

/**
 * The SDK's own version (meta-data __sq_sdk_version).
 */
public class SqInfoBean {
    public String sdkVersion;
}
