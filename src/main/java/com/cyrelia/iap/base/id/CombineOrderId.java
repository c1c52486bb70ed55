package com.cyrelia.iap.base.id;

/**
 * 合并订单号(uuid), 平台服务端 s 层订单号, 同时用于渠道购买; toString 返回原值, 可直接作为请求参数
 */
public final class CombineOrderId {

    public final String value;

    public CombineOrderId(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
