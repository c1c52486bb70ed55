/*
 * Holds configuration values as plain public fields, with a nested holder for HttpDns settings.
 * The holder can split its configured IP list and check that all required HttpDns values are
 * present. No parsing or defaults are applied here beyond Java's own zero values.
 */
package com.cyrelia.common.data.bean;

import android.text.TextUtils;

import java.util.Locale;

public class MultiConfigBean {
    public boolean isOfficial;
    /**
     * 是否是Debug环境
     */
    public boolean isDebug;
    /**
     * 缺陷上报是否可用
     */
    public boolean buglessEnable;
    /**
     * 缺陷上报地址
     */
    public String buglessHost;

    public boolean mediaReportEnable;

    /**
     * 网络请求域名
     */
    public String host;
    public String wsHost;

    public String actId;
    public String pay;
    public Locale language;
    /**
     * 用户自定义数据上报字段
     */
    public String customRankEvent;
    public String customRetentionEvent;


    public String joinGroupRank;
    public String levelAchieveRank;
    public String tutorialCompletedRank;


    public HttpDnsBean httpDns;

    public static class HttpDnsBean {
        /**
         * 是否启用HttpDns
         */
        public boolean enable;

        public String httpDnsHost;
        public String httpDnsAppId;
        public String httpDnsAppKey;
        public String httpDnsIps;


        /**
         * 按逗号拆分配置的ip，未配置时返回null
         */
        public String[] getIps() {
            // Example: "a,b" gives two entries, "a" without a comma gives a one-element array, and
            // null or "" gives null.
            final String raw = httpDnsIps;
            if (TextUtils.isEmpty(raw)) {
                return null;
            }
            if (raw.contains(",")) {
                return raw.split(",");
            }
            return new String[]{raw};
        }

        /**
         * 是否正确配置了HttpDns参数
         *
         * @return true or false
         */
        public boolean is37Valid() {
            // True only when the app id, host and key are non-empty and getIps returns an array;
            // the enable flag is not consulted.
            return !TextUtils.isEmpty(httpDnsAppId)
                    && !TextUtils.isEmpty(httpDnsHost)
                    && !TextUtils.isEmpty(httpDnsAppKey)
                    && getIps() != null;
        }
    }
}
