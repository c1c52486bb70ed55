/*
 * Models one red-dot badge: a type, a unique key and a count that decides whether it shows.
 * Instances are built from server beans by from, and equality and hashing use only type and key,
 * so a HashSet keeps one entry per pair while the count can change in place.
 */
package com.cyrelia.reddot;

import android.text.TextUtils;

public class RedDot {
    /**
     * 类型, 1为数字类型
     */
    public final int type;

    /**
     * 唯一标识
     */
    public final String uniqueKey;

    /**
     * Package-private so RedDots can change the count in place; any value above zero makes
     * shouldShow true.
     */
    int number;

    public RedDot(int type,
                  String uniqueKey) {
        this.type = type;
        this.uniqueKey = uniqueKey;
    }

    /**
     * @return 是否为数字类型. 非数字类型无需显示数字
     */
    public boolean isNumberType() {
        return type == 1;
    }

    /**
     * @return 是否显示红点. 数量大于0才显示
     */
    public boolean shouldShow() {
        return number > 0;
    }

    /**
     * @return 数量
     */
    public int getNumber() {
        return number;
    }

    /**
     * Returns null when the bean's title is empty, so callers must skip null results.
     */
    static RedDot from(RedDotApi.RedDotBean bean) {
        if (TextUtils.isEmpty(bean.title)) {
            return null;
        }

        RedDot redDot = new RedDot(bean.type, bean.title);
        redDot.number = bean.num;

        return redDot;
    }

    public RedDot copy() {
        RedDot target = new RedDot(this.type, this.uniqueKey);
        target.number = this.number;

        return target;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RedDot redDot = (RedDot) o;

        if (type != redDot.type) return false;
        return uniqueKey.equals(redDot.uniqueKey);
    }

    @Override
    public int hashCode() {
        return 31 * type + uniqueKey.hashCode();
    }

    @Override
    public String toString() {
        return uniqueKey + "(" + type + ")-" + number;
    }
}
