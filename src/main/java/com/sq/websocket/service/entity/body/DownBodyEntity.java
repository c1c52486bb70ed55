/*
 * Holds a pushed message body: app id, event, timestamp, user, session and message, with no pid,
 * gid or signature. fromJson and toJson convert it from and to JSON with the same key names, so
 * parsing the output of toJson gives back equal field values.
 */
package com.sq.websocket.service.entity.body;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类的说明：推送的数据内容实体类
 */
public class DownBodyEntity {
    public String appId;
    public String ev;
    public long ts;
    public String userId;
    public String sessionId;
    public String msg;

    public String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            // org.json drops a key when its value is null, so unset string fields are left out of
            // the output.
            jsonObject.put("appid", appId);
            jsonObject.put("ev", ev);
            jsonObject.put("ts", ts);
            jsonObject.put("userid", userId);
            jsonObject.put("session_id", sessionId);
            jsonObject.put("msg", msg);
        } catch (JSONException ignored) {
        }

        return jsonObject.toString();
    }

    /**
     * json 转 包体实体对象
     * @param json json字串
     * @return 包体实体
     */
    public static DownBodyEntity fromJson(String json) {
        // Returns null when the text is not a JSON object; absent keys become empty strings, and
        // an absent ts becomes 0.
        try {
            JSONObject jsonObject = new JSONObject(json);

            DownBodyEntity body = new DownBodyEntity();
            body.appId = jsonObject.optString("appid");
            body.ev = jsonObject.optString("ev");
            body.ts = jsonObject.optLong("ts");
            body.userId = jsonObject.optString("userid");
            body.sessionId = jsonObject.optString("session_id");
            body.msg = jsonObject.optString("msg");

            return body;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return toJson();
    }
}
