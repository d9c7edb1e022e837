/*
 * Holds one order record in which every field is a String, including identifiers, price, times and
 * both statuses. Values therefore arrive unparsed, and callers convert them as needed. Nothing
 * here validates or defaults a field, so an unset field reads as null. The class is a plain holder
 * of getter and setter pairs with no other logic.
 */
package com.torderix.kr.car.bean;

public class PayBean {
    private String id;

    private String vin;

    private String servId;

    private String orderType;

    private String orderId;

    private String apn;

    private String rechargeFlow;

    private String phoneNo;

    private String commodityName;

    /**
     * salePrice is text, so a value such as "9.90" must be parsed, for example with BigDecimal,
     * before any arithmetic. Compared as strings, "10.00" sorts before "9.90".
     */
    private String salePrice;

    private String saleMethod;

    private String servLine;

    private String source;

    /**
     * startTime and endTime, like createTime and updateTime, are strings whose format is set by
     * the producer. Ordering or comparing them needs parsing first.
     */
    private String startTime;

    private String endTime;

    /**
     * payStatus and orderStatus are separate strings, so a record can carry one without the other.
     * Neither is checked against a fixed set of values here.
     */
    private String payStatus;

    private String orderStatus;

    private String createTime;

    private String updateTime;

    public String getApn() {
        return apn;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getRechargeFlow() {
        return rechargeFlow;
    }

    public String getSaleMethod() {
        return saleMethod;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getServId() {
        return servId;
    }

    public String getServLine() {
        return servLine;
    }

    public String getSource() {
        return source;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getVin() {
        return vin;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setRechargeFlow(String rechargeFlow) {
        this.rechargeFlow = rechargeFlow;
    }

    public void setSaleMethod(String saleMethod) {
        this.saleMethod = saleMethod;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setServId(String servId) {
        this.servId = servId;
    }

    public void setServLine(String servLine) {
        this.servLine = servLine;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
