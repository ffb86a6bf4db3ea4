/*
 * Plain holder for an order's product, amount, notify and payment details, plus the role and
 * server it belongs to; getters and setters store and return values as given, with no checks or
 * conversions.
 */
package com.velvonex.common.bean;

/**
 *
 * @deprecated use {@link com.velvonex.base.bean.Order} and {@link com.velvonex.base.bean.Role} instead.
 */
@Deprecated
public class OrderInfo {

    /**
     * Unset String fields read back as null and unset ints as 0.
     */
    private String cpOrderNo;
    /**
     * An int with no unit or range fixed by this class.
     */
    private int cpMoney;
    private String notifyUrl;
    private String payInfo;
    private String productId;
    private String productName;
    /**
     * Any int is accepted, including 0 and negative counts.
     */
    private int productCount;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    /**
     * Setters take null and empty strings as they are.
     */
    public void setCpOrderNo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }

    public int getCpMoney() {
        return cpMoney;
    }

    public void setCpMoney(int cpMoney) {
        this.cpMoney = cpMoney;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
