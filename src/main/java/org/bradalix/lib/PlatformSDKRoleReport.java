package org.bradalix.lib;

/** A role event as the engine fills it for PlatformSDKDelegate.roleReport (type 0 to 5). */
public class PlatformSDKRoleReport {
    public int type;
    public int zoneId;
    public int roleLevel;
    public String zoneName;
    public String partyName;
    public String roleName;
    public long roleId;
    public long balance;
    public long roleCreateTime;
    public long roleUpdateTime;
}
