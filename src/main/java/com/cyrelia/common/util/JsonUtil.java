/*
 * Null-tolerant helpers over org.json that convert between JSONObject and maps and read typed
 * values, falling back to defaults when the object, key or value is missing.
 */
package com.cyrelia.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * json的object转map
     */
    public static Map<String, String> jsonToStringMap(JSONObject obj) {
        if (obj == null) {
            return Collections.emptyMap();
        }

        Map<String, String> map = new HashMap<String, String>();

        Iterator<String> keys = obj.keys();

        while (keys.hasNext()) {
            try {
                String next = keys.next();
                String str = obj.optString(next);

                map.put(next, str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * A key whose put throws JSONException, such as one with a NaN or infinite Double, is skipped
     * and the remaining entries are still copied. Null values leave the key out.
     */
    public static JSONObject mapToJson(Map<String, ? extends Object> map) {
        if (map == null || map.isEmpty()) {
            return new JSONObject();
        }

        Iterator<String> iterator = map.keySet().iterator();

        JSONObject json = new JSONObject();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();

                Object obj = map.get(key);
                json.put(key, obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * json -> String, 没有这个key返回空字符串
     */
    public static String optString(JSONObject json, String key) {
        return optString(json, key, "");
    }

    /**
     * json -> String， 没有这个key返回默认值
     */
    public static String optString(JSONObject json, String key, String defVal) {
        if (json == null || key == null) {
            return defVal;
        }
        if (json.has(key)) {
            String str = json.optString(key);
            return str;
        }
        return defVal;
    }

    /**
     * json.optInt coerces numeric strings and doubles, so "12" and 12.9 both give 12; values that
     * cannot be converted give defaultValue.
     */
    public static int optInt(JSONObject json, String key, int defaultValue) {
        if (json == null || key == null) {
            return defaultValue;
        } else {
            return json.optInt(key, defaultValue);
        }
    }


    public static boolean optBoolean(JSONObject json, String key, boolean defValue) {
        if (json == null || key == null) {
            return defValue;
        } else {
            return json.optBoolean(key, defValue);
        }
    }

    /**
     * Returns null when the key is missing or holds something other than a JSONObject;
     * optJsonArray does the same for arrays.
     */
    public static JSONObject optJsonObject(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        } else {
            return json.optJSONObject(key);
        }
    }


    public static JSONArray optJsonArray(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        } else {
            return json.optJSONArray(key);
        }
    }


}
