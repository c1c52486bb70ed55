/*
 * Lazily created singleton that a host Application forwards its lifecycle calls to.
 * attachBaseContext gives the base context to SQContextWrapper and SpUtils and returns the context
 * produced by MultiLanguages.attach. onCreate hands the Application first to InitRepo and then to
 * PluginManager.
 */
package com.cyrelia.application;

import android.app.Application;
import android.content.Context;

import com.sq.sdk.tool.util.SpUtils;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.function.init.InitRepo;
import com.cyrelia.language.MultiLanguages;
import com.cyrelia.plugin.PluginManager;

public class SqApplicationLike {
    /**
     * This is volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile SqApplicationLike sInstance;

    public static SqApplicationLike getInstance() {
        if (sInstance == null) {
            synchronized (SqApplicationLike.class) {
                if (sInstance == null) {
                    sInstance = new SqApplicationLike();
                }
            }
        }
        return sInstance;
    }

    private SqApplicationLike() {
    }

    /**
     * 在Application attachBaseContext中调用 用于适配多语言
     */
    public Context attachBaseContext(Context base) {
        SQContextWrapper.init(base);
        SpUtils.getInstance().setContext(base);
        return MultiLanguages.attach(base);
    }


    /**
     * 在Application onCreate方法中调用，用于初始化SDK及插件的一些操作
     */
    public void onCreate(Application application) {
        InitRepo.getInstance().onApplicationCreate(application);
        PluginManager.getInstance().onApplicationCreate(application);
    }
}
