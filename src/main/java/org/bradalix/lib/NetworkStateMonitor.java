/*
 * Keeps the last reported network kind in state and passes only changes to the engine. The
 * constructor registers the receiver at once, so the first check reports -1 to the current kind,
 * and each connectivity broadcast reads the active network again. The listening flag makes start
 * and stop idempotent, so repeated resume or pause calls neither register twice nor unregister a
 * receiver that is not registered.
 */
package org.bradalix.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Tells the engine the kind of network through nativeNetworkStateChanged(old, new): 0 none,
 * 1 Wi-Fi, 2 mobile, 3 other; the first report has old -1. Listens from creation; the activity
 * stops it on pause and starts it on resume.
 */
public class NetworkStateMonitor {
    private final EvtActivity activity;
    private int state = -1;
    private boolean listening = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            check();
        }
    };

    public NetworkStateMonitor(EvtActivity activity) {
        this.activity = activity;
        startListening();
    }

    private int readState() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network and a network that is not connected all count as 0.
        if (info == null || !info.isConnected()) return 0;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return 2;
        return 3;
    }

    void check() {
        int now = readState();
        // An equal reading, such as a broadcast that leaves Wi-Fi as Wi-Fi, sends nothing; state
        // is updated before the call, so a later change reports this value as old.
        if (now != state) {
            int old = state;
            state = now;
            Log.i("xgame-log", "network state " + old + " -> " + now);
            EvtHelper.nativeNetworkStateChanged(old, now);
        }
    }

    public void startListening() {
        if (listening) return;
        listening = true;
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        check();
    }

    public void stopListening() {
        if (!listening) return;
        listening = false;
        activity.unregisterReceiver(receiver);
    }

    public void unregister() {
        stopListening();
    }
}
