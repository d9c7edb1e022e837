/*
 * STARTUP record built on DeviceBase: an optional position and the list of user-installed apps,
 * using the same InstallAppInfo entries as Install but none of its device details.
 */
package com.torderix.kr.car.collect;

import java.util.List;

/**
 * One record with TYPE "STARTUP", sent once per launch with the user-installed apps.
 */
public class Start extends DeviceBase {
    private String gps_type;
    /**
     * Boxed, so an unset coordinate stays null rather than 0.
     */
    private Double longitude;
    private Double latitude;
    private Double altitude;
    private List<Install.InstallAppInfo> APPLIST;

    public void setGps_type(String gps_type) {
        this.gps_type = gps_type;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setAPPLIST(List<Install.InstallAppInfo> APPLIST) {
        this.APPLIST = APPLIST;
    }
}
