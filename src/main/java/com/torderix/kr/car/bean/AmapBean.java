/*
 * Location result bean that is filled through setters before it is handed to the web page. Every
 * value, coordinates included, is a string, so callers format numbers before setting them, and any
 * field never set stays null.
 */
package com.torderix.kr.car.bean;

/**
 * 返回给网页的定位结果，ostype "1" 为定位成功，"0" 为失败
 */
public class AmapBean {
    private String adCode;
    private String city;
    private String cityCode;
    private String country;
    private String countryCode;
    private String district;
    /**
     * Latitude and longitude are text, so their format and precision are whatever the caller's
     * formatting produces.
     */
    private String latitude;
    private String locationDescribe;
    private String longitude;
    private String loginGis;
    private String ostype;
    private String province;

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocationDescribe(String locationDescribe) {
        this.locationDescribe = locationDescribe;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLoginGis(String loginGis) {
        this.loginGis = loginGis;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
