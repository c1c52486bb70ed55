/*
 * Wraps a library WebSocket manager so that callers send framed request packets and get one reply
 * per request, and so that server-pushed messages reach registered observers. convert builds a
 * ProtocolEntity from a FuncEntity plus config values and the session. send then gives it a
 * sequence number, stores its callback in mCallbackMap, sends the bytes and schedules a timeout on
 * the main looper. MainListener takes incoming packets: replies (seq > 0) are matched to a pending
 * callback by seq, and pushes go to the observer keyed by appId and ev. Each of the reply,
 * timeout, send-error and IOException paths removes the map entry before calling back, so a given
 * entry is answered once.
 */
package com.sq.websocket.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sq.websocket.service.entity.FuncEntity;
import com.sq.websocket.service.entity.ProtocolEntity;
import com.sq.websocket.service.entity.body.BackBodyEntity;
import com.sq.websocket.service.entity.body.DownBodyEntity;
import com.sq.websocket.service.entity.body.UpBodyEntity;
import com.sq.websocket.wslib.SimpleListener;
import com.sq.websocket.wslib.SocketListener;
import com.sq.websocket.wslib.WebSocketHandler;
import com.sq.websocket.wslib.WebSocketManager;
import com.sq.websocket.wslib.WebSocketSetting;
import com.sq.websocket.wslib.dispatcher.SubThreadResponseDelivery;
import com.sq.websocket.wslib.response.ErrorResponse;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 长链接管理类
 */
public class WebSocketManagerEx {
    private final static String TAG = "WebSocketManagerEx";

    private static final int HANDLER_MSG_TIMEOUT = 1001;

    /**
     * Starts at 1 and is taken once per send, so uplink packets carry seq 1, 2, 3 and so on; after
     * Integer.MAX_VALUE getAndIncrement wraps to negative values.
     */
    private final AtomicInteger mSeq;
    private final WebSocketManager mManager;
    private final ProtocolConfig mProtocolConfig;
    /**
     * Pending requests keyed by the sent packet; because ProtocolEntity equality includes seq, two
     * sends with identical content are still distinct keys.
     */
    private final Map<ProtocolEntity, SendProtocolCallback> mCallbackMap;
    private final Map<String, MessageObserver> mObserverMap;
    /**
     * Timeout messages run on the main thread and fail a request with TimeoutException only if its
     * entry is still pending; a reply arriving after that finds no entry and is logged as
     * unmatched.
     */
    private final Handler mHandler;

    private String mSession;

