/*
 * Discovers plugins from this provider's own manifest meta-data when the provider is created,
 * registers them with the PluginManager singleton, and then sends the first lifecycle event. Each
 * meta-data entry maps a name of the form prefix:type:key to a comma-separated list of class
 * names. Each class is loaded and its Plugin annotation read. Its interface and observer are then
 * resolved, and its version is looked up under the same name in the application's meta-data. For a
 * single non-channel class, the result is also checked against the name before a PluginInfo is
 * built. The content methods serve no data.
 */
package com.cyrelia.plugin.core;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.sq.tool.logger.SQLog;
import com.cyrelia.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 依靠 provider 自动获取插件信息
 */
public final class PluginContentProvider extends ContentProvider {

    public static final String TAG = "【Plugin】";

    @Override
    public boolean onCreate() {
        // Collection must come first, because observers are created inside addPlugin and the event
        // below reaches only plugins registered by then.
        collectPlugin();
        // Provider 自动获取, 必须在这里手动调用
        PluginManager.getInstance().onPluginContentProvider(getContext());
        return false;
    }

    private void collectPlugin() {
        SQLog.m(TAG).it("sq_sdk", "Provider自动获取插件信息");
        Bundle bundle = readMetaData();
        // metaData is null when the provider declares none, and this check covers that case as
        // well as an empty bundle.
        if (bundle == null || bundle.isEmpty()) {
            SQLog.m(TAG).wt("sq_sdk", "mata-data没有指定插件信息, 无法加载插件");
            return;
        }
        List<PluginManager.PluginInfo> pluginList = buildPluginInfo(bundle);
        for (PluginManager.PluginInfo pluginInfo : pluginList) {
            PluginManager.getInstance().addPlugin(pluginInfo);
        }
    }

    private List<PluginManager.PluginInfo> buildPluginInfo(Bundle bundle) {
        // Versions come from the application-level meta-data, which is read once here and looked
        // up by the same name as the provider entry.
        final Bundle data = getAppMetaData();
        List<PluginManager.PluginInfo> pluginInfoList = new ArrayList<>(bundle.size());
        Set<String> keySet = bundle.keySet();
        for (String key : keySet) {
            // key 格式: 前缀:类型:标识, 如 xxxxx:iap:google
            String className = bundle.getString(key);
            // A value that is not a string reads as null here, so it is skipped just like an empty
            // one.
            if (className == null || className.isEmpty()) {
                continue;
            }
            // com.cyrelia.plugin.xxxxx,xxxxx,xxxxx
            String[] clsArray = className.split(",");
            for (String cls : clsArray) {
                Class<?> clz;
                try {
                    // The single-argument Class.forName also runs the class's static initializers.
                    clz = Class.forName(cls);
                } catch (ClassNotFoundException e) {
                    SQLog.m(TAG).wt("sq_sdk", key + "配置的类 " + cls + "不存在");
                    continue;
                }
                Plugin plugin = clz.getAnnotation(Plugin.class);
                if (plugin == null) {
                    // 该类没有声明插件注解
                    SQLog.m(TAG).wt("sq_sdk", key + "配置的类 " + cls + "没有Plugin注解");
                    continue;
                }
                // A missing application entry, or one whose value is not a string, gives
                // "unknown".
                String version = data.getString(key, "unknown");
                PluginType type = plugin.type();
                String pluginKey = plugin.key();
                String desc = plugin.desc();
                // 用户声明的接口类型
                Class<?> pluginClass = plugin.clazz();
                if (pluginClass.equals(Object.class)) {
                    // 自动获取实现的唯一接口类型
                    pluginClass = getPluginClass(clz);
                }
                // A name like prefix:iap:google gives regType "iap" and regKey "google". Any other
                // count of colon-separated parts leaves both null.
                String[] names = parseMetaDataPluginInfo(key);
                String regType = names[0];
                String regKey = names[1];
                // Values listing several classes, channel entries and names not of the form
                // prefix:type:key skip this check, so the annotation alone decides type and key.
                // The channel test ignores case; the comparisons below do not.
                if (clsArray.length == 1 && regType != null && !regType.equalsIgnoreCase(PluginType.CHANNEL.key)) {
                    // 单个非渠道类时, 注解的类型和标识须与 meta-data 一致
                    if (!type.key.equals(regType)) {
                        SQLog.m(TAG).wt("sq_sdk", key + "配置的类 " + cls + " 的插件类型和meta-data不匹配, 期望: " + regType + ", 实际: " + type.key);
                        continue;
                    }
                    if (!pluginKey.equals(regKey)) {
                        SQLog.m(TAG).wt("sq_sdk", key + "配置的类 " + cls + " 的插件标识和meta-data不匹配, 期望: " + regKey + ", 实际: " + pluginKey);
                        continue;
                    }
                }
                // The default observer class stands for none, so it becomes null and PluginManager
                // creates no observer for this plugin.
                Class<? extends PluginEventObserver> observerClass = plugin.observer() == SimplePluginEventObserver.class ? null :
                        plugin.observer();
                // The registered type and key always come from the annotation. The meta-data name
                // only decides whether the class is accepted.
                PluginManager.PluginInfo pluginInfo = new PluginManager.PluginInfo(type, pluginKey, version, desc, pluginClass, clz, observerClass);
                pluginInfoList.add(pluginInfo);
            }
        }
        return pluginInfoList;
    }

    /**
     * Only interfaces declared directly on the class count, not those inherited from superclasses.
     * Zero or several of them throw IllegalStateException, and nothing here catches it, so it
     * propagates out of onCreate.
     */
    private Class<?> getPluginClass(Class<?> clz) {
        Class<?>[] classes = clz.getInterfaces();
        if (classes.length != 1) {
            throw new IllegalStateException(clz + "继承多个接口, 无法确定插件类");
        }
        return classes[0];
    }

    private Bundle getAppMetaData() {
        try {
            Context ctx = getContext();
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // An unknown package or absent application meta-data yields an empty bundle, so every
            // version lookup falls back to "unknown".
            return ai.metaData != null ? ai.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    private Bundle readMetaData() {
        try {
            ComponentName name = new ComponentName(getContext(), PluginContentProvider.class);
            PackageManager pm = getContext().getPackageManager();
            // Reads the meta-data declared on this provider's own manifest element. A failed
            // lookup of this component is rethrown as IllegalStateException.
            return pm.getProviderInfo(name, PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private String[] parseMetaDataPluginInfo(String data) {
        String[] array = new String[2];
        if (data != null && !data.isEmpty()) {
            String[] names = data.split(":");
            if (names.length != 3) {
                return array;
            }
            array[0] = names[1];
            array[1] = names[2];
        }
        return array;
    }


    /**
     * The content methods serve nothing and return null or zero; only onCreate and the meta-data
     * are used.
     */
    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
