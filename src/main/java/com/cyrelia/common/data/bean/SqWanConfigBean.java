/*
 * Mutable holder for three string ids (game id, partner and refer), each with a getter and a
 * setter; every field stays null until it is set.
 */
package com.cyrelia.common.data.bean;

/**
 * The game's ids from assets/37wan_config.xml.
 */
public class SqWanConfigBean {
    private String gameId;
    private String partner;
    private String refer;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }
}
