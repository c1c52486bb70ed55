/*
 * Turns the multiconfig properties file into a MultiConfigBean. parse loads the file through
 * SqFileUtil with the application context or a given context, and reflectBean maps each key onto a
 * field. Strings are copied as is, flags go through getBoolProperty with a default, the language
 * becomes a Locale, getPayType picks the payment store, and HttpDns settings go into a nested
 * bean. A missing file, seen as null Properties, yields a null bean.
 */
package com.cyrelia.common.data.parser;

import android.content.Context;

import com.sq.sdk.tool.util.SqFileUtil;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.api.IProParser;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.util.SQContextWrapper;

import java.util.Locale;
import java.util.Properties;

public class MultiConfigParser implements IProParser<MultiConfigBean> {
    private static final String FILE_NAME_MULTI_CONFIG = "multiconfig";
    private static final String KEY_MULTI_CONFIG_DEBUG = "debug";
    private static final String KEY_MULTI_CONFIG_HOST = "host";
    private static final String KEY_MULTI_CONFIG_BUGLESS_ENABLE = "buglessEnable";
    private static final String KEY_MULTI_CONFIG_BUGLESSHOST = "buglessHost";
    private static final String KEY_MULTI_CONFIG_MEDIA_REPORT_ENABLE = "mediaReportEnable";

    /**
     * These three flags matter only when no explicit pay key is present; see getPayType.
     */
    private static final String KEY_MULTI_CONFIG_ONESTORE = "onestore";
    private static final String KEY_MULTI_CONFIG_SAMSUNG = "samsung";
    private static final String KEY_MULTI_CONFIG_AMAZON = "amazon";

    private static final String KEY_MULTI_CONFIG_PAY = "pay";
    private static final String KEY_MULTI_CONFIG_WS_HOST = "wsHost";
    private static final String KEY_MULTI_CONFIG_OFFICIAL = "isOfficial";
    private static final String KEY_MULTI_CONFIG_TUTORIAL_COMPLETED_RANK = "tutorialCompletedRank";
    private static final String KEY_MULTI_CONFIG_LEVEL_ACHIEVE_RANK = "levelAchieveRank";
    private static final String KEY_MULTI_CONFIG_JOIN_GROUP_RANK = "joinGroupRank";
    private static final String KEY_MULTI_CONFIG_CUSTOM_RANK_EVENT = "customRankEvent";
    private static final String KEY_MULTI_CONFIG_CUSTOM_RETENTION_EVENT = "customRetentionEvent";
    private static final String KEY_MULTI_CONFIG_LANGUAGE = "lang";
    private static final String KEY_MULTI_CONFIG_ACT_ID = "act_id";
    private static final String KEY_MULTI_CONFIG_HTTP_DNS = "httpDns";
    private static final String KEY_MULTI_CONFIG_HTTP_DNS_APP_ID = "httpDnsAppId";
    private static final String KEY_MULTI_CONFIG_HTTP_DNS_APP_KEY = "httpDnsAppKey";
    private static final String KEY_MULTI_CONFIG_HTTP_DNS_HOST = "httpDnsHost";
    private static final String KEY_MULTI_CONFIG_HTTP_DNS_IPS = "httpDnsIps";


    @Override
    public MultiConfigBean parse() {
        Properties p = SqFileUtil.readProperties(SQContextWrapper.getApplicationContext(), FILE_NAME_MULTI_CONFIG);
        return reflectBean(p);
    }

    /**
     * Same as parse() but with a caller's context, and it logs the loaded properties at warning
     * level, including when they are null.
     */
    public MultiConfigBean parse(Context context) {
        Properties p = SqFileUtil.readProperties(context, FILE_NAME_MULTI_CONFIG);
        SqLogUtil.w(String.valueOf(p));
        return reflectBean(p);
    }

