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
	private BleVehicleManager service;

	DeviceInfoCallback(BleVehicleManager servic,
			String paramString, Handler paramHandler) {
		this.service = servic;
		// serialNumber is saved as sn only after a 200 reply.
		this.serialNumber = paramString;
		this.handler = paramHandler;
	}

	@Override
	public final void onFailure(HttpException paramHttpException,
			String paramString) {
		service.postResult(this.handler, 2, "网络异常");
	}

	@Override
	public final void onSuccess(ResponseInfo paramResponseInfo) {
		String str = (String) paramResponseInfo.result;
		JSONObject localJSONObject = JSON.parseObject(str);
		System.out.println("getDeviceInfo_getDeviceInfo:"
				+ localJSONObject.toJSONString());

		if ("200".equals(localJSONObject.getString("errorCode"))) {
			localJSONObject = JSON.parseObject(CryptoUtils.decrypt(
					PrefsUtils.getValue(service.context, "checkCode", "").toString(),
					localJSONObject.getString("body")).replace("\\", ""));
			if (service.debugLog)
				FileUtils.writeLog("getDeviceInfo:"
						+ localJSONObject.toJSONString() + ":"
						+ service.logDateFormat.format(new Date()));
			PrefsUtils.putValue(service.context, "sn", this.serialNumber,
					"String");
			PrefsUtils.putValue(service.context, "matchCode",
					localJSONObject.getString("matchCode"), "String");
			// If btAddress is absent, the previously stored address_list is kept.
			if (localJSONObject.getJSONArray("btAddress") != null) {
				service.addressList = localJSONObject
						.getJSONArray("btAddress").toJSONString();
				PrefsUtils.putValue(service.context, "address_list",
						service.addressList, "String");
			}

			PrefsUtils.getValue(service.context, "isSucessWriteInfo", "");
			// Success code 1 is posted before the reconnect flags are set and scanning starts.
			service.postResult(this.handler, 1, "获取设备信息成功");
			// These flags are set before startScan, so the scan begins with them already in place.
			service.autoReconnect = true;

			service.bindingInProgress = false;
			service.lastWriteResult = "";
			service.reconnecting = true;
			service.startScan();

			// The check task is scheduled 15000 ms after the scan starts.
			service.timeoutHandler.postDelayed(service.checkTask, 15000L);

		} else {
			System.out.println("getDeviceInfo:" + str);
			if (service.debugLog)
				FileUtils.writeLog("getDeviceInfo:"
						+ localJSONObject.getString("extMessage") + ":"
						+ service.logDateFormat.format(new Date()));
			// A 504 triggers a fresh login instead of a result. If login throws, it is only
			// printed and the handler gets no message.
			if ("504".equals(localJSONObject.getString("errorCode")))
				try {
					service.login(service.phone,
							PrefsUtils.getValue(service.context, "checkCode", "")
									.toString(), 
							PrefsUtils.getValue(service.context, "vin", "").toString(),
							PrefsUtils.getValue(service.context, "hostAddress", "").toString(),
							this.handler);
					return;
				} catch (Exception localException) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension
							.printStackTrace(localException);
					return;
				}
			this.service.postResult(this.handler, 0,
					localJSONObject.getString("extMessage"));
		}
	}
}
