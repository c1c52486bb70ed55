/*
 * Chainable JSON builder: the JSONObject is created on the first put, failing puts are ignored,
 * and toString gives "" until something is put.
 */
package com.cyrelia.common.util;

import org.json.JSONObject;

public class JsonMap {

    private JSONObject json;

    public JsonMap put(String key, Object value) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put(key, value);
        } catch (Exception ignore) {
        }
        return this;
    }

    @Override
    public String toString() {
        return json != null ? json.toString() : "";
    }

}
