package com.cyrelia.common.net.httpdns;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;
import okhttp3.HttpUrl;

/**
 * Name resolution for the SDK's requests. With httpDns on and fully configured in
 * assets/multiconfig, the SDK's own hosts (the API host, then every host of the URLs the server
 * sends at init) resolve to the configured addresses (httpDnsIps) without asking the system's DNS;
 * every other name, and every name while httpDns is off, goes to the system.
 */
public class SqHttpDnsHelper implements Dns {

    private static final String TAG = "【HttpDns】";
    private static final SqHttpDnsHelper sInstance = new SqHttpDnsHelper();

    private volatile boolean mEnable;
    private volatile List<InetAddress> mAddresses = Collections.emptyList();
    private final Set<String> mHosts = ConcurrentHashMap.newKeySet();

    public static SqHttpDnsHelper getInstance() {
        return sInstance;
    }

    public void initHttpDns() {
        MultiConfigBean config = SqSdkCommonDataRam.getInstance().getMultiConfig();
        MultiConfigBean.HttpDnsBean httpDns = config == null ? null : config.httpDns;
        mEnable = httpDns != null && httpDns.enable && httpDns.is37Valid();
        if (!mEnable) {
            SqLogUtil.d(TAG + "off");
            return;
        }
        List<InetAddress> addresses = new ArrayList<>();
        for (String ip : httpDns.getIps()) {
            try {
                // Literal addresses only: these are parsed, not looked up.
                addresses.add(InetAddress.getByName(ip.trim()));
            } catch (UnknownHostException e) {
                SqLogUtil.w(TAG + "bad ip " + ip);
            }
        }
        mAddresses = Collections.unmodifiableList(addresses);
        if (config.host != null) {
            mHosts.add("sdk-api." + config.host);
        }
        SqLogUtil.i(TAG + "on, " + mHosts + " -> " + mAddresses);
    }

    /**
     * Adds the hosts of the URLs that the init reply set.
     */
    public void buildDnsHost() {
        if (!mEnable) {
            return;
        }
        for (String url : UrlSqPlatform.getAllApis().values()) {
            HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
            if (httpUrl != null) {
                mHosts.add(httpUrl.host());
            }
        }
        SqLogUtil.i(TAG + "hosts " + mHosts);
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (mEnable && !mAddresses.isEmpty() && mHosts.contains(hostname)) {
            return mAddresses;
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}
