package app.error;

import android.content.Context;
import android.widget.Toast;

import app.context.AppGlobals;
import app.log.TagLogger;

/**
 * Receives the failure of an ApiCall: the HTTP or result code, the error type code and the message.
 */
public class ApiCallExceptionHandler {

    public static final TagLogger logger = TagLogger.FACTORY.create("ApiCallExceptionHandler");

    /**
     * Logs the failure and shows its message as a toast once the SDK has a context.
     */
    public void showErrorToast(int code, int subCode, String message) {
        logger.warn("api error %s(%s): %s", code, subCode, message);
        Context context = AppGlobals.context;
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
