/*
 * Keeps a process-wide registry of plugins, keyed by category and platform key, builds plugin
 * instances lazily and forwards lifecycle events to per-plugin observers. Registration stores a
 * PluginInfo either with no instance or with a ready one. Lookups by interface, by category string
 * or by PluginType scan the registry and call getOrCreate, which builds the instance through its
 * no-argument constructor on first use and caches it. One observer is created per registered info
 * that names an observer class, and each lifecycle callback on the manager is passed on to every
 * observer held.
 */
package com.cyrelia.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.sq.tool.logger.SQLog;
import com.cyrelia.plugin.core.PluginEventObserver;
import com.cyrelia.plugin.core.PluginType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginManager implements PluginEventObserver {
    public final static String TAG = "【Plugin】";

    /**
     * Registered plugins mapped to their instance. The value stays null until the instance is
     * built, so a present key with a null value means registered but not yet created.
     */
    private final Map<PluginInfo, Object> mPluginMap;
    /**
     * One observer per registered plugin. It is filled only by createAndAddPluginEventObserver and
     * read by the four lifecycle dispatch methods.
     */
    private final Map<PluginInfo, PluginEventObserver> mPluginEventObserverMap;

    private static volatile PluginManager sInstance;

    /**
     * Double-checked lazy singleton. The volatile field lets the unlocked first check see a fully
     * built manager, and the lock stops two threads from each creating one.
     */
    public static PluginManager getInstance() {
        if (sInstance == null) {
            synchronized (PluginManager.class) {
                if (sInstance == null) {
                    sInstance = new PluginManager();
                }
            }
        }
        return sInstance;
    }

    private PluginManager() {
        this.mPluginMap = new HashMap<>();
        this.mPluginEventObserverMap = new HashMap<>();
    }

    /**
     * Registers a plugin without building it. instanceClass is required because getOrCreate later
     * instantiates it by reflection.
     */
    public void addPlugin(PluginInfo pluginInfo) {
        if (pluginInfo.instanceClass == null) {
            SQLog.m(TAG).wt("sq_sdk", "实例类为空, 无法注册插件 " + pluginInfo.pluginStr());
            return;
        }
        // put returns the previous instance, not whether the key already existed. Re-registering a
        // plugin that was never built therefore logs as a new registration. One that was already
        // built has its instance replaced by null and is rebuilt on the next lookup.
        if (mPluginMap.put(pluginInfo, null) != null) {
            SQLog.m(TAG).wt("sq_sdk", "注册覆盖插件 " + pluginInfo.pluginStr() + "(" + pluginInfo.instanceClass.getSimpleName() + ", " + pluginInfo.version + "), " + pluginInfo.desc);
        } else {
            SQLog.m(TAG).it("sq_sdk", "注册插件 " + pluginInfo.pluginStr() + "(" + pluginInfo.instanceClass.getSimpleName() + ", " + pluginInfo.version + "), " + pluginInfo.desc);
        }
        // Runs even when this call only overwrote an entry, but createAndAddPluginEventObserver
        // keeps any observer the plugin already has.
        createAndAddPluginEventObserver(pluginInfo);
    }

    /**
     * Stores a ready instance. getOrCreate also calls this after building one, which is how built
     * instances get cached.
     */
    public void addPlugin(PluginInfo pluginInfo, Object plugin) {
        // The instance must be of pluginClass or a subtype of it. On a mismatch the call logs and
        // stores nothing.
        if (!pluginInfo.pluginClass.isInstance(plugin)) {
            SQLog.m(TAG).wt("sq_sdk", pluginInfo.pluginStr() + "插件实例不匹配, 加载失败, 期望: " + pluginInfo.pluginClass + ", 实际: " + plugin.getClass());
            return;
        }
        if (mPluginMap.put(pluginInfo, plugin) != null) {
            SQLog.m(TAG).wt("sq_sdk", "覆盖插件 " + pluginInfo.pluginStr() + "(" + pluginInfo.instanceClass.getSimpleName() + ", " + pluginInfo.version + "), " + pluginInfo.desc + ", 实例: " + plugin);
        } else {
            SQLog.m(TAG).it("sq_sdk", "加载插件 " + pluginInfo.pluginStr() + "(" + pluginInfo.instanceClass.getSimpleName() + ", " + pluginInfo.version + "), " + pluginInfo.desc + ", 实例: " + plugin);
        }
        createAndAddPluginEventObserver(pluginInfo);
    }

    /**
     * @param key 插件类型唯一标识
     *            例: type: PluginType.IAP key:"google"
     *            type: PluginType.LOGIN key:"facebook"
     */
    @SuppressWarnings("unchecked")
    public <T> T getPlugin(Class<T> clazz, String key) {
        for (Map.Entry<PluginInfo, Object> entry : mPluginMap.entrySet()) {
            PluginInfo info = entry.getKey();
            // The interface must equal pluginClass exactly, so asking by a super-interface or by
            // the implementation class finds nothing, and key matching is case-sensitive. Two
            // categories may register the same key for one interface, and then the first entry met
            // in HashMap order wins.
            if (info.pluginClass.equals(clazz) && info.key.equals(key)) {
                // getOrCreate can still return null when construction fails, and a later call
                // tries again.
                return (T) getOrCreate(info);
            }
        }
        return null;
    }

    /**
     * 具体请参考 {@link com.cyrelia.plugin.core.PluginType#key}
     *
     * @param key 插件类型唯一标识
     *            例: type: PluginType.IAP key:"google"
     *            type: PluginType.LOGIN key:"facebook"
     */
    @SuppressWarnings("unchecked")
    public <T> T getPlugin(String type, String key) {
        for (Map.Entry<PluginInfo, Object> entry : mPluginMap.entrySet()) {
            PluginInfo info = entry.getKey();
            // Compares the category's key string, such as "iap", not the enum name, and
            // case-sensitively, so "IAP" matches nothing. Category keys are distinct and map keys
            // are unique by category plus key, so at most one entry matches.
            if (info.type.key.equals(type) && info.key.equals(key)) {
                return (T) getOrCreate(info);
            }
        }
        return null;
    }

    /**
     * @param type     插件大类
     * @param platform 插件具体对应平台
     */
    @SuppressWarnings("unchecked")
    public <T> T getPlugin(PluginType type, String platform) {
        for (Map.Entry<PluginInfo, Object> entry : mPluginMap.entrySet()) {
            PluginInfo info = entry.getKey();
            // Same lookup using the enum itself; at most one entry can match because map keys are
            // unique by type plus key.
            if (info.type.equals(type) && info.key.equals(platform)) {
                return (T) getOrCreate(info);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getPlugins(Class<T> pluginClass) {
        List<T> plugins = new ArrayList<>();
        for (Map.Entry<PluginInfo, Object> entry : mPluginMap.entrySet()) {
            PluginInfo info = entry.getKey();
            // Every matching plugin that is not built yet gets built here, so one call
            // instantiates them all. Plugins that fail construction are left out, and list order
            // follows HashMap iteration, not registration.
            if (info.pluginClass.equals(pluginClass)) {
                // Caching a new instance only replaces the value of a key the map already holds.
                // That is not a structural change to a HashMap, so this loop is not disturbed.
                Object current = getOrCreate(info);
                if (current != null) {
                    plugins.add((T) current);
                }
            }
        }
        return plugins;
    }

    /**
     * Returns the cached instance, or builds one and caches it through addPlugin(info, plugin). A
     * null info gives null.
     */
    private Object getOrCreate(PluginInfo info) {
        if (info == null) {
            return null;
        }
        // 获取或创建实例
        Object plugin = mPluginMap.get(info);
        if (plugin == null) {
            plugin = createPlugin(info);
            if (plugin != null) {
                // addPlugin repeats the interface check. An instance that fails the check is not
                // stored but is still returned here, and a later lookup builds another one.
                addPlugin(info, plugin);
            }
        }
        return plugin;
    }

    private Object createPlugin(PluginInfo info) {
        try {
            // Class.newInstance needs an accessible no-argument constructor. Any Throwable,
            // including one thrown by the constructor, is logged and turned into null.
            return info.instanceClass.newInstance();
        } catch (Throwable e) {
            SQLog.m(TAG).wt("sq_sdk", "创建插件 " + info.pluginStr() + "(" + info.instanceClass.getName() + ")实例失败", e);
        }
        return null;
    }

    private void createAndAddPluginEventObserver(PluginInfo info) {
        // A null observerClass means the plugin does not listen. A failed construction leaves no
        // entry, so the next registration of the same plugin tries again.
        if (info.observerClass != null && !mPluginEventObserverMap.containsKey(info)) {
            try {
                PluginEventObserver observer = info.observerClass.newInstance();
                mPluginEventObserverMap.put(info, observer);
                SQLog.m(TAG).it("sq_sdk", "添加监听 " + info.pluginStr() + ", 实例: " + observer);
            } catch (Throwable e) {
                SQLog.m(TAG).wt("sq_sdk", "创建监听 " + info.pluginStr() + " (" + info.observerClass.getName() + ")实例失败", e);
            }
        }
    }

    @Override
    public void onPluginContentProvider(Context context) {
        SQLog.m(TAG).vt("sq_sdk", "onPluginContentProvider");
        // Observers run in HashMap iteration order, not registration order, so one plugin's
        // callback cannot count on another's having run first.
        for (PluginEventObserver observer : mPluginEventObserverMap.values()) {
            if (observer == null) {
                continue;
            }
            observer.onPluginContentProvider(context);
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
        SQLog.m(TAG).vt("sq_sdk", "onApplicationCreate");
        for (PluginEventObserver observer : mPluginEventObserverMap.values()) {
            if (observer == null) {
                continue;
            }
            observer.onApplicationCreate(application);
        }
    }

    @Override
    public void onInit(Activity activity) {
        SQLog.m(TAG).vt("sq_sdk", "onInit");
        for (PluginEventObserver observer : mPluginEventObserverMap.values()) {
            if (observer == null) {
                continue;
            }
            observer.onInit(activity);
        }
    }

    @Override
    public void onInitSuccess() {
        SQLog.m(TAG).vt("sq_sdk", "onInitSuccess");
        for (PluginEventObserver observer : mPluginEventObserverMap.values()) {
            if (observer == null) {
                continue;
            }
            observer.onInitSuccess();
        }
    }

    /**
     * Registration record for one plugin. equals and hashCode use only type and key, so records
     * that differ in version, classes or observer still count as the same map key.
     */
    public static class PluginInfo {
        public final PluginType type;
        public final String key;
        public final Class<?> instanceClass;
        public final String version;
        public final String desc;
        public final Class<?> pluginClass;
        public final Class<? extends PluginEventObserver> observerClass;

        /**
         * pluginClass, the interface that lookups use, comes before instanceClass, the class that
         * gets built. A null eventObserver means no observer.
         */
        public PluginInfo(PluginType type, String key, String version, String desc,
                          Class<?> pluginClass, Class<?> instanceClass,
                          Class<? extends PluginEventObserver> eventObserver) {
            this.type = type;
            this.key = key;
            this.version = version;
            this.desc = desc;
            this.pluginClass = pluginClass;
            this.instanceClass = instanceClass;
            this.observerClass = eventObserver;
        }

        /**
         * For example, IAP with key "google" gives "iap:google"; this string appears in log
         * messages.
         */
        public String pluginStr() {
            return type.key + ":" + key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PluginInfo that = (PluginInfo) o;
            // Enum constants are singletons, so comparing type by reference is enough.
            if(type != that.type) {
                return false;
            }
            return key.equals(that.key);
        }

        @Override
        public int hashCode() {
            // type and key must both be non-null, or hashCode and equals throw
            // NullPointerException.
            int result = type.hashCode();
            result = 31 * result + key.hashCode();
            return result;
        }
    }
}
