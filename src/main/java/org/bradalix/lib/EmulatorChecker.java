/*
 * Returns the name of the first emulator whose mark file exists, then checks the Genymotion maker
 * string and the qemu kernel property, and returns "" when nothing matches.
 */
package org.bradalix.lib;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Names the emulator the game runs in, from the marks each one leaves; "" on a device.
 */
public class EmulatorChecker {
    private static final String[][] MARK_FILES = {
            {"BlueStacks", "/data/.bluestacks.prop"},
            {"Nox", "/system/bin/nox-prop"},
            {"LDPlayer", "/system/bin/ldinit"},
            {"MuMu", "/system/lib/libnemuVMprop.so"},
            {"MEmu", "/system/bin/microvirtd"},
    };

    public static String getEmulatorName(Context context) {
        for (String[] mark : MARK_FILES) {
            // Rows are tried in table order, so when several mark files exist the earlier row's
            // name wins.
            if (new File(mark[1]).exists()) return mark[0];
        }
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.contains("Genymotion")) return "Genymotion";
        if ("1".equals(SystemPropertiesHelper.getProperty("ro.kernel.qemu"))) return "qemu";
        return "";
    }
}
