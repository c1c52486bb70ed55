/*
 * Turns a server reply into a body object and back into JSON. It reuses the send-body fields and
 * adds the heartbeat time and the operation result. Because it is built through the protected
 * no-key constructor, appKey stays null, and toString prints the fields without computing a
 * signature.
 */
package com.sq.websocket.service.entity.body;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类的说明：服务器返回数据的内容实体类
 */
public class BackBodyEntity extends UpBodyEntity {
    public long heartbeatTime;
    public int optionResult;

    public boolean isSuccess(){
        // Succeeds only when opres is exactly 1; a reply without opres parses as 0 and counts as
        // failure.
        return optionResult == 1;
    }

    /**
     * json 转 包体实体对象
     * @param json json字串
     * @return 包体实体
     */
    public static BackBodyEntity fromJson(String json) {
        try {
            // Input that is not a JSON object returns null through the catch below; missing keys
            // do not fail but become empty strings or 0.
            JSONObject jsonObject = new JSONObject(json);

            BackBodyEntity body = new BackBodyEntity();
            body.appId = jsonObject.optString("appid");
            body.pid = jsonObject.optString("pid");
            body.gid = jsonObject.optString("gid");
            body.ev = jsonObject.optString("ev");
            body.ts = jsonObject.optLong("ts");
            body.userId = jsonObject.optString("userid");
            body.sessionId = jsonObject.optString("session_id");

            body.heartbeatTime = jsonObject.optLong("hb_time");

            body.optionResult = jsonObject.optInt("opres", 0);
            body.msg = jsonObject.optString("msg");

            return body;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public JSONObject toJsonObject() {
        // The parent's eight fields come first, then hb_time and opres are added, so the result
        // holds ten keys.
        JSONObject jsonObject = super.toJsonObject();

        try {
            jsonObject.put("hb_time", heartbeatTime);
            jsonObject.put("opres", optionResult);
        } catch (JSONException ignored) {
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        // Uses toJsonObject rather than the inherited toJson, so no sign field is computed with
        // the null appKey.
        return toJsonObject().toString();
    }
}
