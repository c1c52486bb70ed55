package com.cyrelia.plugin.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * 监听插件生命周期事件
 */
public interface PluginEventObserver {

    /**
     * 插件提供者 初始化完成. 拿到 Context
     *
     * @param context Context
     */
    void onPluginContentProvider(Context context);

    /**
     * Application调用
     *
     * @param application Application
     */
    void onApplicationCreate(Application application);

    /**
     * 初始化时调用
     *
     * @param activity Activity
     */
    void onInit(Activity activity);

    /**
     * 初始化成功
     */
    void onInitSuccess();

}
