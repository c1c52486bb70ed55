/*
 * Registers a system callback for cellular and Wi-Fi networks. When such a network becomes
 * available, it reconnects the default WebSocket and then each registered WebSocket, but only
 * those whose settings enable reconnecting on network change. Without the network-state
 * permission, or if registration throws, it only logs and no callback is registered.
 */
package com.sq.websocket.wslib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.sq.websocket.wslib.util.LogUtil;
import com.sq.websocket.wslib.util.PermissionUtil;

import java.util.Map;

/**
 * 该类的说明：监听网络变化，网络可用时触发重连
 */
class NetworkChangedMonitor {
    private static final String TAG = "WSNetworkMonitor";

    public static void registerNetworkChangedMonitor(Context context) {
        if (!PermissionUtil.checkPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
            LogUtil.e(TAG, "未获取到网络状态权限，无法监听网络状态");
            return;
        }

        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A request with several transport types matches a network that has any one of them.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();

            connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    // With no NetworkInfo the handler returns early, so no reconnect is attempted;
                    // other network types fall through and still reconnect.
                    if (networkInfo == null) {
                        LogUtil.w(TAG, "网络连接发生变化，NetworkInfo为空, 忽略");
                        return;
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        LogUtil.i(TAG, "网络连接发生变化，当前WiFi连接可用，正在尝试重连。");
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        LogUtil.i(TAG, "网络连接发生变化，当前移动连接可用，正在尝试重连。");
                    }

                    // getDefault is called again on each use rather than stored once.
                    if (WebSocketHandler.getDefault() != null &&
                            WebSocketHandler.getDefault().getSetting().reconnectWithNetworkChanged()) {
                        WebSocketHandler.getDefault().reconnect();
                    }

                    if (!WebSocketHandler.getAllWebSocket().isEmpty()) {
                        Map<String, WebSocketManager> allWebSocketManager = WebSocketHandler.getAllWebSocket();
                        // Each entry's own setting decides; null entries are skipped.
                        for (String key : allWebSocketManager.keySet()) {
                            WebSocketManager manager = allWebSocketManager.get(key);
                            if (manager != null && manager.getSetting().reconnectWithNetworkChanged()) {
                                manager.reconnect();
                            }
                        }
                    }
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    LogUtil.w(TAG, "当前没有可用网络");
                }
            });
        } catch (Exception e) {
            // Catches every exception, so a failed registration never reaches the caller.
            LogUtil.e(TAG, "网络监听广播注册失败：", e);
        }
    }
}
