package com.cyrelia.platform37;

/**
 * The features that IPlatform.performFeature can run; the channel receives them by name.
 */
public final class PerformFeature {

    private PerformFeature() {
    }

    public enum PerformFeatureType {
        // 获取年龄分级配置, 结果 Bundle 的 "AGE_APPROPRIATE_ICON" 为图标地址
        AGE_APPROPRIATE_CONFIG,
        // 显示年龄分级说明
        SHOW_AGE_APPROPRIATE,
    }
}
