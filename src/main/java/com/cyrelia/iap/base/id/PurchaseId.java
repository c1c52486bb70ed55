/*
 * Wraps a store purchase identifier as a value type. equals and hashCode both work on the wrapped
 * string and treat a null value as equal to null, so instances can serve as keys.
 */
package com.cyrelia.iap.base.id;

/**
 * 渠道购买的唯一标识, 如 Google 的 purchaseToken; toString 返回原值, 可直接作为请求参数
 */
public final class PurchaseId {

    public final String value;

    public PurchaseId(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PurchaseId)) return false;
        PurchaseId that = (PurchaseId) o;
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        return value;
    }
}
