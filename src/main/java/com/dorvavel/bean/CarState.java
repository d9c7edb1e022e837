/*
 * Stores one snapshot of vehicle status, mostly as String fields, each read and written through
 * its own accessor pair, and formats some values for display when read. Many getters replace a
 * null field with the placeholder "未反馈". The tyre getters instead return the text "null" or append
 * a unit, and the fuel and BCM version getters return fixed default strings. A further group
 * returns null unchanged. Only the battery voltage getter does arithmetic, scaling the raw value
 * and formatting it with the shared one-decimal formatter; no setter checks its input, so storing
 * null brings a getter's fallback back.
 */
package com.dorvavel.bean;

import android.content.Context;

import com.dorvavel.Interface.ResponeData;

import java.text.DecimalFormat;

public class CarState implements ResponeData {
    public static final float VOLT_AGE_MIN = 11.2f;
    private String ACCStatus;
    private String alarmMode;
    private String armingFailed;
    private String bcmVersion;
    private String batteryVoltageLevel;
    private String brakePedalSts;
    private String centerlock;
    private String driverDoorLockSts;
    private String driverDoorSts;
    private String engineSts;
    /**
     * The pattern "0.0" always prints one fractional digit and at least one integer digit, so 5
     * prints as "5.0" and 0.25 as "0.2" under the default half-even rounding.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    private String flWinPosition;
    private String frWinPosition;
    private String fuelLevel;
    private String hoodSts;
    private String instPowerConsum;
    private String keyPosition;
    private String keyStatus;
    private String lfTyrePressure;
    private String lfTyreTemperature;
    private String lhrDoorLockSts;
    private String lhrDoorSts;
    private String lrTyrePressure;
    private String lrTyreTemperature;
    private String motorTemperature;
    private String onRelaySts;
    /**
     * A primitive int, so it reads 0 until set and has no null fallback, unlike the String fields.
     */
    private int oilMass;
    /**
     * The PEPS handle and switch fields are boxed Booleans that stay null until set, and their
     * getters return them as stored.
     */
    private Boolean pepsFLHandle;
    private String pepsFLLock;
    private Boolean pepsFLSwitchPress;
    private String pepsFLUnlock;
    private Boolean pepsFRHandle;
    private String pepsFRLock;
    private Boolean pepsFRSwitchPress;
    private String pepsFRUnlock;
    private String pepsSSBSwitchPress;
    private String psngrDoorLockSts;
    private String psngrDoorSts;
    private String residualOdometer;
    private String rfTyrePressure;
    private String rfTyreTemperature;
    private String rhrDoorLockSts;
    private String rhrDoorSts;
    private String rlWinPosition;
    private String rrTyrePressure;
    private String rrTyreTemperature;
    private String rrWinPosition;
    private String startFailed;
    private String totalOdometer_km;
    private String trunkLockSts;
    private String trunkSts;

    /**
     * When the field is null, the getter returns a version-shaped default instead of the text
     * placeholder.
     */
    public String getBCMVersion() {
        if (this.bcmVersion == null) {
            return "0.0.0.0";
        }
        return this.bcmVersion;
    }

    /**
     * Passing null here makes getBCMVersion return its default again; the setters for the other
     * fallback getters work the same way.
     */
    public void setBCMVersion(String bcmVersion) {
        this.bcmVersion = bcmVersion;
    }

    /**
     * This getter has no fallback, so it returns null until a value is set.
     */
    public String getBrakePedalSts() {
        return this.brakePedalSts;
    }

    public void setBrakePedalSts(String brakePedalSts) {
        this.brakePedalSts = brakePedalSts;
    }

    /**
     * Only null triggers the placeholder; an empty string is returned unchanged. Every other
     * placeholder getter except the battery voltage one does the same.
     */
    public String getTrunkLockSts() {
        if (this.trunkLockSts == null) {
            return "未反馈";
        }
        return this.trunkLockSts;
    }

    public void setTrunkLockSts(String trunkLockSts) {
        this.trunkLockSts = trunkLockSts;
    }

    public String getDriverDoorLockSts() {
        if (this.driverDoorLockSts == null) {
            return "未反馈";
        }
        return this.driverDoorLockSts;
    }

    public void setDriverDoorLockSts(String driverDoorLockSts) {
        this.driverDoorLockSts = driverDoorLockSts;
    }

    /**
     * Unlike getDriverDoorLockSts, this getter and the two rear-door lock getters return null when
     * unset.
     */
    public String getPsngrDoorLockSts() {
        return this.psngrDoorLockSts;
    }