    @Override
    public MultiConfigBean reflectBean(Properties properties) {
        MultiConfigBean multiConfigBean = null;
        if (null != properties) {
            multiConfigBean = new MultiConfigBean();
            // debug, isOfficial and httpDns default to false when absent or unparsable, while
            // buglessEnable and mediaReportEnable default to true.
            multiConfigBean.isDebug = getBoolProperty(properties, KEY_MULTI_CONFIG_DEBUG);
            // host and buglessHost fall back to fixed defaults only when the key is absent; an
            // empty value in the file is kept as empty, since getProperty defaults only on a
            // missing key.
            multiConfigBean.host = properties.getProperty(KEY_MULTI_CONFIG_HOST, "sdk-host.example");
            multiConfigBean.wsHost = properties.getProperty(KEY_MULTI_CONFIG_WS_HOST);
            multiConfigBean.buglessEnable = getBoolProperty(properties, KEY_MULTI_CONFIG_BUGLESS_ENABLE, true);
            multiConfigBean.buglessHost = properties.getProperty(KEY_MULTI_CONFIG_BUGLESSHOST, "bugless-api.example");
            multiConfigBean.mediaReportEnable = getBoolProperty(properties, KEY_MULTI_CONFIG_MEDIA_REPORT_ENABLE, true);
            multiConfigBean.pay = getPayType(properties);
            multiConfigBean.isOfficial = getBoolProperty(properties, KEY_MULTI_CONFIG_OFFICIAL);
            multiConfigBean.tutorialCompletedRank = properties.getProperty(KEY_MULTI_CONFIG_TUTORIAL_COMPLETED_RANK);
            multiConfigBean.levelAchieveRank = properties.getProperty(KEY_MULTI_CONFIG_LEVEL_ACHIEVE_RANK);
            multiConfigBean.joinGroupRank = properties.getProperty(KEY_MULTI_CONFIG_JOIN_GROUP_RANK);
            multiConfigBean.customRankEvent = properties.getProperty(KEY_MULTI_CONFIG_CUSTOM_RANK_EVENT);
            multiConfigBean.customRetentionEvent = properties.getProperty(KEY_MULTI_CONFIG_CUSTOM_RETENTION_EVENT);
            multiConfigBean.actId = properties.getProperty(KEY_MULTI_CONFIG_ACT_ID);

            multiConfigBean.language = parseLang(properties.getProperty(KEY_MULTI_CONFIG_LANGUAGE));
            // The HttpDns bean is created whenever properties exist, even with every httpDns key
            // missing, so readers can check httpDns.enable without a null test.
            multiConfigBean.httpDns = new MultiConfigBean.HttpDnsBean();
            multiConfigBean.httpDns.enable = getBoolProperty(properties, KEY_MULTI_CONFIG_HTTP_DNS);
            multiConfigBean.httpDns.httpDnsAppId = properties.getProperty(KEY_MULTI_CONFIG_HTTP_DNS_APP_ID);
            multiConfigBean.httpDns.httpDnsAppKey = properties.getProperty(KEY_MULTI_CONFIG_HTTP_DNS_APP_KEY);
            multiConfigBean.httpDns.httpDnsHost = properties.getProperty(KEY_MULTI_CONFIG_HTTP_DNS_HOST);
            multiConfigBean.httpDns.httpDnsIps = properties.getProperty(KEY_MULTI_CONFIG_HTTP_DNS_IPS);
        } else {
            SqLogUtil.e("prop配置文件为null");
        }

        return multiConfigBean;
    }

    /**
     * Lower-cases the value and matches prefixes. Exact zh-tw and zh-hk are tested first because
     * the zh prefix would otherwise catch them. Examples: "ZH-HK" gives TRADITIONAL_CHINESE,
     * "zh-CN" gives SIMPLIFIED_CHINESE, "jp" gives JAPAN and "fr" gives null. "zh_tw" with an
     * underscore falls through to SIMPLIFIED_CHINESE.
     */
    private Locale parseLang(String langStr) {
        if (langStr == null) {
            return null;
        }
        langStr = langStr.toLowerCase();
        if ("zh-tw".equals(langStr)|| "zh-hk".equals(langStr)) {
            return Locale.TRADITIONAL_CHINESE;
        }
        if (langStr.startsWith("zh")) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (langStr.startsWith("en")) {
            return Locale.ENGLISH;
        } else if (langStr.startsWith("ja") || langStr.startsWith("jp")) {
            return Locale.JAPAN;
        } else if (langStr.startsWith("ko") || langStr.startsWith("kr")) {
            return Locale.KOREA;
        }
       // 没匹配上的返回null
        return null;
    }


    /**
     * An explicit pay key wins, even when its value is empty. Otherwise the flags are checked in
     * the order onestore, samsung, amazon, and the first true one returns its own key name; e.g.
     * samsung=1 with amazon=true gives "samsung". No pay key and no true flag gives null.
     */
    private String getPayType(Properties properties) {
        if(properties.containsKey(KEY_MULTI_CONFIG_PAY)) {
            return properties.getProperty(KEY_MULTI_CONFIG_PAY);
        }
        boolean onstore = getBoolProperty(properties, KEY_MULTI_CONFIG_ONESTORE);
        boolean samsung = getBoolProperty(properties, KEY_MULTI_CONFIG_SAMSUNG);
        boolean amazon = getBoolProperty(properties, KEY_MULTI_CONFIG_AMAZON);

        if (onstore) {
            return KEY_MULTI_CONFIG_ONESTORE;
        }
        if (samsung) {
            return KEY_MULTI_CONFIG_SAMSUNG;
        }
        if (amazon) {
            return KEY_MULTI_CONFIG_AMAZON;
        }
        return null;
    }

    /**
     * Shorthand with false as the default.
     */
    private boolean getBoolProperty(Properties properties, String key) {
        return getBoolProperty(properties, key, false);
    }

    /**
     * "true" in any case, or any integer other than 0, gives true, and "0" or "false" in any case
     * gives false. For example, "-2" gives true. Any other text returns defaultValue, and so does
     * an absent or empty value.
     */
    private boolean getBoolProperty(Properties properties, String key, boolean defaultValue) {
        final String property = properties.getProperty(key);
        if(property == null || property.isEmpty()) {
            return defaultValue;
        }

        // "false" is tested before Integer.parseInt so that it does not throw. Text such as "yes",
        // or " true" with a space, makes parseInt throw, and the catch returns the default. "00"
        // parses to 0 and gives false.
        try {
            return "true".equalsIgnoreCase(property)
                    || "1".equals(property)
                    || (!"false".equalsIgnoreCase(property) && Integer.parseInt(property) != 0);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
