/*
 * Fills the base entity with appId "<partner>_<gameId>" and the same event name as PlatformRD. For
 * example, partner 1 and game 1001 give "1_1001". Without config, both fields keep their base
 * defaults.
 */
package com.privoza.login.websocket.reddot;

import com.sq.websocket.service.entity.FuncEntity;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;

public class GameRD extends FuncEntity {

    public GameRD() {
        SqWanConfigBean sqWanConfig = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        if (sqWanConfig == null) {
            return;
        }
        String appId = sqWanConfig.getPartner() + "_" + sqWanConfig.getGameId();
        super.appId = appId;
        super.ev = "fl.rd.nt";
    }
}