    public void setPsngrDoorLockSts(String psngrDoorLockSts) {
        this.psngrDoorLockSts = psngrDoorLockSts;
    }

    public String getLHRDoorLockSts() {
        return this.lhrDoorLockSts;
    }

    public void setLHRDoorLockSts(String lHRDoorLockSts) {
        this.lhrDoorLockSts = lHRDoorLockSts;
    }

    public String getRHRDoorLockSts() {
        return this.rhrDoorLockSts;
    }

    public void setRHRDoorLockSts(String rHRDoorLockSts) {
        this.rhrDoorLockSts = rHRDoorLockSts;
    }

    /**
     * Returns null when unset, with no placeholder.
     */
    public String getCenterlock() {
        return this.centerlock;
    }

    public void setCenterlock(String centerlock) {
        this.centerlock = centerlock;
    }

    public String getTrunkSts() {
        if (this.trunkSts == null) {
            return "未反馈";
        }
        return this.trunkSts;
    }

    public void setTrunkSts(String trunkSts) {
        this.trunkSts = trunkSts;
    }

    public String getHoodSts() {
        if (this.hoodSts == null) {
            return "未反馈";
        }
        return this.hoodSts;
    }

    public void setHoodSts(String hoodSts) {
        this.hoodSts = hoodSts;
    }

    public String getDriverDoorSts() {
        if (this.driverDoorSts == null) {
            return "未反馈";
        }
        return this.driverDoorSts;
    }

    public void setDriverDoorSts(String driverDoorSts) {
        this.driverDoorSts = driverDoorSts;
    }

    public String getPsngrDoorSts() {
        if (this.psngrDoorSts == null) {
            return "未反馈";
        }
        return this.psngrDoorSts;
    }

    public void setPsngrDoorSts(String psngrDoorSts) {
        this.psngrDoorSts = psngrDoorSts;
    }

    public String getLHRDoorSts() {
        if (this.lhrDoorSts == null) {
            return "未反馈";
        }
        return this.lhrDoorSts;
    }

    public void setLHRDoorSts(String lHRDoorSts) {
        this.lhrDoorSts = lHRDoorSts;
    }

    public String getRHRDoorSts() {
        if (this.rhrDoorSts == null) {
            return "未反馈";
        }
        return this.rhrDoorSts;
    }

    public void setRHRDoorSts(String rHRDoorSts) {
        this.rhrDoorSts = rHRDoorSts;
    }

    /**
     * The getter name spells "Postion", but it reads and writes the flWinPosition field; the other
     * three window accessors follow the same naming.
     */
    public String getFL_WIN_Postion() {
        if (this.flWinPosition == null) {
            return "未反馈";
        }
        return this.flWinPosition;
    }

    public void setFL_WIN_Postion(String flWinPosition) {
        this.flWinPosition = flWinPosition;
    }

    public String getFR_WIN_Postion() {
        if (this.frWinPosition == null) {
            return "未反馈";
        }
        return this.frWinPosition;
    }

    public void setFR_WIN_Postion(String frWinPosition) {
        this.frWinPosition = frWinPosition;
    }

    public String getRL_WIN_Postion() {
        if (this.rlWinPosition == null) {
            return "未反馈";
        }
        return this.rlWinPosition;
    }

    public void setRL_WIN_Postion(String rlWinPosition) {
        this.rlWinPosition = rlWinPosition;
    }

    public String getRR_WIN_Postion() {
        if (this.rrWinPosition == null) {
            return "未反馈";
        }
        return this.rrWinPosition;
    }

    public void setRR_WIN_Postion(String rrWinPosition) {
        this.rrWinPosition = rrWinPosition;
    }

    /**
     * Returns null when unset, with no placeholder.
     */
    public String getKeyPosition() {
        return this.keyPosition;
    }

    public void setKeyPosition(String keyPosition) {
        this.keyPosition = keyPosition;
    }

    /**
     * A null field gives the four-letter text "null", not the placeholder; otherwise "Kpa" is
     * appended, so "230" yields "230Kpa" and an empty string yields just "Kpa".
     */
    public String getLFTyrePressure() {
        if (this.lfTyrePressure == null) {
            return "null";
        }
        return String.valueOf(this.lfTyrePressure) + "Kpa";
    }

    public void setLFTyrePressure(String lFTyrePressure) {
        this.lfTyrePressure = lFTyrePressure;
    }

    /**
     * Appends the degree Celsius sign, so "25" yields "25℃"; a null field gives the text "null".
     */
    public String getLFTyreTemperature() {
        if (this.lfTyreTemperature == null) {
            return "null";
        }
        return String.valueOf(this.lfTyreTemperature) + "℃";
    }

