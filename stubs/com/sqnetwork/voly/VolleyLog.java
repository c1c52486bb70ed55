// Stand-in for the maker's network module (com.sqnetwork.voly), written from its callers: its log,
// through android.util.Log under the tag "Volley". VERBOSE follows Log.isLoggable("Volley", VERBOSE).
package com.sqnetwork.voly;

import android.util.Log;

import java.util.Locale;

public final class VolleyLog {

    public static final String TAG = "Volley";

    public static boolean VERBOSE = Log.isLoggable(TAG, Log.VERBOSE);

    private VolleyLog() {
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, String.format(Locale.US, format, args));
    }

    public static void e(Throwable t, String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args), t);
    }
}
