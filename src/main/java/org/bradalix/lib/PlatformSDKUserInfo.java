package org.bradalix.lib;

/** A signed-in account as the engine receives it (messages 1000 and 1002). */
public class PlatformSDKUserInfo {
    public String uid;
    public String token;
}
