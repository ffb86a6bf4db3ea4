// Stand-in for the channel aggregator's API (prj.chameleon.entity): what the game asks a channel to charge.
package prj.chameleon.entity;

public class PayParam {
    private int realPayMoney;
    private String orderId;
    private String roleId;
    private String roleName;
    private String productID;
    private String serverId;
    private int productCount;
    private String productName;
    private String payInfo;
    private String notifyUrl;

    public int getRealPayMoney() { return realPayMoney; }
    public void setRealPayMoney(int realPayMoney) { this.realPayMoney = realPayMoney; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getProductID() { return productID; }
    public void setProductID(String productID) { this.productID = productID; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public int getProductCount() { return productCount; }
    public void setProductCount(int productCount) { this.productCount = productCount; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getPayInfo() { return payInfo; }
    public void setPayInfo(String payInfo) { this.payInfo = payInfo; }
    public String getNotifyUrl() { return notifyUrl; }
    public void setNotifyUrl(String notifyUrl) { this.notifyUrl = notifyUrl; }
}