    WebSocketManagerEx(final Context context, ProtocolConfig protocolConfig, String connectUrl) {
        mSeq = new AtomicInteger(1);
        mCallbackMap = new ConcurrentHashMap<>();
        mObserverMap = new ConcurrentHashMap<>();
        mHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == HANDLER_MSG_TIMEOUT && msg.obj instanceof ProtocolEntity) {
                ProtocolEntity protocol = (ProtocolEntity) msg.obj;
                SendProtocolCallback callback = mCallbackMap.remove(protocol);
                if (callback != null) {
                    callback.onFailed(protocol, new TimeoutException());
                }
            }
            return false;
        });

        WebSocketSetting setting = new WebSocketSetting();
        setting.setConnectUrl(connectUrl);
        setting.setConnectTimeout(15000);
        setting.setConnectionLostTimeout(0);
        setting.setReconnectFrequency(5);
        setting.setResponseProcessDispatcher(new ProtocolDispatcher());
        setting.setProcessDataOnBackground(false);
        setting.setReconnectWithNetworkChanged(true);
        setting.setResponseDelivery(new SubThreadResponseDelivery());

        // Registers with the application context rather than the passed one, so the manager does
        // not hold a shorter-lived context.
        WebSocketHandler.registerNetworkChanged(context.getApplicationContext());
        mManager = WebSocketHandler.init(setting);
        mManager.addListener(new MainListener());

        mProtocolConfig = protocolConfig;
    }

    public void setSession(String session) {
        mSession = session;
    }

    public void connect() {
        // The first call starts the library manager and later calls reconnect it.
        if (!mManager.isStarted()) {
            mManager.start();
        } else {
            mManager.reconnect();
        }
    }

    public void disconnect() {
        // Pending callbacks are dropped without being notified; their queued timeout messages
        // later find no entry and do nothing.
        mCallbackMap.clear();
        mManager.disConnect();
    }

    /**
     * @return 判断当前长链接连接状态
     */
    public boolean isConnected() {
        return mManager.isConnect();
    }

    public void setAutoReconnect(boolean autoReconnect) {
        mManager.setAutoReconnect(autoReconnect);
    }

    public void addListener(SocketListener listener) {
        mManager.addListener(listener);
    }

    public void send(FuncEntity action, SendProtocolCallback callback, long timeout) {
        send(convert(action), callback, timeout);
    }

    public ProtocolEntity convert(FuncEntity entity) {
        // Null config or entity strings become "" so the JSON body has no null fields; seq is left
        // at 0 here and assigned in send.
        ProtocolConfig cfg = mProtocolConfig;

        UpBodyEntity up = new UpBodyEntity(safeString(cfg.appKey));
        up.pid = safeString(cfg.pid);
        up.gid = safeString(cfg.gid);
        up.ts = cfg.timestampProvider.get();
        up.userId = safeString(cfg.userIdProvider.get());
        up.sessionId = safeString(mSession);
        up.ev = safeString(entity.ev);
        up.appId = safeString(entity.appId);
        up.msg = safeString(entity.msg);

        return new ProtocolEntity(cfg.protocolVersion, entity.op, up.toJson());
    }

    private static String safeString(String s) {
        if (s == null) return "";
        else return s;
    }

    public void send(ProtocolEntity protocolEntity, SendProtocolCallback callback, long timeout) {
        try {
            // seq must be set before the map put, because hashCode uses seq and a later change
            // would leave the entry unreachable.
            protocolEntity.seq = mSeq.getAndIncrement();
            WSLog.d(TAG, "send: " + protocolEntity);
            // The callback is registered before the bytes go out, so a reply that arrives quickly
            // can still find it.
            if (callback != null) mCallbackMap.put(protocolEntity, callback);
            mManager.send(protocolEntity.toBytes());
            // The delay is in milliseconds; it is scheduled even without a callback, and then the
            // timeout finds nothing to remove.
            startTimeoutTask(protocolEntity, timeout);
        } catch (IOException e) {
            // The callback is registered before sending, so its entry is removed here and it is
            // failed directly; no map entry remains.
            WSLog.e(TAG, "发送数据异常: " + protocolEntity, e);
            if (callback != null && mCallbackMap.remove(protocolEntity) != null) {
                callback.onFailed(protocolEntity, e);
            }
        }
    }

    public void register(FuncEntity action, MessageObserver observer) {
        // A null action or an empty appId or ev gives no key, and the registration is silently
        // ignored; one observer is kept per key, and a later one replaces it.
        String key = keyOf(action);
        if (key == null) return;

        MessageObserver old = mObserverMap.put(keyOf(action), observer);
        if (old != null) {
            WSLog.w(TAG, "重复注册, 覆盖监听: " + key);
        }
    }

    public void unRegister(FuncEntity action) {
        if (keyOf(action) == null) return;

        mObserverMap.remove(keyOf(action));
    }

    private static String keyOf(FuncEntity entity) {
        if (entity == null) return null;
        return keyOf(entity.appId, entity.ev);
    }

    private static String keyOf(String appId, String ev) {
        // appId + ev联合决定注册的String唯一性
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(ev)) return null;
        // For appId "chat" and ev "msg" the key is "chat-msg"; downlink routing in onMessage
        // builds the same form.
        return appId + "-" + ev;
    }

    private boolean checkSession(String sessionId) {
        if (mSession == null || mSession.isEmpty()) {
            return true;
        }
        return mSession.equals(sessionId);
    }

    private void startTimeoutTask(ProtocolEntity protocolEntity, long timeout) {
        Message msg = mHandler.obtainMessage(HANDLER_MSG_TIMEOUT);
        msg.obj = protocolEntity;
        mHandler.sendMessageDelayed(msg, timeout);
    }


    public interface MessageObserver {
        void onReceived(DownBodyEntity bodyEntity);
    }

    public interface SendProtocolCallback {
        void onSuccess(ProtocolEntity protocol, BackBodyEntity bodyEntity);
        void onFailed(ProtocolEntity protocol, Throwable e);
    }

    private final class MainListener extends SimpleListener {
        @Override
        public void onSendDataError(ErrorResponse response) {
            // The reserved object is the packet whose send failed; the finally block releases the
            // request data and response whether or not a callback runs.
            WSLog.e(TAG, "onSendDataError: " + response.getReserved());
            try {
                if (response.getReserved() instanceof ProtocolEntity) {
                    ProtocolEntity protocol = (ProtocolEntity) response.getReserved();
                    SendProtocolCallback callback = mCallbackMap.remove(protocol);
                    WSLog.e(TAG, "发送数据失败: " + protocol + ", callback=" + callback);
                    if (callback != null) {
                        callback.onFailed(protocol, response.getCause());
                    }
                }
            } finally {
                if (response.getRequestData() != null) response.getRequestData().release();
                response.release();
            }
        }

        @Override
        public <T> void onMessage(ByteBuffer data, T info) {
            WSLog.v(TAG, "onMessage(byte): " + info);
            // Only packets the library delivers as a ProtocolEntity are handled; anything else is
            // ignored.
            if (!(info instanceof ProtocolEntity)) return;

            ProtocolEntity protocol = (ProtocolEntity) info;
            // Positive seq marks a reply to one of our requests, and zero or negative marks a
            // server push.
            if (protocol.seq > 0) { // 回包
                // 解析body
                WSLog.i(TAG, "接收到回包: " + protocol);
                BackBodyEntity bodyEntity = BackBodyEntity.fromJson(protocol.body);
                if (bodyEntity == null) return;

                ProtocolEntity origin = null;
                // 按seq查找对应的上行协议
                for (ProtocolEntity entity : mCallbackMap.keySet()) {
                    if (entity.seq == protocol.seq) {
                        origin = entity;
                        break;
                    }
                }

                if (origin != null) {
                    // remove may return null if a timeout or send error took the entry in the
                    // meantime, in which case no callback runs.
                    SendProtocolCallback callback = mCallbackMap.remove(origin);
                    if (callback != null) callback.onSuccess(origin, bodyEntity);
                } else {
                    WSLog.w(TAG, "回包查找不到对应的上行协议: " + protocol);
                }
            } else { // 下行
                WSLog.i(TAG, "接收到下行数据: " + protocol);
                DownBodyEntity bodyEntity = DownBodyEntity.fromJson(protocol.body);
                if (bodyEntity == null) return;

                // Pushes without appId or ev, or with no registered observer, are dropped.
                String key = keyOf(bodyEntity.appId, bodyEntity.ev);
                if (key == null) return;

                MessageObserver observer = mObserverMap.get(key);
                if (observer != null) {
                    observer.onReceived(bodyEntity);
                }
            }
        }
    }

    public void destroy() {
        // Both maps are cleared without notifying anyone, and then the manager and the global
        // WebSocketHandler are torn down.
        mCallbackMap.clear();
        mObserverMap.clear();
        mManager.destroy();
        WebSocketHandler.destroy();
    }
}
