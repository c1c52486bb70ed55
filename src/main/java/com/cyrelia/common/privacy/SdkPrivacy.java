/*
 * Keeps the user's consent flags as a string-to-boolean map in a process-wide singleton, saved as
 * JSON in shared preferences so they survive restarts. Every successful setter writes the whole
 * map to the cache and then calls each registered listener's onConsentUpdate, in that order.
 * Queries treat the "all" key as an override: once it is true, every key reads as consented. The
 * constructor reloads the cached map before the instance is published.
 */
package com.cyrelia.common.privacy;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.tool.logger.SQLog;
import com.cyrelia.common.util.JsonUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SdkPrivacy {

    private static final String SP_KEY_PRIVACY = "privacy_map";

    private static volatile SdkPrivacy sInstance;

    public static SdkPrivacy getInstance() {
        if (null == sInstance) {
            synchronized (SdkPrivacy.class) {
                if (null == sInstance) {
                    sInstance = new SdkPrivacy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Being a ConcurrentHashMap, it accepts no null keys or values, so a null inside an update map
     * makes putAll throw.
     */
    private final Map<String, Boolean> mConsentMap = new ConcurrentHashMap<>();

    protected final Set<OnConsentUpdateListener> mOnConsentUpdateListeners = new HashSet<>();

    private SdkPrivacy() {
        restoreFromCache();
        if (!mConsentMap.isEmpty()) {
            SQLog.i("存在缓存的协议状态: " + mConsentMap);
            updateConsentInformation();
        }
    }

    /**
     * Returns the backing map itself rather than a copy; changes made through it are not written
     * to the cache and do not notify listeners.
     */
    public Map<String, Boolean> getConsentMap() {
        return mConsentMap;
    }

    public void setAllUserConsent() {
        setUserConsent(Key.KEY_ALL, true);
    }

    public void setUserConsent(Map<String, Boolean> updates) {
        if (null == updates || updates.isEmpty()) {
            return;
        }
        SQLog.i("更新协议状态: " + updates);
        mConsentMap.putAll(updates);
        saveToCache();
        updateConsentInformation();
    }

    public void setUserConsent(String key, boolean flag) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SQLog.i("更新协议状态: " + key + "=" + flag);
        mConsentMap.put(key, flag);
        saveToCache();
        updateConsentInformation();
    }

    public boolean checkUserConsent(String key) {
        // The "all" flag wins over per-key values, so {all=true, advertisement=false} gives true
        // for "advertisement"; without it, a key missing from the map yields false.
        if (isAllConsent()) {
            return true;
        }
        Boolean flag = mConsentMap.get(key);
        return null != flag ? flag : false;
    }

    public boolean isAllConsent() {
        Boolean flag = mConsentMap.get(Key.KEY_ALL);
        return null != flag ? flag : false;
    }

    public void registerConsentUpdateListener(OnConsentUpdateListener listener) {
        mOnConsentUpdateListeners.add(listener);
    }

    private void updateConsentInformation() {
        for (OnConsentUpdateListener listener : mOnConsentUpdateListeners) {
            if (null != listener) {
                listener.onConsentUpdate();
            }
        }
    }

    /**
     * Serializes the entire map, not just the changed entries, under the same preference file and
     * key that restoreFromCache reads.
     */
    private void saveToCache() {
        SpUtils.getInstance().putString(
                "sq_prefs_sea",
                SP_KEY_PRIVACY,
                JsonUtil.mapToJson(mConsentMap).toString()
        );
    }

    private void restoreFromCache() {
        String json = SpUtils.getInstance().getString("sq_prefs_sea", SP_KEY_PRIVACY);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                // Any value that optBoolean cannot read as a boolean becomes false; malformed JSON
                // is swallowed and leaves the map empty, since this only runs on the freshly built
                // instance.
                Iterator<String> it = object.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    boolean flag = object.optBoolean(key, false);
                    mConsentMap.put(key, flag);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }


    public interface OnConsentUpdateListener {

        void onConsentUpdate();

    }

    public interface Key {

        String KEY_ALL = "all";

        String KEY_ADVERTISEMENT = "advertisement";

        String KEY_SDK = "sdk_privacy";

        String KEY_MEDIA_REPORT = "media_report";

    }

}
