/*
 * Static pass-through to the DeviceInfo singleton: each method fetches DeviceInfo.getInstance()
 * and forwards one call, so callers need no instance. getDev has no value until
 * DeviceInfo.refreshDev has cached a dev.
 */
package com.cyrelia.common.data.disk;

/**
 * dev id 管理器
 */
public class DevManager {

    public DevManager() {
    }

    /**
     * 获取唯一设备id
     * @return 注意有可能为null
     */
    public static String getDev() {
        return DeviceInfo.getInstance().getDev();
    }

    public static String getGaid() {
        return DeviceInfo.getInstance().getGaid();
    }

    public static String getAndroidId() {
        return DeviceInfo.getInstance().getAndroidId();
    }

    public static String getAfId() {
        return DeviceInfo.getInstance().getAfId();
    }

    public static String getFirebaseId() {
        return DeviceInfo.getInstance().getFirebaseId();
    }

    /**
     * 重新获取gaid
     */
    public static void refreshGaid() {
        DeviceInfo.getInstance().refreshGaid();
    }


}
