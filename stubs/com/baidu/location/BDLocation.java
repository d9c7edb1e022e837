/*
 * Stand-in for the Baidu location SDK (a device service): one fix taken from Android's
 * LocationManager. There is no address service, so the address fields stay empty.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    /**
     * Android's raw coordinates are returned and setCoorType is ignored, whereas Baidu's SDK
     * converts fixes to the requested system, such as bd09ll.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    public int getLocType() {
        return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public int getGpsAccuracyStatus() {
        return location.hasAccuracy() ? Math.round(location.getAccuracy()) : 0;
    }

    public int getSatelliteNumber() {
        return location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(location.getTime()));
    }

    public String getAdCode() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getCountry() {
        return "";
    }

    public String getCountryCode() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getLocationDescribe() {
        return "";
    }

    public String getAddrStr() {
        return "";
    }

    public String getAddress() {
        return "";
    }
}
