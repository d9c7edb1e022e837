/*
 * Stores coordinates and an address as strings, and converts the coordinates to double only when
 * they are read.
 */
package com.torderix.kr.car.bean;

public class GpsBean {

    private String longitude;

    private String latitude;

    private String address;

    public String getAddress() {
        return address;
    }

    /**
     * Null or empty text yields 0, so a missing latitude looks the same as 0.0. Other text goes
     * through Double.parseDouble: "37.5" gives 37.5, while "abc" throws NumberFormatException.
     */
    public double getLatitude() {
        if(latitude == null || "".equals(latitude)){
            return 0;
        }else {
            return Double.parseDouble(latitude);
        }
    }

    public double getLongitude() {
        if(longitude == null || "".equals(longitude)){
            return 0;
        }else {
            return Double.parseDouble(longitude);
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
