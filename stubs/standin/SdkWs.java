// Stand-in for the SDK's long-connection server, wss://<wsHost>/sub (see Standin). Each binary
// message holds packets with the app's 16-byte header (length 4, header length 2, version 2, op 4,
// seq 4; com.sq.websocket.service.entity.ProtocolEntity) and a JSON body signed as UpBodyEntity
// signs it: md5(appid + ev + pid + gid + ts + userid + session_id + msg + app key). Op 1 verifies
// (opres 1 with a session and heartbeat time when the sign holds and the user exists, else 0),
// 3 is the heartbeat, 5 and 7 subscribe and unsubscribe an appid/event, 10 is a business message;
// each is answered with op + 1 and the same seq. Red dots (Standin.redDot) are pushed as op 9,
// seq 0, to the subscribers of the appid's "fl.rd.nt".
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BiConsumer;

final class SdkWs implements Https.SocketHandler {

    private static final String RED_DOT = "fl.rd.nt";

    private final CopyOnWriteArrayList<Https.Peer> peers = new CopyOnWriteArrayList<>();

    SdkWs() {
        Standin.STATE.put("push", (BiConsumer<String, String>) this::push);
    }

    @Override
    public void onMessage(Https.Peer peer, byte[] data) throws Exception {
        peers.addIfAbsent(peer);
        ByteBuffer buffer = ByteBuffer.wrap(data);
        while (buffer.remaining() >= 16) {
            int start = buffer.position(), length = buffer.getInt();
            short headerLength = buffer.getShort(), version = buffer.getShort();
            int op = buffer.getInt(), seq = buffer.getInt();
            peer.attrs.put("version", version);
            byte[] body = new byte[length - headerLength];
            buffer.position(start + headerLength);
            buffer.get(body);
            JsonObject up = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            peer.send(2, packet(version, op + 1, seq, answer(peer, op, up)));
        }
    }

    @Override
    public void onClose(Https.Peer peer) {
        peers.remove(peer);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> answer(Https.Peer peer, int op, JsonObject up) {
        String appId = s(up, "appid"), ev = s(up, "ev"), userId = s(up, "userid");
        boolean ok;
        Map<String, Object> extra = Standin.obj();
        if (op == 1) {
            String sign = Standin.hex("MD5", appId + ev + s(up, "pid") + s(up, "gid") + s(up, "ts") + userId
                    + s(up, "session_id") + s(up, "msg") + SdkApi.APP_KEY);
            ok = sign.equals(s(up, "sign")) && (userId.isEmpty() || Standin.table("accounts").containsKey(userId));
            if (ok) {
                peer.attrs.put("session", UUID.randomUUID().toString());
                peer.attrs.put("user", userId);
                peer.attrs.put("pid", s(up, "pid"));
                peer.attrs.put("gid", s(up, "gid"));
                extra.put("hb_time", 30);
            }
            ev = "lc.verify.cb";
        } else {
            ok = peer.attrs.containsKey("session") && peer.attrs.get("session").equals(s(up, "session_id"));
            Set<String> subscribed = (Set<String>) peer.attrs.computeIfAbsent("subscribed", k -> new CopyOnWriteArraySet<>());
            if (ok && op == 5) {
                subscribed.add(appId + "|" + ev);
            } else if (ok && op == 7) {
                subscribed.remove(appId + "|" + ev);
            } else if (op == 3) {
                ev = "lc.hb.cb";
            }
        }
        Map<String, Object> back = body(peer, appId, ev);
        back.put("opres", ok ? 1 : 0);
        back.putAll(extra);
        return back;
    }

    @SuppressWarnings("unchecked")
    private void push(String appId, String msg) {
        for (Https.Peer peer : peers) {
            Object subscribed = peer.attrs.get("subscribed");
            if (subscribed != null && ((Set<String>) subscribed).contains(appId + "|" + RED_DOT)) {
                Map<String, Object> down = body(peer, appId, RED_DOT);
                down.put("msg", msg);
                try {
                    peer.send(2, packet((Short) peer.attrs.get("version"), 9, 0, down));
                } catch (Exception e) {
                    peers.remove(peer);
                }
            }
        }
    }

    private static Map<String, Object> body(Https.Peer peer, String appId, String ev) {
        return Standin.obj("appid", appId, "pid", peer.attrs.get("pid"), "gid", peer.attrs.get("gid"), "ev", ev,
                "ts", System.currentTimeMillis(), "userid", peer.attrs.get("user"), "session_id", peer.attrs.get("session"));
    }

    private static byte[] packet(short version, int op, int seq, Map<String, Object> body) {
        byte[] json = Standin.json(body).getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(16 + json.length).putInt(16 + json.length).putShort((short) 16)
                .putShort(version).putInt(op).putInt(seq).put(json).array();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
