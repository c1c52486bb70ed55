/*
 * Singleton state for a popup: a logger tagged ProgressDialogHelper, a main-thread Handler, a weak
 * PopupWindow reference and a showing flag.
 */
package app.popup;

import app.log.TagLogger;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

public final class PopupHelper {

    public static final PopupHelper INSTANCE;

    public static final TagLogger logger;

    public static final Handler mainHandler;

    /**
     * A weak reference does not keep the window alive.
     */
    public static WeakReference<PopupWindow> popupRef;

    public static boolean showing;

    static {
        INSTANCE = new PopupHelper();
        logger = TagLogger.FACTORY.create("ProgressDialogHelper");
        // Bound to the main looper, so posted work runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
