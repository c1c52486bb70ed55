/*
 * Stores a display mode id in the window layout params' preferred-mode field without applying the
 * params.
 */
package org.bradalix.lib;

import android.view.WindowManager;

public final class DisplayModeHelper {

  /**
   * 使用指定的显示模式
   */
  public static void setPreferredDisplayMode(WindowManager.LayoutParams lp, int modeId) {
    lp.preferredDisplayModeId = modeId;
  }
}
