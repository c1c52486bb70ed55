/*
 * Reports device facts: isMarshmallowOrLater compares the running SDK level against API 23 (M),
 * and isEnabled returns true on every call.
 */
package app.screen;

import app.log.TagLogger;

import android.os.Build;

public final class DeviceSupport {

  private static final TagLogger logger = TagLogger.FACTORY.create("DeviceUtility");

  public static final DeviceSupport INSTANCE = new DeviceSupport();

  public DeviceSupport() {

  }

  public static boolean isMarshmallowOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public static boolean isEnabled() {
    return true;
  }

}
