/*
 * Immutable pair of a key and a count, built from a JSON message whose "title" becomes the key.
 */
package com.privoza.login.websocket.reddot;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 功能红点实体
 */
public class WSRedDot {

    public WSRedDot(String uniqueKey, int number) {
        super();
        this.uniqueKey = uniqueKey;
        this.number = number;
    }

    public final String uniqueKey;
    public final int number;

    /**
     * Returns null for empty or unparsable text. A missing number becomes 0, so {"title":"a"}
     * prints as a-0.
     */
    public static WSRedDot parse(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(content);
            String title = json.optString("title");
            int num = json.optInt("number");
            return new WSRedDot(title, num);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public String toString() {
        return uniqueKey + "-" + number;
    }
}
