/*
 * Sets the verify request: app id "platform", op 1, event "lc.verify.up" and an empty message.
 */
package com.sq.websocket.service.entity.verify;

import com.sq.websocket.service.entity.FuncEntity;

/**
 * 该类的说明：鉴权信息实体
 */
public class VerifyUpEntity extends FuncEntity {
    public VerifyUpEntity() {
        appId = "platform";
        op = 1;
        ev = "lc.verify.up";
        msg = "";
    }
}
