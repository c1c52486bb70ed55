/*
 * Reads the device's network state: whether a VPN carries the active network, the first
 * non-loopback IPv4 address, and the kind of the active connection. Each method catches every
 * exception and returns a neutral value instead (false, "" or "none"), so callers never see a
 * failure.
 */
package com.cyrelia.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class SqNwkUtil {

    /**
     * True when the active network runs through a VPN.
     */
    public static boolean vpnActive(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Before Android 6.0 there is no getActiveNetwork, so this asks instead whether any
            // network of the VPN type is connected.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo vpn = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
                return vpn != null && vpn.isConnected();
            }
            if (cm == null || cm.getActiveNetwork() == null) {
                return false;
            }
            // The active network is fetched a second time here; a null result from
            // getNetworkCapabilities, or an exception, gives false.
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The first IPv4 address of this device that is not a loopback, or "" when there is none.
     */
    public static String getIPAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, so on
            // a device with several links the result depends on that order. IPv6 addresses are
            // skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no address
        }
        return "";
    }

    /**
     * "wifi", "mobile", "other", or "none" without a connection.
     */
    public static String getNetType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing or disconnected active network counts as "none".
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Any other connection type, such as ethernet, falls through to "other".
            return "other";
        } catch (Exception e) {
            return "none";
        }
    }
}
