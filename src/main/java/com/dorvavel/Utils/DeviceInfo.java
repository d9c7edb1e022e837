/*
 * Returns the device model name from Android's build information.
 */
package com.dorvavel.Utils;

import android.os.Build;

public class DeviceInfo {

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
