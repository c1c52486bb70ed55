/*
 * Builds the body of an outgoing packet and signs it. toJsonObject collects the plain fields.
 * toJson adds a sign field, the lowercase hex MD5 of the fields joined in a fixed order with
 * appKey at the end. Subclasses that override toJsonObject add keys to the output, but those keys
 * are not covered by the signature.
 */
package com.sq.websocket.service.entity.body;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类的说明：发送数据的内容
 */
public class UpBodyEntity {
    public String appId;
    public String pid;
    public String gid;
    public String ev;
    public long ts;
    public String userId;
    public String sessionId;
    public String msg;

    /**
     * Only read by sign; it is never written into the JSON itself.
     */
    public final String appKey;

    public UpBodyEntity(String appKey) {
        this.appKey = appKey;
    }

    /**
     * For subclasses built from parsed replies, which have no key to sign with.
     */
    protected UpBodyEntity() {
        this.appKey = null;
    }

    /**
     * 签名，规则：将 appid + ev + pid + gid + ts + userid + session_id + msg + key 的字串生成MD5值，全部转成小写，作为签名
     */
    private String sign() {
        // The order must match the receiver's: appid, ev, pid, gid, ts, userid, session_id, msg,
        // key. A null field joins as the text "null", and ts as its decimal digits; for example
        // appId "a", ev "e", and everything else null with ts 0 gives
        // "aenullnull0nullnullnullnull".
        return md5(appId + ev + pid + gid + ts + userId + sessionId + msg + appKey).toLowerCase();
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("appid", appId);
            jsonObject.put("pid", pid);
            jsonObject.put("gid", gid);
            jsonObject.put("ev", ev);
            jsonObject.put("ts", ts);
            jsonObject.put("userid", userId);
            jsonObject.put("session_id", sessionId);
            jsonObject.put("msg", msg);
        } catch (JSONException ignored) {
        }

        return jsonObject;
    }

    public String toJson() {
        JSONObject jsonObject = toJsonObject();

        try {
            // Calls the overridable toJsonObject first, so a subclass's extra keys appear next to
            // sign.
            jsonObject.put("sign", sign());
        } catch (JSONException ignored) {
        }

        return jsonObject.toString();
    }

    /**
     * MD5 摘要
     *
     * @param string 原文
     * @return 十六进制摘要
     */
    private static String md5(String string) {
        byte[] hash;

        try {
            // Digests the UTF-8 bytes, so non-ASCII fields sign the same on every platform.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads bytes below 0x10 with a leading zero so each byte gives two characters; for
            // example 0x0A becomes "0a", and the digest is always 32 characters.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
