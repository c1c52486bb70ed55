/*
 * Sets the heartbeat request: app id "platform", event "lc.hb.up", op 3 and an empty message.
 */
package com.sq.websocket.service.entity.hb;

import com.sq.websocket.service.entity.FuncEntity;

/**
 * 该类的说明：心跳发送实体类
 */

public class HeartBeatUpEntity extends FuncEntity {
    public HeartBeatUpEntity() {
        appId = "platform";
        ev = "lc.hb.up";
        op = 3;
        msg = "";
    }
}
