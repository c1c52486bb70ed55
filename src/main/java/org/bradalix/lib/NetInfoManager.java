/*
 * Looks up the device's MAC address by several routes and picks among them by SDK level in
 * getMacAddress2. Below M it asks WifiManager directly. From M up to N it reads the wlan0 and then
 * the eth0 address files, because getMacAddressFallback's own SDK check skips its Wi-Fi step in
 * that range. From N on it tries the interface bound to the first non-loopback IPv4 address, then
 * the first interface reporting any hardware address, then busybox ifconfig output. Every member
 * is static and no state is shared; helpers format byte arrays, run shell commands, read files and
 * rethrow checked exceptions unchecked.
 */
package org.bradalix.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/*
    网络信息管理
 */
class NetInfoManager {

    //获取mac address方法一,检查权限
    private static String getWifiMacAddressChecked(Context c) {

        // Without ACCESS_WIFI_STATE the method returns "" rather than null, so the caller's
        // TextUtils.isEmpty test moves on to the file-based lookup.
        if (hasWifiStatePermission(c)) {

            WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);

            String macAddress = "";
            try {

                // Any exception from the Wi-Fi lookup is logged and mapped to "", the same result
                // as a missing permission.
                macAddress = wifi.getConnectionInfo().getMacAddress();

            } catch (Exception e) {

                Log.e("xgame-log", "NetInfoManager.getMacAddress0:" + e.toString());
                return "";
            }

            return macAddress;

        } else {

            return "";
        }

    }

    //工具方法 格式化mac地址字符串
    private static String formatMacAddress(byte[] macBytes){

        // A null or empty hardware address yields null, which getMacFromInterfaces treats as the
        // signal to try the next interface.
        if (macBytes == null || macBytes.length == 0) {

            return null;
        }
        StringBuilder sb = new StringBuilder();

        for (byte b : macBytes) {

            // %02X on a Byte prints negative values in unsigned form, so {0x00, 0xAB} builds
            // "00:AB:", and removing the trailing colon below gives "00:AB".
            sb.append(String.format("%02X:", b));
        }

        if (sb.length() > 0) {

            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }



    // 执行命令，返回第一条包含关键字的输出行；没有则返回 null，出错时返回已读取的内容
    private static String execCommandForLine(String command,String keyString)

    {

        // Collects the lines read before a match; they are returned only when an exception
        // interrupts reading.
        String mac = "";
        BufferedReader reader = null;
        Process process = null;
        try {

            process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;

            while (true) {

                line = reader.readLine();
                // Returns the whole first line containing keyString, or null when the output ends
                // without one.
                if(line == null || line.contains(keyString))

                {

                    return line;

                }

                mac+=line;

            }

        }catch(Exception e){

            e.printStackTrace();

            return mac;
        } finally {
            // Runs on every exit, including the early return from the loop, so the reader is
            // closed and the process destroyed.
            if (reader != null) {
                try { reader.close(); } catch (Exception ignored) { }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static InetAddress getLocalInetAddress() {

        InetAddress ip = null;
        try {

            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {//遍历所有的网络接口

                NetworkInterface ni = en_netInterface.nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();//得到每一个网络接口绑定的所有ip
                while (en_ip.hasMoreElements()) {

                    ip = en_ip.nextElement();
                    // A ':' in the text form marks IPv6. Resetting ip to null on rejection stops
                    // the outer check from accepting the last address of an interface with no
                    // match.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)//非回环地址，非IPv6地址。
                        break;
                    else
                        ip = null;
                }

                if (ip != null) {
                    break;
                }
            }

        } catch (SocketException e) {

            e.printStackTrace();
        }

        return ip;
    }

    public static String getMacFromIfconfig() {

        String tmp = execCommandForLine("busybox ifconfig","HWaddr");
        // null means no output line contained HWaddr, and a fixed non-empty message is returned
        // instead. After an exception, tmp holds whatever lines were read, possibly "".
        if (tmp == null){
            tmp = "网络异常";
        }
        else if(tmp.length() >0) {

            if (tmp.contains("HWaddr")) {
                // Keeps the text after the 6 characters of "HWaddr" and drops the line's last
                // character; a line ending "HWaddr 00:11:22:33:44:55 " yields "
                // 00:11:22:33:44:55", leading space included.
                tmp = tmp.substring(tmp.indexOf("HWaddr") + 6, tmp.length() - 1);
            }
        }
        return tmp;

    }

    /**

     * 根据Android版本号获得相应的mac地址

     * @param context

     * @return mac地址

     */

    public static String getMacAddress2(Context context) {

        String mac = "02:00:00:00:00:00";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            mac = getWifiMacAddress(context);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            mac = getMacAddressFallback(context);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // From N on, the three sources are tried in order and the first non-empty one wins; if
            // all are empty, the empty ifconfig result is returned.
            mac = getMacFromNetworkInterface();
            if (!TextUtils.isEmpty(mac))
            {
                Log.i("xgame-log","=====7.0以上1");
                return mac;
            }
            mac = getMacFromInterfaces();
            if (!TextUtils.isEmpty(mac))
            {
                return mac;
            }
            mac = getMacFromIfconfig();
            if (!TextUtils.isEmpty(mac))
            {
                return mac;
            }
            return mac;
        }

        return mac;

    }

    /**

     * 6.0以下 根据wifi获得mac地址

     * @return mac地址

     */

    public static String getWifiMacAddress(Context context){
        // Unlike getWifiMacAddressChecked, this neither checks ACCESS_WIFI_STATE nor catches
        // exceptions, so failures propagate to getMacAddress2's caller.
        WifiManager wifiManager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String str = wifiManager.getConnectionInfo().getMacAddress();
        return str;
    }


    /**

     * 7.0以上android 获得mac地址

     * @return mac地址

     */

    public static String getMacFromNetworkInterface() {

        String macAddress = null;

        StringBuffer buf = new StringBuffer();

        NetworkInterface networkInterface = null;
        try {

            // Any exception on this path, such as from a missing local address or interface, lands
            // in the empty catch and the method returns null.
            networkInterface = NetworkInterface.getByInetAddress(getLocalInetAddress());
            byte[] addr = networkInterface.getHardwareAddress();
            //字节数组转换为字符串
            for (int i = 0; i <addr.length; i++) {
                if (i != 0) {
                    buf.append(':');
                }
                // & 0xFF makes the byte unsigned, and a one-digit result gets a leading zero
                // through int-to-string concatenation: 0x0A gives "a", then "0a", which is
                // uppercased to "0A".
                String str = Integer.toHexString(addr[i] & 0xFF);
                buf.append(str.length() == 1 ? 0 + str : str);

            }
            //将字符串所有字符转换为大写
            macAddress = buf.toString().toUpperCase();
        } catch (Exception e) {
        }

        return macAddress;
    }

    //获取mac address方法一
    public static String getMacAddressFallback(Context c) {

        String macAddress;
        // The permission-checked Wi-Fi lookup runs only below M, and a non-empty answer there ends
        // the search.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            macAddress = getWifiMacAddressChecked(c);
            if (!TextUtils.isEmpty(macAddress)) {

                return macAddress;
            }
        }

        macAddress = "";
        Process process = null;
        LineNumberReader reader = null;
        try {

            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            reader = new LineNumberReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            if (line != null) {

                macAddress = line.trim();
            }
        } catch (Exception e) {

            Log.e("xgame-log", "NetInfoManager.getMacAddress:" + e.toString());
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (Exception ignored) { }
            }
            if (process != null) {
                process.destroy();
            }
        }

        // macAddress is never null here, and an empty wlan0 result falls back to the eth0 address
        // file.
        if (macAddress == null || "".equals(macAddress)) {

            try {

                // Keeps the first 17 characters, the length of six colon-separated hex pairs,
                // which drops a trailing newline. A missing file or shorter content throws and
                // leaves macAddress as "".
                macAddress = readFileToString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {

                e.printStackTrace();
                Log.e("xgame-log", "NetInfoManager.getMacAddress:" + e.toString());
            }
        }

       return macAddress;
    }

    //获取mac address方法二
    public static String getMacFromInterfaces() {

        Enumeration<NetworkInterface> interfaces = null;
        try {

            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException ex) {

            ex.printStackTrace();
        }

        if (interfaces == null)
        {
            return null;
        }

        String mac = null;
        // Returns the formatted address of the first interface, in enumeration order, that reports
        // a non-empty hardware address. An interface that throws is skipped, and the result is
        // null if none qualifies.
        while (interfaces.hasMoreElements()) {

            NetworkInterface networkInterface = interfaces.nextElement();
            try {
                mac = formatMacAddress(networkInterface.getHardwareAddress());

                if (mac == null)
                {
                    continue;
                }
                break;
            } catch (SocketException se) {

                se.printStackTrace();
            }
        }

        return mac;
    }


    private static boolean hasWifiStatePermission(Context c) {

        boolean hasWifiStatePermission=false;
        int perm;

        perm = c.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
        if (perm == PackageManager.PERMISSION_GRANTED) {

            hasWifiStatePermission = true;
            Log.i("xgame-log", "NetInfoManager.isAccessWifiStateAuthorized: access wifi state is enabled");
        }

        return hasWifiStatePermission;
    }


    private static String readFileToString(String filename){


        try {
            FileReader iStreamReader = new FileReader(filename);
            String content = readAll(iStreamReader);
            iStreamReader.close();
            return content;
        } catch (Throwable throwable) {
            // Checked exceptions such as FileNotFoundException leave this method unwrapped, and
            // getMacAddressFallback's catch of Exception handles them.
            throw rethrowUnchecked(throwable);
        }
    }

    private static String readAll(Reader rd) {


        try {
            StringBuilder sb = new StringBuilder();
            int cp;
            char[] chars = new char[4096];

            while ((cp = rd.read(chars)) >= 0) {
                sb.append(chars, 0, cp);
            }
            return sb.toString();


        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    //检查异常强转为运行时，作为中转
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
        // The cast to T is erased at run time, so the original exception is thrown without
        // wrapping or a throws clause. The RuntimeException return type only lets callers write
        // throw rethrowUnchecked(...); nothing is ever returned.
        throw (T) e;
    }

}
