// Stand-in for the maker's tool module (com.sq.sdk.tool.util), written from its callers: values
// kept in the app's SharedPreferences, one preferences file per name. Before setContext every get
// answers its default and every put is dropped.
package com.sq.sdk.tool.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpUtils {

    private static final SpUtils sInstance = new SpUtils();

    private volatile Context mContext;

    private SpUtils() {
    }

    public static SpUtils getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    private SharedPreferences sp(String file) {
        Context context = mContext;
        return context == null ? null : context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String getString(String file, String key) {
        SharedPreferences sp = sp(file);
        return sp == null ? null : sp.getString(key, null);
    }

    public void putString(String file, String key, String value) {
        SharedPreferences sp = sp(file);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public boolean getBoolean(String file, String key) {
        return getBoolean(file, key, false);
    }

    public boolean getBoolean(String file, String key, boolean def) {
        SharedPreferences sp = sp(file);
        return sp == null ? def : sp.getBoolean(key, def);
    }

    public void putBoolean(String file, String key, boolean value) {
        SharedPreferences sp = sp(file);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public int getInt(String file, String key) {
        return getInt(file, key, 0);
    }

    public int getInt(String file, String key, int def) {
        SharedPreferences sp = sp(file);
        return sp == null ? def : sp.getInt(key, def);
    }

    public void putInt(String file, String key, int value) {
        SharedPreferences sp = sp(file);
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public Long getLong(String file, String key, long def) {
        SharedPreferences sp = sp(file);
        return sp == null ? def : sp.getLong(key, def);
    }

    public void putLong(String file, String key, long value) {
        SharedPreferences sp = sp(file);
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }
}
