/*
 * Plain public fields with no checks; a new object has null strings and zero numbers until the
 * engine sets each one.
 */
package org.bradalix.lib;

/** An order as the engine fills it for PlatformSDKDelegate.pay2. */
public class PlatformSDKPayParams {
    public String cp_param;
    public String order_no;
    public String subject;
    public String serverName;
    public String product_desc;
    public String product_id;
    public String currency;
    public String sign;
    public String roleName;
    public int sid;
    public int roleLevel;
    public int radio;
    public long roleId;
    public long orderTime;
    public float money;
}
