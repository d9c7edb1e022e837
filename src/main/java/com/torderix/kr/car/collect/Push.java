package com.torderix.kr.car.collect;

import com.google.gson.annotations.SerializedName;

/**
 * One record with TYPE "PUSH", cached and reused by DeviceCollectHelper; coordinates are boxed
 * Doubles and stay null until set.
 */
public class Push extends DeviceBase {
    private String gps_type;
    private Double longitude;
    private Double latitude;
    private Double altitude;
    @SerializedName("data")
    private Object data;


    public Push() {
    }

    /**
     * Unboxes the field, so this throws NullPointerException if altitude was never set.
     */
    public double getAltitude() {
        return this.altitude;
    }

    public Object getData() {
        return this.data;
    }

    public String getGps_type() {
        return this.gps_type;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setGps_type(String gps_type) {
        this.gps_type = gps_type;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
