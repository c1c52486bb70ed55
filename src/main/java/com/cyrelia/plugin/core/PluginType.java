/*
 * Fixed set of plugin categories. Each key string is what meta-data names and getPlugin(String,
 * String) compare against, case-sensitively, and all six keys differ.
 */
package com.cyrelia.plugin.core;

public enum PluginType {
    // 普通
    ANY("any", "普通类型"),
    // 登录
    LOGIN("login", "登录"),
    // 支付
    IAP("iap", "商店支付"),
    // 皮肤
    SKIN("skin", "皮肤"),
    // 媒体上报
    MEDIA("media", "媒体上报(广告分析)"),
    // 渠道
    CHANNEL("channel", "渠道"),
    ;

    public final String key;
    public final String desc;

    PluginType(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }
}
