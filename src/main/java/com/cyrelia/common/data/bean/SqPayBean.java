/*
 * Holds the fields of one payment order in a mutable bean with no validation or defaults, so unset
 * strings stay null and unset numbers stay zero. Each setter stores its argument and returns the
 * same instance, which lets an order be built in one chained expression. The two text renderers
 * read every field back through its getter and differ only in layout.
 */
package com.cyrelia.common.data.bean;

public class SqPayBean {
    private String orderId;
    private String time;
    private String productName;
    /**
     * The product id lives in this field but is reached through getProductId and setProductId, so
     * the accessor names do not carry the m prefix.
     */
    private String mProductId;
    private String productDesc;
    private String serverId;
    private String serverName;
    private String extend;
    private long roleId;
    private String roleName;
    private int roleLevel;
    /**
     * Kept as a float, so the renderers print it in Float's text form: setMoney(6) shows as
     * money=6.0, and fractional amounts can carry binary rounding.
     */
    private float money;
    private int radio;
    private String currencyName;
    private String sign;

    public String getOrderId() {
        return orderId;
    }

    /**
     * Every setter returns this, so new SqPayBean().setOrderId(a).setMoney(6) yields one bean with
     * both values; calling a setter twice keeps the last value.
     */
    public SqPayBean setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getTime() {
        return time;
    }

    public SqPayBean setTime(String time) {
        this.time = time;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public SqPayBean setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getProductId() {
        return mProductId;
    }

    public SqPayBean setProductId(String productId) {
        this.mProductId = productId;
        return this;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public SqPayBean setProductDesc(String productDesc) {
        this.productDesc = productDesc;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public SqPayBean setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public SqPayBean setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getExtend() {
        return extend;
    }

    public SqPayBean setExtend(String extend) {
        this.extend = extend;
        return this;
    }

    public long getRoleId() {
        return roleId;
    }

    public SqPayBean setRoleId(long roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public SqPayBean setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public SqPayBean setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public float getMoney() {
        return money;
    }

    public SqPayBean setMoney(float money) {
        this.money = money;
        return this;
    }

    public int getRadio() {
        return radio;
    }

    public SqPayBean setRadio(int radio) {
        this.radio = radio;
        return this;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public SqPayBean setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
        return this;
    }

    public String getSign() {
        return sign;
    }

    public SqPayBean setSign(String sign) {
        this.sign = sign;
        return this;
    }

    @Override
    public String toString() {
        // Builds a multi-line dump with one key=value per line, each indented by two spaces and
        // ending in a newline. The output is not JSON. Null strings print as the text null. The
        // order differs from the field declarations: productId follows orderId, and currencyName
        // comes before radio.
        String json = "";
        json += "  orderId=" + getOrderId() + "\n";
        json += "  productId=" + getProductId() + "\n";
        json += "  productName=" + getProductName() + "\n";
        json += "  productDesc=" + getProductDesc() + "\n";
        json += "  serverId=" + getServerId() + "\n";
        json += "  serverName=" + getServerName() + "\n";
        json += "  extend=" + getExtend() + "\n";
        json += "  roleId=" + getRoleId() + "\n";
        json += "  roleName=" + getRoleName() + "\n";
        json += "  roleLevel=" + getRoleLevel() + "\n";
        json += "  money=" + getMoney() + "\n";
        json += "  currencyName=" + getCurrencyName() + "\n";
        json += "  radio=" + getRadio() + "\n";
        json += "  sign=" + getSign() + "\n";
        json += "  time=" + getTime() + "\n";
        return json;
    }

    /**
     * Renders the same fields in the same order as toString, but on one line inside braces with
     * comma-space separators. The time entry closes the brace, so there is no trailing separator.
     * A bean with only orderId set to A renders as {orderId=A, productId=null, ... roleId=0, ...
     * time=null}.
     */
    public String toMapString() {
        String str = "{";
        str += "orderId=" + getOrderId() + ", ";
        str += "productId=" + getProductId() + ", ";
        str += "productName=" + getProductName() + ", ";
        str += "productDesc=" + getProductDesc() + ", ";
        str += "serverId=" + getServerId() + ", ";
        str += "serverName=" + getServerName() + ", ";
        str += "extend=" + getExtend() + ", ";
        str += "roleId=" + getRoleId() + ", ";
        str += "roleName=" + getRoleName() + ", ";
        str += "roleLevel=" + getRoleLevel() + ", ";
        str += "money=" + getMoney() + ", ";
        str += "currencyName=" + getCurrencyName() + ", ";
        str += "radio=" + getRadio() + ", ";
        str += "sign=" + getSign() + ", ";
        str += "time=" + getTime() + "}";
        return str;
    }
}
