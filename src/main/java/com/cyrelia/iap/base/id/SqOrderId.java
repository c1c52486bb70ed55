package com.cyrelia.iap.base.id;

/**
 * 平台服务端 m 层订单号(moid); toString 返回原值, 可直接作为请求参数
 */
public final class SqOrderId {

    public final String value;

    public SqOrderId(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
