/*
 * Handles the server's reply to a device-information request for one serial number. On errorCode
 * 200 it decrypts the body with the stored checkCode, saves sn, matchCode and any btAddress list,
 * and reports success. It then switches the manager into reconnecting and scanning, with a
 * 15-second bind timeout. Other codes are logged, trigger a fresh login on 504, or are reported as
 * code 0.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpCallback;
import com.dorvavel.Utils.CryptoUtils;
import com.dorvavel.Utils.FileUtils;
import com.dorvavel.Utils.PrefsUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

/** 获取蓝牙设备信息回调*/

final class DeviceInfoCallback implements HttpCallback {
	private final Handler handler;
	private final String serialNumber;
	private BleVehicleManager manager;

	DeviceInfoCallback(BleVehicleManager bleVehicleManager,
			String serialNumber, Handler handler) {
		this.manager = bleVehicleManager;
		this.serialNumber = serialNumber;
		this.handler = handler;
	}

	@Override
	public final void onFailure(HttpException error,
			String message) {
		// Transport failures report code 2 with a network-error message.
		manager.postResult(this.handler, 2, "网络异常");
	}

	@Override
	public final void onSuccess(ResponseInfo responseInfo) {
		String str = (String) responseInfo.result;
		JSONObject json = JSON.parseObject(str);
		System.out.println("getDeviceInfo_getDeviceInfo:"
				+ json.toJSONString());

		if ("200".equals(json.getString("errorCode"))) {
			json = JSON.parseObject(CryptoUtils.decrypt(
					PrefsUtils.getValue(manager.context, "checkCode", "").toString(),
					json.getString("body")).replace("\\", ""));
			if (manager.debugLog)
				FileUtils.writeLog("getDeviceInfo:"
						+ json.toJSONString() + ":"
						+ manager.logDateFormat.format(new Date()));
			PrefsUtils.putValue(manager.context, "sn", this.serialNumber,
					"String");
			PrefsUtils.putValue(manager.context, "matchCode",
					json.getString("matchCode"), "String");
			// btAddress is optional; when it is absent, the previous address_list and
			// manager.addressList stay unchanged.
			if (json.getJSONArray("btAddress") != null) {
				manager.addressList = json
						.getJSONArray("btAddress").toJSONString();
				PrefsUtils.putValue(manager.context, "address_list",
						manager.addressList, "String");
			}

			PrefsUtils.getValue(manager.context, "isSucessWriteInfo", "");
			manager.postResult(this.handler, 1, "获取设备信息成功");
			// Success hands off to reconnection: autoReconnect and reconnecting are set, the
			// binding flags are cleared, and then scanning starts.
			manager.autoReconnect = true;

			manager.bindingInProgress = false;
			manager.lastWriteResult = "";
			manager.reconnecting = true;
			manager.startScan();

			// bindTimeoutTask runs on timeoutHandler 15000 ms (15 s) after scanning starts, unless
			// it is removed from that handler first.
			manager.timeoutHandler.postDelayed(manager.bindTimeoutTask, 15000L);

		} else {
			System.out.println("getDeviceInfo:" + str);
			if (manager.debugLog)
				FileUtils.writeLog("getDeviceInfo:"
						+ json.getString("extMessage") + ":"
						+ manager.logDateFormat.format(new Date()));
			// errorCode 504 triggers a fresh login with the stored credentials instead of a result
			// post, and any exception is printed and swallowed.
			if ("504".equals(json.getString("errorCode")))
				try {
					manager.login(manager.phone,
							PrefsUtils.getValue(manager.context, "checkCode", "")
									.toString(), 
							PrefsUtils.getValue(manager.context, "vin", "").toString(),
							PrefsUtils.getValue(manager.context, "hostAddress", "").toString(),
							this.handler);
					return;
				} catch (Exception e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension
							.printStackTrace(e);
					return;
				}
			// All remaining error codes post code 0 with extMessage.
			this.manager.postResult(this.handler, 0,
					json.getString("extMessage"));
		}
	}
}
