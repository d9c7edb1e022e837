/*
 * Reads device identifiers and build properties, and derives a stable device id from them.
 * getDeviceId joins the IMEI, Android ID, Wi-Fi MAC and Bluetooth address, hashes the text with
 * MD5 and stores the uppercase hex in preferences. Later calls return the stored value even if
 * permissions or hardware change. The telephony and Wi-Fi managers are fetched once when the class
 * loads, so App.getContext() must already return a context by then. Telephony reads return an
 * empty string when READ_PHONE_STATE is not granted.
 */
package com.torderix.kr.car.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torderix.kr.car.App;
import com.torderix.kr.car.preference.PreferenceHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {

	private static final TelephonyManager telephonyManager = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);

	private static final WifiManager wifiManager = (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

	/**
	 * Synchronized on the class, so concurrent first calls compute and store the id once;
	 * getMacAddress and getBluetoothAddress lock the same reentrant monitor.
	 */
	public static synchronized String getDeviceId() {
		String deviceId = PreferenceHelper.getString("deviceId");
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId;
		}

		String s = getImei() + getAndroidId() + getMacAddress() + getBluetoothAddress();
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			ThrowableExtension.printStackTrace(e);
		}
		byte[] byteArray = s.getBytes();
		int length = s.length();
		messageDigest.update(byteArray, 0, length);
		byte messageDigestByte[] = messageDigest.digest();
		StringBuilder hexString = new StringBuilder();
		for (int i = 0; i < messageDigestByte.length; i++) {
			// Masking with 0xFF undoes sign extension, and the leading zero keeps two digits per
			// byte: byte -16 becomes 240 and "f0", byte 10 becomes "0a", for 32 hex characters in
			// all.
			int j = messageDigestByte[i] & 0xFF;
			if (j <= 0xF) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(j));
		}
		deviceId = hexString.toString().toUpperCase();
		PreferenceHelper.putString("deviceId", deviceId);
		return deviceId;
	}

	private static boolean hasPermission(String permission) {
		// Returns false rather than throwing when the application context is not yet set.
		return App.getContext() != null && App.getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 获取Imei
	 *
	 * @return Imei 000000000000000
	 */
	public static String getImei() {
		String strImei = "";
		if (telephonyManager != null && hasPermission(Manifest.permission.READ_PHONE_STATE)) {
			if (TextUtils.isEmpty(telephonyManager.getDeviceId())) {
				strImei = "";
			} else {
				strImei = telephonyManager.getDeviceId();
			}
		}

		return strImei;
	}

	/**
	 * 获取SIM卡序列号
	 */
	public static String getSimSerial(){
		String strSerial = "";
		if (telephonyManager != null && hasPermission(Manifest.permission.READ_PHONE_STATE)) {
			if (TextUtils.isEmpty(telephonyManager.getSimSerialNumber())) {
				strSerial = "";
			} else {
				strSerial = telephonyManager.getSimSerialNumber();
			}
		}

		return strSerial;
	}


	/**
	 * 获取 手机号码
	 *
	 * @return phone
	 */
	public static String getPhoneNumber() {
		String phoneNumber = "";
		if (telephonyManager != null && hasPermission(Manifest.permission.READ_PHONE_STATE)) {
			if (TextUtils.isEmpty(telephonyManager.getLine1Number())) {
				phoneNumber = "";
			} else {
				phoneNumber = telephonyManager.getLine1Number();
			}
		}

		return phoneNumber;
	}

	/**
	 * 获取 Mac 地址
	 *
	 * @return mac
	 */
	public static synchronized String getMacAddress() {
		if (wifiManager != null) {
			final WifiInfo info = wifiManager.getConnectionInfo();
			String macAddr = info.getMacAddress();
			if (!TextUtils.isEmpty(macAddr) && macAddr.equalsIgnoreCase("0000000000000000")) {
				return "";
			}
			if (!TextUtils.isEmpty(macAddr)) {
				// Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
				return macAddr.replace(":", "").trim();
			}
		}
		return "";
	}

	/**
	 * 获取蓝牙地址
	 */
	public static synchronized String getBluetoothAddress() {
		BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
		String bluetoothAddress = "";
		if (myDevice != null) {
			// Without a Bluetooth adapter the result stays empty.
			bluetoothAddress = myDevice.getAddress();
		}
		return bluetoothAddress;
	}

	/**
	 * 获取 AndroidId
	 *
	 * @return AndroidId
	 */
	public static String getAndroidId() {
		String androidID = "";
		try {
			androidID = Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(androidID)) {
				// Falls back to the System table when Secure yields null or empty; an exception
				// returns whatever was read before it.
				androidID = Settings.System.getString(App.getContext().getContentResolver(), Settings.System.ANDROID_ID);
			}
			return androidID;
		} catch (Exception e1) {
			ThrowableExtension.printStackTrace(e1);
			return androidID;
		}
	}

	/**
	 * 获取系统版本
	 * @return os
	 */
	public static String getOsVersion(){
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取手机的品牌
	 * 
	 * @return 品牌
	 */
	public static String getBrand() {
		return android.os.Build.BRAND;
	}

	/**
	 * 获取手机的型号
	 * 
	 * @return 型号
	 */
	public static String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取设备ID 72038
	 * 
	 * @return 手机ID
	 */
	public static String getBuildId() {
		return Build.ID;
	}

	/**
	 * 获取设备名称 msm8916
	 * 
	 * @return 设备名称
	 */
	public static String getBoard() {
		return Build.BOARD;
	}

}
