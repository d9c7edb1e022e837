/*
 * Serializable holder for one vehicle binding record: eleven String fields, an int id and a
 * selection flag, each with a plain getter and setter. Every String field starts as the empty
 * string, so a new instance returns "" rather than null until a setter stores null. id starts at 0
 * and isSelect at false. No accessor validates its input or ties one field to another.
 */
package com.dorvavel.bean;

import java.io.Serializable;

public class BindVehicleBean implements Serializable {
    /**
     * The fields are public, so code can change them directly without the setters; both routes
     * write the same storage.
     */
    public String authCode = "";
    public String bindNo = "";
    public String btAddress = "";
    public int id;
    /**
     * The accessors are isSelect() and setSelect(), so JavaBeans introspection reports this as a
     * boolean property named select, not isSelect.
     */
    public boolean isSelect = false;
    public String learnStatus = "";
    public String licenseNo = "";
    public String matchCode = "";
    public String pinCode = "";
    public String sn = "";
    public String userType = "";
    public String vin = "";

    public String getAuthCode() {
        return this.authCode;
    }

    public String getBindNo() {
        return this.bindNo;
    }

    public String getBtAddress() {
        return this.btAddress;
    }

    public int getId() {
        return this.id;
    }

    public boolean isSelect() {
        return this.isSelect;
    }

    public String getLearnStatus() {
        return this.learnStatus;
    }

    public String getLicenseNo() {
        return this.licenseNo;
    }

    public String getMatchCode() {
        return this.matchCode;
    }

    public String getPinCode() {
        return this.pinCode;
    }

    public String getSn() {
        return this.sn;
    }

    public String getUserType() {
        return this.userType;
    }

    public String getVin() {
        return this.vin;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBindNo(String bindNo) {
        this.bindNo = bindNo;
    }

    public void setBtAddress(String btAddress) {
        this.btAddress = btAddress;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setLearnStatus(String learnStatus) {
        this.learnStatus = learnStatus;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public void setMatchCode(String matchCode) {
        this.matchCode = matchCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
