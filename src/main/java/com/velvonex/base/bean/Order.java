/*
 * Mutable bean with no validation: every setter stores its argument as given and every getter
 * returns it, so a new Order has null strings, zero numbers and the payType default below.
 */
package com.velvonex.base.bean;

/**
 * A game's order (money in fen); velvonexOrderId is the SDK server's order number once placed.
 */
public class Order {

    private String orderId;
    private String velvonexOrderId;
    /**
     * Whole fen as an int, so 6 yuan is stored as 600; no check rejects zero or negative amounts.
     */
    private int money;
    private String notifyUrl;
    private String payInfo;
    // order_polling.pay_type is not null: an order nobody typed yet is stored as "unknown"
    private String payType = "unknown";
    private String productId;
    private String productName;
    /**
     * No check rejects zero or negative counts.
     */
    private int productCount;
    /**
     * Starts at 0; nothing in this class changes it except setRetryTime.
     */
    private int retryTime;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getVelvonexOrderId() {
        return velvonexOrderId;
    }

    public void setVelvonexOrderId(String velvonexOrderId) {
        this.velvonexOrderId = velvonexOrderId;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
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

    public String getPayType() {
        return payType;
    }

    /**
     * Storing null replaces the "unknown" default, since the setter does no check.
     */
    public void setPayType(String payType) {
        this.payType = payType;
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

    public int getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }
}
