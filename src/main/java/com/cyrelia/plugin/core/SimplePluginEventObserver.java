/*
 * No-op observer that serves as the Plugin annotation's default. PluginContentProvider turns that
 * default into null, so plugins registered from meta-data get no instance of it.
 */
package com.cyrelia.plugin.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * 空实现, 作为默认监听
 */
public class SimplePluginEventObserver implements PluginEventObserver {

    @Override
    public void onPluginContentProvider(Context context) {

    }

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void onInit(Activity activity) {

    }

    @Override
    public void onInitSuccess() {

    }
}
