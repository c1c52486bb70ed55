package org.bradalix.lib;

import android.os.Build;

/**
 * The phone maker's family, for the notch lookups: 1 Huawei, 2 MIUI, 3 Oppo, 5 vivo, 8 Lenovo,
 * 9 Freeme, 0 any other.
 */
public class DeviceInfo {
    public static int getDeviceType() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("huawei") || maker.contains("honor")) return 1;
        if (SystemPropertiesHelper.getSystemProperty("ro.miui.ui.version.name").length() != 0) return 2;
        if (maker.contains("oppo")) return 3;
        if (maker.contains("vivo")) return 5;
        if (maker.contains("lenovo")) return 8;
        if (SystemPropertiesHelper.getSystemProperty("ro.build.freeme.label").length() != 0) return 9;
        return 0;
    }

    /** The maker's system version (EMUI, MIUI, ColorOS, Funtouch, Freeme), or null. */
    public static String getRomVersion() {
        String key;
        switch (getDeviceType()) {
            case 1: key = "ro.build.version.emui"; break;
            case 2: key = "ro.miui.ui.version.name"; break;
            case 3: key = "ro.build.version.opporom"; break;
            case 5: key = "ro.vivo.os.version"; break;
            case 9: key = "ro.build.freeme.label"; break;
            default: return null;
        }
        return SystemPropertiesHelper.getProperty(key);
    }
}