    public void setLFTyreTemperature(String lFTyreTemperature) {
        this.lfTyreTemperature = lFTyreTemperature;
    }

    /**
     * Same rule as the left-front pressure: the text "null" when unset, else the value followed by
     * "Kpa".
     */
    public String getRFTyrePressure() {
        if (this.rfTyrePressure == null) {
            return "null";
        }
        return String.valueOf(this.rfTyrePressure) + "Kpa";
    }

    public void setRFTyrePressure(String rfTyrePressure) {
        this.rfTyrePressure = rfTyrePressure;
    }

    public String getRFTyreTemperature() {
        if (this.rfTyreTemperature == null) {
            return "null";
        }
        return String.valueOf(this.rfTyreTemperature) + "℃";
    }

    public void setRFTyreTemperature(String rfTyreTemperature) {
        this.rfTyreTemperature = rfTyreTemperature;
    }

    /**
     * The rear tyre getters below repeat the front tyre pattern: "Kpa" for pressure and "℃" for
     * temperature, with the text "null" when unset.
     */
    public String getLRTyrePressure() {
        if (this.lrTyrePressure == null) {
            return "null";
        }
        return String.valueOf(this.lrTyrePressure) + "Kpa";
    }

    public void setLRTyrePressure(String lRTyrePressure) {
        this.lrTyrePressure = lRTyrePressure;
    }

    public String getLRTyreTemperature() {
        if (this.lrTyreTemperature == null) {
            return "null";
        }
        return String.valueOf(this.lrTyreTemperature) + "℃";
    }

    public void setLRTyreTemperature(String lRTyreTemperature) {
        this.lrTyreTemperature = lRTyreTemperature;
    }

    public String getRRTyrePressure() {
        if (this.rrTyrePressure == null) {
            return "null";
        }
        return String.valueOf(this.rrTyrePressure) + "Kpa";
    }

    public void setRRTyrePressure(String rrTyrePressure) {
        this.rrTyrePressure = rrTyrePressure;
    }

    public String getRRTyreTemperature() {
        if (this.rrTyreTemperature == null) {
            return "null";
        }
        return String.valueOf(this.rrTyreTemperature) + "℃";
    }

    public void setRRTyreTemperature(String rrTyreTemperature) {
        this.rrTyreTemperature = rrTyreTemperature;
    }

    /**
     * Falls back to the string "0" instead of the placeholder, so an unset level reads as a
     * number.
     */
    public String getFuelLevel() {
        if (this.fuelLevel == null) {
            return "0";
        }
        return this.fuelLevel;
    }

