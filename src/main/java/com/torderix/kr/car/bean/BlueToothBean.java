/*
 * Groups the fields of one Bluetooth instruction record in a plain holder. It keeps checkCode,
 * phone, vin, instuctionCode, sn, owerPhone, userPhone, userType and instuctionState, plus start
 * and expire times as longs. Each field has a getter and setter pair, and toString prints every
 * field.
 */
package com.torderix.kr.car.bean;

public class BlueToothBean {

    private String checkCode;

    private String phone;

    private String vin;

    private String instuctionCode;

    private String sn;

    /**
     * expireTime and startTime are plain longs, and this class fixes no unit for them. Both must
     * come from the same clock and unit for any comparison between them to hold.
     */
    private long expireTime;

    private String owerPhone;

    private long startTime;

    private String userPhone;

    private String userType;

    /**
     * instuctionState is an int and reads 0 when never set, so 0 cannot be told apart from a
     * missing value.
     */
    private int instuctionState;

    public String getCheckCode() {
        return checkCode;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getInstuctionCode() {
        return instuctionCode;
    }

    public int getInstuctionState() {
        return instuctionState;
    }

    public String getOwerPhone() {
        return owerPhone;
    }

    public String getPhone() {
        return phone;
    }

    public String getSn() {
        return sn;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserType() {
        return userType;
    }

    public String getVin() {
        return vin;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setInstuctionCode(String instuctionCode) {
        this.instuctionCode = instuctionCode;
    }

    public void setInstuctionState(int instuctionState) {
        this.instuctionState = instuctionState;
    }

    public void setOwerPhone(String owerPhone) {
        this.owerPhone = owerPhone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Builds the string in declaration order, quoting string fields and leaving the two times and
     * instuctionState unquoted. A null string field prints as 'null' inside the quotes, for
     * example checkCode='null'.
     */
    @Override
    public String toString() {
        return "BlueToothBean{" +
                "checkCode='" + checkCode + '\'' +
                ", phone='" + phone + '\'' +
                ", vin='" + vin + '\'' +
                ", instuctionCode='" + instuctionCode + '\'' +
                ", sn='" + sn + '\'' +
                ", expireTime=" + expireTime +
                ", owerPhone='" + owerPhone + '\'' +
                ", startTime=" + startTime +
                ", userPhone='" + userPhone + '\'' +
                ", userType='" + userType + '\'' +
                ", instuctionState=" + instuctionState +
                '}';
    }
}
