package com.cyrelia.push;

import android.content.Context;

/**
 * A push channel plugin; PluginManager starts it once the SDK init succeeds.
 */
public interface IPush {

    void init(Context context);
}
