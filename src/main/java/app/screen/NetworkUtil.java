/*
 * Answers whether the device has a usable network, but only after AppGlobals.globalModel.enabled
 * is true. When it is false, the check stops before touching any system service. When it is true,
 * it asks the ConnectivityManager from AppGlobals.context for the active network and logs the
 * result.
 */
package app.screen;

import app.context.AppGlobals;
import app.log.TagLogger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public final static TagLogger logger = TagLogger.FACTORY.create("NetworkUtility");

    public static boolean isNetworkConnected() {
        // This guard must come first, because the later steps read AppGlobals.context.
        if (!AppGlobals.globalModel.enabled) {
            logger.debug("[ Network Connection ] NNG not Initialized");
            return false;
        }
        Context context = AppGlobals.context;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives null, so a null networkInfo counts as disconnected, the same as
        // a present but unconnected one.
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        logger.debug("[ Network Connection ] connected : %s", isConnected);
        return isConnected;
    }

}