    public void setFuelLevel(String fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    /**
     * String.valueOf on a non-null String returns it unchanged, so "12345" becomes "12345km"; null
     * gives the placeholder with no unit.
     */
    public String getTotalOdometer_km() {
        if (this.totalOdometer_km == null) {
            return "未反馈";
        }
        return String.valueOf(this.totalOdometer_km) + "km";
    }

    public void setTotalOdometer_km(String totalOdometer_km) {
        this.totalOdometer_km = totalOdometer_km;
    }

    /**
     * Unlike the other getters, the empty string also gives the placeholder. A stored "1250"
     * becomes 12.5 and returns "12.5V", while "1234" becomes 12.34 and returns "12.3V". A
     * non-numeric value makes Double.parseDouble throw NumberFormatException.
     */
    public String getBatteryVoltageLevel() {
        if (this.batteryVoltageLevel == null || "".equals(this.batteryVoltageLevel)) {
            return "未反馈";
        }
        // The raw value is in hundredths of a volt
        return String.valueOf(this.decimalFormat.format(Double.parseDouble(this.batteryVoltageLevel) / 100.0d)) + "V";
    }

    public void setBatteryVoltageLevel(String batteryVoltageLevel) {
        this.batteryVoltageLevel = batteryVoltageLevel;
    }

    public String getEngineSts() {
        if (this.engineSts == null) {
            return "未反馈";
        }
        return this.engineSts;
    }

    public void setEngineSts(String engineSts) {
        this.engineSts = engineSts;
    }

    public String getACCStatus() {
        if (this.ACCStatus == null) {
            return "未反馈";
        }
        return this.ACCStatus;
    }

    public void setACCStatus(String aCCStatus) {
        this.ACCStatus = aCCStatus;
    }

    public String getMotorTemperature() {
        if (this.motorTemperature == null) {
            return "未反馈";
        }
        return this.motorTemperature;
    }

    public void setMotorTemperature(String motorTemperature) {
        this.motorTemperature = motorTemperature;
    }

    public String getONRelaySts() {
        if (this.onRelaySts == null) {
            return "未反馈";
        }
        return this.onRelaySts;
    }

    public void setONRelaySts(String oNRelaySts) {
        this.onRelaySts = oNRelaySts;
    }

    /**
     * Returns null when unset, with no placeholder.
     */
    public String getStartFailed() {
        return this.startFailed;
    }

    public void setStartFailed(String startFailed) {
        this.startFailed = startFailed;
    }

    public String getKeyStatus() {
        if (this.keyStatus == null) {
            return "未反馈";
        }
        return this.keyStatus;
    }

    public void setKeyStatus(String keyStatus) {
        this.keyStatus = keyStatus;
    }

    /**
     * Returns the stored text unchanged; no unit is added here, unlike the odometer getter.
     */
    public String getInstPowerConsum() {
        if (this.instPowerConsum == null) {
            return "未反馈";
        }
        return this.instPowerConsum;
    }

    public void setInstPowerConsum(String instPowerConsum) {
        this.instPowerConsum = instPowerConsum;
    }

    public String getArmingFailed() {
        if (this.armingFailed == null) {
            return "未反馈";
        }
        return this.armingFailed;
    }

    public void setArmingFailed(String armingFailed) {
        this.armingFailed = armingFailed;
    }

    public String getAlarmMode() {
        if (this.alarmMode == null) {
            return "未反馈";
        }
        return this.alarmMode;
    }

    public void setAlarmMode(String alarmMode) {
        this.alarmMode = alarmMode;
    }

    public String getResidualOdometer() {
        if (this.residualOdometer == null) {
            return "未反馈";
        }
        return this.residualOdometer;
    }

    public void setResidualOdometer(String residualOdometer) {
        this.residualOdometer = residualOdometer;
    }

    /**
     * Returns the stored int, or 0 if it was never set.
     */
    public int getOilMass() {
        return this.oilMass;
    }

    public void setOilMass(int oilMass) {
        this.oilMass = oilMass;
    }

    /**
     * May return null, so unboxing the result into a boolean throws NullPointerException when no
     * value was set.
     */
    public Boolean getPEPS_FRSwitchPress() {
        return this.pepsFRSwitchPress;
    }

    public void setPEPS_FRSwitchPress(Boolean pepsFRSwitchPress) {
        this.pepsFRSwitchPress = pepsFRSwitchPress;
    }

    public Boolean getPEPS_FLSwitchPress() {
        return this.pepsFLSwitchPress;
    }

    public void setPEPS_FLSwitchPress(Boolean pepsFLSwitchPress) {
        this.pepsFLSwitchPress = pepsFLSwitchPress;
    }

    public Boolean getPEPS_FL_Handle() {
        return this.pepsFLHandle;
    }

    public void setPEPS_FL_Handle(Boolean pepsFL_Handle) {
        this.pepsFLHandle = pepsFL_Handle;
    }

    public Boolean getPEPS_FR_Handle() {
        return this.pepsFRHandle;
    }

    public void setPEPS_FR_Handle(Boolean pepsFR_Handle) {
        this.pepsFRHandle = pepsFR_Handle;
    }

    /**
     * The PEPS lock, unlock and SSB accessors store and return plain strings, null until set.
     */
    public String getPEPS_FR_Lock() {
        return this.pepsFRLock;
    }

    public void setPEPS_FR_Lock(String pepsFR_Lock) {
        this.pepsFRLock = pepsFR_Lock;
    }

    public String getPEPS_FL_Lock() {
        return this.pepsFLLock;
    }

    public void setPEPS_FL_Lock(String pepsFL_Lock) {
        this.pepsFLLock = pepsFL_Lock;
    }

    public String getPEPS_FL_Unlock() {
        return this.pepsFLUnlock;
    }

    public void setPEPS_FL_Unlock(String pepsFL_Unlock) {
        this.pepsFLUnlock = pepsFL_Unlock;
    }

    public String getPEPS_FR_Unlock() {
        return this.pepsFRUnlock;
    }

    public void setPEPS_FR_Unlock(String pepsFR_Unlock) {
        this.pepsFRUnlock = pepsFR_Unlock;
    }

    public String getPEPS_SSBSwitchPress() {
        return this.pepsSSBSwitchPress;
    }

    public void setPEPS_SSBSwitchPress(String pepsSSBSwitchPress) {
        this.pepsSSBSwitchPress = pepsSSBSwitchPress;
    }

    /**
     * The method body is empty, so calling it reads and changes nothing.
     */
    public void handle(Context context) {
    }
}
