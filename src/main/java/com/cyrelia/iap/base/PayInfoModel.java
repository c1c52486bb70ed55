/*
 * Mutable holder for one pay request's order, product, server, role and money fields. Every setter
 * stores its value as given with no checks and returns this, so a request can be built in one
 * chain. toString and toMapString render the same fields in the same order, as a multi-line string
 * and as a single brace-wrapped line.
 */
package com.cyrelia.iap.base;

/**
 * 支付请求model
 * 	orderId 订单号
 * 	productId 商品id
 *  productName 商品名
 *  productDesc 商品描述
 *  serverId 区服id
 *  serverName 区服名
 *  extend 扩展参数
 *  roleId 角色id
 *  roleName 角色名
 *  roleLevel 角色等级
 *  money 支付金额
 *  radio 平台币抵扣比例
 *  currencyName 游戏内平台币名
 *  sign 验签信息
 */
public class PayInfoModel {
    private String mDoid;//订单号
    /**
     * Time is not in the class doc list, but both string forms print it last.
     */
    private String mDTime;
    private String mDpt;
    private String mProductId;
    private String mDesc;
    private String mDsid;
    private String mDsName;
    private String mDext;
    /**
     * Primitive fields (role id, role level, money, radio) read as 0 until set, while String
     * fields read as null.
     */
    private long mDrid;
    private String mDrName;
    private int mDrLevel;
    private float mDmoney ;        // 支付金额
    private int mDradio ;     // 平台币抵扣比例
    private String mDcn;
    private String mDsign;


    public String getOrderId() {
        return mDoid;
    }

    /**
     * Chaining example: new PayInfoModel().setOrderId("a").setMoney(6f) returns the same instance
     * with those two fields set and the rest unset.
     */
    public PayInfoModel setOrderId(String orderId) {
        this.mDoid = orderId;
        return this;
    }

    public String getTime() {
        return mDTime;
    }

    public PayInfoModel setTime(String time) {
        this.mDTime = time;
        return this;
    }

    public String getProductName() {
        return mDpt;
    }

    public PayInfoModel setProductName(String productName) {
        this.mDpt = productName;
        return this;
    }

    public String getProductId() {
        return mProductId;
    }

    public PayInfoModel setProductId(String productId) {
        this.mProductId = productId;
        return this;
    }

    public String getProductDesc() {
        return mDesc;
    }

    public PayInfoModel setProductDesc(String productDesc) {
        this.mDesc = productDesc;
        return this;
    }

    public String getServerId() {
        return mDsid;
    }

    public PayInfoModel setServerId(String serverId) {
        this.mDsid = serverId;
        return this;
    }

    public String getServerName() {
        return mDsName;
    }

    public PayInfoModel setServerName(String serverName) {
        this.mDsName = serverName;
        return this;
    }

    public String getExtend() {
        return mDext;
    }

    public PayInfoModel setExtend(String extend) {
        this.mDext = extend;
        return this;
    }

    /**
     * Role id is a long, while the server id and every other id here are Strings.
     */
    public long getRoleId() {
        return mDrid;
    }

    public PayInfoModel setRoleId(long roleId) {
        this.mDrid = roleId;
        return this;
    }

    public String getRoleName() {
        return mDrName;
    }

    public PayInfoModel setRoleName(String roleName) {
        this.mDrName = roleName;
        return this;
    }

    public int getRoleLevel() {
        return mDrLevel;
    }

    public PayInfoModel setRoleLevel(int roleLevel) {
        this.mDrLevel = roleLevel;
        return this;
    }

    public float getMoney() {
        return mDmoney;
    }

    public PayInfoModel setMoney(float money) {
        this.mDmoney = money;
        return this;
    }

    /**
     * Backed by mDradio; getRadio and setRadio are the only accessors of this field.
     */
    public int getRadio() {
        return mDradio;
    }

    public PayInfoModel setRadio(int radio) {
        this.mDradio = radio;
        return this;
    }

    public String getCurrencyName() {
        return mDcn;
    }

    public PayInfoModel setCurrencyName(String currencyName) {
        this.mDcn = currencyName;
        return this;
    }

    public String getSign() {
        return mDsign;
    }

    public PayInfoModel setSign(String sign) {
        this.mDsign = sign;
        return this;
    }

    @Override
    public String toString() {
            // One field per line, each indented by two spaces and ended by a newline, with
            // currencyName printed before radio. Unset Strings print as "null", so an empty model
            // yields lines like "  orderId=null".
            return "  orderId=" + getOrderId() + "\n" +
                    "  productId=" + getProductId() + "\n" +
                    "  productName=" + getProductName() + "\n" +
                    "  productDesc=" + getProductDesc() + "\n" +
                    "  serverId=" + getServerId() + "\n" +
                    "  serverName=" + getServerName() + "\n" +
                    "  extend=" + getExtend() + "\n" +
                    "  roleId=" + getRoleId() + "\n" +
                    "  roleName=" + getRoleName() + "\n" +
                    "  roleLevel=" + getRoleLevel() + "\n" +
                    "  money=" + getMoney() + "\n" +
                    "  currencyName=" + getCurrencyName() + "\n" +
                    "  radio=" + getRadio() + "\n" +
                    "  sign=" + getSign() + "\n" +
                    "  time=" + getTime() + "\n"
                    ;
        }

    /**
     * The same fields in the same order on one line, for example "{orderId=a, productId=null, ...,
     * time=null}"; unset Strings are appended as "null".
     */
    public String toMapString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append("orderId=").append(getOrderId())
                .append(", productId=").append(getProductId())
                .append(", productName=").append(getProductName())
                .append(", productDesc=").append(getProductDesc())
                .append(", serverId=").append(getServerId())
                .append(", serverName=").append(getServerName())
                .append(", extend=").append(getExtend())
                .append(", roleId=").append(getRoleId())
                .append(", roleName=").append(getRoleName())
                .append(", roleLevel=").append(getRoleLevel())
                .append(", money=").append(getMoney())
                .append(", currencyName=").append(getCurrencyName())
                .append(", radio=").append(getRadio())
                .append(", sign=").append(getSign())
                .append(", time=").append(getTime())
                .append("}")
        ;
        return sb.toString();
    }
}
