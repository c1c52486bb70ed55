package com.cyrelia.common.util;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the context the SDK runs in: the base context from the Application's attachBaseContext,
 * then the game activity from the platform init.
 */
public class SQContextWrapper {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
        if (context instanceof Activity) {
            SqAtyRef.getInstance().setActivity((Activity) context);
        }
    }

    /**
     * The application context once the Application is attached; before that, the context given to
     * init.
     */
    public static Context getApplicationContext() {
        if (sContext == null) {
            return null;
        }
        Context app = sContext.getApplicationContext();
        return app != null ? app : sContext;
    }

    /**
     * The context given to init, as an Activity. Throws ClassCastException while it is not one.
     */
    public static Activity getActivity() {
        return (Activity) sContext;
    }
}
