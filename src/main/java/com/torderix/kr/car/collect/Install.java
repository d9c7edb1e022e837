/*
 * One INSTALL record built on DeviceBase: an optional position, device and system details, and the
 * list of user-installed apps. It holds values only; callers fill it through setters, and the app
 * entries are the same InstallAppInfo type that Start uses.
 */
package com.torderix.kr.car.collect;

import java.util.List;

/**
 * One record with TYPE "INSTALL": the device, its system and the user-installed apps. Field names
 * are the JSON keys.
 */
public class Install extends DeviceBase {
    private String gps_type;
    /**
     * Boxed Double, so an unset coordinate stays null instead of reading as 0; the setters take
     * primitive doubles and box them.
     */
    private Double longitude;
    private Double latitude;
    private Double altitude;
    /**
     * The field names are the keys, so this spelling, like APPLIST and gps_type, is part of the
     * record format, and renaming a field changes the output.
     */
    private String phonseSerialNumber;
    private String imei;
    private String phone;
    private String brand;
    private String phoneType;
    private String osVersion;
    private String customizationVersion;
    private String cpu;
    private String ram;
    private String disk;
    private String resolution;
    private String mobileStandard;
    /**
     * The element type is shared with Start, so a change to InstallAppInfo alters both records.
     */
    private List<InstallAppInfo> APPLIST;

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

    public void setPhonseSerialNumber(String phonseSerialNumber) {
        this.phonseSerialNumber = phonseSerialNumber;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setCustomizationVersion(String customizationVersion) {
        this.customizationVersion = customizationVersion;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setRam(String ram) {
        this.ram = ram;
    }

    public void setDisk(String disk) {
        this.disk = disk;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setMobileStandard(String mobileStandard) {
        this.mobileStandard = mobileStandard;
    }

    public void setAPPLIST(List<InstallAppInfo> APPLIST) {
        this.APPLIST = APPLIST;
    }

    /**
     * Name, package and version of one app, fixed at construction. There are no getters or
     * setters, so the values can only be supplied through this constructor.
     */
    public static class InstallAppInfo {
        private String appName;
        private String packageName;
        private String version;

        public InstallAppInfo(String appName, String packageName, String version) {
            this.appName = appName;
            this.packageName = packageName;
            this.version = version;
        }
    }
}
