/*
 * Keeps one static Handler bound to the main looper, built at class load, plus DEFAULT_ID.
 */
package app.screen;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

  public static final int DEFAULT_ID = 0;

  private static final Handler handler = new Handler(Looper.getMainLooper());

}
