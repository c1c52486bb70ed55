/*
 * Uses the same event as GameRD, but with the fixed appId "platform".
 */
package com.privoza.login.websocket.reddot;

import com.sq.websocket.service.entity.FuncEntity;

/**
 * SDK 层面红点
 */
public class PlatformRD extends FuncEntity {

    public PlatformRD() {
        super.appId = "platform";
        super.ev = "fl.rd.nt";
    }
}
