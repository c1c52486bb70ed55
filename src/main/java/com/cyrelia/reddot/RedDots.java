/*
 * Holds one snapshot's set of red dots and changes counts in place under the object's lock;
 * increaseNumber and setToZero return whether observers need a fresh post.
 */
package com.cyrelia.reddot;

import com.sq.tool.logger.SQLog;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RedDots {
    private Set<RedDot> list;

    /**
     * @return 获取所有红点
     */
    public Collection<RedDot> getAll() {
        // An unset list reads as an empty collection, so callers and the loops below need no null
        // check.
        return list == null ? Collections.emptyList() : list;
    }

    protected void setList(Set<RedDot> list) {
        this.list = list;
    }

    public String toString() {
        return getAll().toString();
    }

    /**
     * Adds the delta to each dot with the key, whatever its type; if none matches, a type-1 dot
     * starts at the delta. Returns false only for a null key or a zero delta.
     */
    synchronized boolean increaseNumber(String uniqueKey, int number) {
        if (uniqueKey == null || number == 0) {
            return false;
        }

        boolean alreadyExist = false;

        for (RedDot it : getAll()) {
            if (uniqueKey.equals(it.uniqueKey)) {
                it.number += number;

                SQLog.i("更新红点: " + it);

                alreadyExist = true;
            }
        }

        if (!alreadyExist) {
            RedDot redDot = new RedDot(1, uniqueKey);
            redDot.number = number;

            if (list == null) {
                list = new HashSet<>();
            }
            list.add(redDot);

            SQLog.i("新增红点: " + redDot);
        }

        return true;
    }

    /**
     * True if any dot has the key, even one already at zero.
     */
    synchronized boolean setToZero(String uniqueKey) {
        if (uniqueKey == null) {
            return false;
        }

        boolean isChanged = false;

        for (RedDot it : getAll()) {
            if (uniqueKey.equals(it.uniqueKey)) {
                it.number = 0;
                isChanged = true;
            }
        }

        return isChanged;
    }

    public boolean hasAnyRedDot() {
        for (RedDot it : getAll()) {
            if (it.shouldShow()) {
                return true;
            }
        }

        return false;
    }
}
