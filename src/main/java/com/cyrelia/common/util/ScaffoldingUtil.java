package com.cyrelia.common.util;

/**
 * 脚手架工具
 */
public final class ScaffoldingUtil {

    private ScaffoldingUtil() {
    }

    /**
     * 获取哈希值 (可取绝对值)
     *
     * @param key key
     * @return hash code
     */
    public static int absHashCode(String key) {
        // Math.abs(Integer.MIN_VALUE) stays negative, so MIN_VALUE is first bumped to -2147483647,
        // which gives 2147483647.
        int hash = key.hashCode();

        if (hash == Integer.MIN_VALUE) {
            ++hash;
            return Math.abs(hash);
        }
        return Math.abs(hash);
    }
}
