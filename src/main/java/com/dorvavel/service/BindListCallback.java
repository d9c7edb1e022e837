/*
 * Handles the server's reply to the bind-list query. It caches the raw reply, decrypts the body
 * with the stored checkCode, and looks for the first entry whose VIN matches the stored vin and
 * has at least one MAC address, searching bindDtos before grantDtos. A match stores its bindNo,
 * authCode, matchCode and address list in preferences. Control then returns to BleVehicleManager:
 * requestGenCmd when learnStatus is FAILURE, genKeyAsync otherwise. Each ending is reported to the
 * caller's Handler through manager.postResult with a numeric code, and the empty and no-match
 * endings also reset the manager's binding state.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpCallback;
import com.dorvavel.Utils.CryptoUtils;
import com.dorvavel.Utils.FileUtils;
import com.dorvavel.Utils.PrefsUtils;
import com.dorvavel.bean.BindVehicleBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

/** 绑定列表回调*/
final class BindListCallback implements HttpCallback {
	/**
	 * Server root, used only in the log line and passed on to genKeyAsync.
	 */
	private final String baseUrl;
	private final Handler handler;
	private BleVehicleManager manager;

	BindListCallback(BleVehicleManager bleVehicleManager,
			String baseUrl, Handler handler) {
		this.manager = bleVehicleManager;
		this.baseUrl = baseUrl;
		this.handler = handler;
	}

	@Override
	public final void onFailure(HttpException error,
			String message) {
		// Any transport failure is reported as code 2 with a network-error message, and no
		// preferences or manager flags change.
		this.manager.postResult(this.handler, 2, "网络异常");
	}

	@Override
	public final void onSuccess(ResponseInfo responseInfo) {
		JSONObject json = JSON
				.parseObject((String) responseInfo.result);

		System.out.println("getDeviceInfo_bindList:"
				+ json.toJSONString() + "==" + this.baseUrl
				+ "/bt/key/queryBindLists");

		// The raw, still-encrypted reply is cached before errorCode is checked, so error replies
		// are stored under bindListJsonStr too.
		PrefsUtils.putValue(this.manager.context, "bindListJsonStr",
				json.toJSONString(), "String");
		if ("200".equals(json.getString("errorCode"))) {
			// The body is decrypted with the stored checkCode and backslashes are stripped before
			// parsing. The decrypted body replaces json, so later reads see the
			// decrypted content.
			json = JSON.parseObject(CryptoUtils.decrypt(PrefsUtils
					.getValue(this.manager.context, "checkCode", "").toString(),
					json.getString("body")).replace("\\", ""));

			JSONArray arrayBind = json.getJSONArray("bindDtos");
			JSONArray arrayGrant = json.getJSONArray("grantDtos");
			// A missing list counts as an empty one.
			if (arrayBind == null) arrayBind = new JSONArray();
			if (arrayGrant == null) arrayGrant = new JSONArray();

			System.out.println("getDeviceInfo_bindList:"
					+ json.toJSONString());
			if (this.manager.debugLog) {
				FileUtils.writeLog("getBindListOfLogin:绑定列表:" + arrayBind.toJSONString()
						+ "授权列表:" + arrayGrant.toJSONString() + ":"
						+ this.manager.logDateFormat.format(new Date()));
			}
			//如果未查询到绑定或授权列表数据
			if (arrayBind.size() <= 0 && arrayGrant.size() <= 0){
				// Code 4 (vehicle data not found) ends the flow, and the write-result preference,
				// bindingInProgress and lastWriteResult are cleared.
				this.manager.postResult(this.handler, 4, "车辆数据不存在");
				PrefsUtils.putValue(this.manager.context, "isSucessWriteInfo", "", "String");
				this.manager.bindingInProgress = false;
				this.manager.lastWriteResult = "";
				return ;
			}
			int i;
			JSONObject entry;
			BindVehicleBean bindVehicleBean;
			// Bind entries are tried first and the first match returns, so a matching grant entry
			// is never used while a bind entry also matches. An entry with the right VIN but an
			// empty macAddress array is skipped.
			for (i = 0; i < arrayBind.size(); i += 1) {
				bindVehicleBean = JSON.parseObject(arrayBind.getString(i),
						BindVehicleBean.class);
				entry = arrayBind.getJSONObject(i);
				if ((entry
						.containsKey("macAddress"))
						&& (PrefsUtils.getValue(this.manager.context,"vin", "").toString()
								.equals(bindVehicleBean.getVin()))
						&& (entry.getJSONArray(
								"macAddress").size() > 0)){
					// The matched entry's bindNo, authCode and matchCode overwrite any values
					// stored earlier under those keys.
					PrefsUtils.putValue(manager.context, "bindNo",
							bindVehicleBean.getBindNo(), "String");
					PrefsUtils.putValue(manager.context,
							"authCode", bindVehicleBean.getAuthCode(),
							"String");
					PrefsUtils.putValue(manager.context,
							"matchCode", bindVehicleBean.getMatchCode(),
							"String");
					if (entry
							.containsKey("macAddress")) {
						// The MAC list is kept both in memory and in preferences as JSON array
						// text.
						this.manager.addressList = entry
								.getJSONArray("macAddress")
								.toJSONString();
						PrefsUtils.putValue(manager.context,
								"address_list",
								this.manager.addressList, "String");
					}
					// A learnStatus of FAILURE marks both write flags as failed and calls
					// requestGenCmd with bindNo, authCode and the argument 2. Any other status
					// marks success and starts key generation.
					if (bindVehicleBean.getLearnStatus().equals(
							"FAILURE")) {
						PrefsUtils.putValue(manager.context,
								"isSucessWriteInfo", "failed",
								"String");
						PrefsUtils.putValue(manager.context,
								"wirtePhoneInfo", "failed", "String");
						this.manager.requestGenCmd(
								bindVehicleBean.getBindNo(),
								bindVehicleBean.getAuthCode(),
								this.handler, 2);
					}else {
						PrefsUtils.putValue(manager.context,
								"isSucessWriteInfo", "success", "String");
						this.manager.genKeyAsync(
								this.baseUrl, this.handler);
					}
					return;
				}
			}
			// Grant entries follow the same matching rule and storage steps as bind entries.
			for (i = 0; i < arrayGrant.size(); i += 1) {
				bindVehicleBean = JSON.parseObject(arrayGrant.getString(i),
						BindVehicleBean.class);
				entry = arrayGrant.getJSONObject(i);
				if ((entry
						.containsKey("macAddress"))
						&& (PrefsUtils.getValue(this.manager.context, "vin", "").toString()
								.equals(bindVehicleBean.getVin()))
						&& (entry.getJSONArray("macAddress").size() > 0)) {
					PrefsUtils.putValue(this.manager.context, "bindNo",
							bindVehicleBean.getBindNo(), "String");
					PrefsUtils.putValue(this.manager.context, "authCode",
							bindVehicleBean.getAuthCode(), "String");
					PrefsUtils.putValue(this.manager.context,
							"matchCode", bindVehicleBean.getMatchCode(),
							"String");
					this.manager.addressList = entry
							.getJSONArray("macAddress")
							.toJSONString();
					PrefsUtils.putValue(this.manager.context,
							"address_list", this.manager.addressList,
							"String");
					if (bindVehicleBean.getLearnStatus().equals("FAILURE")) {
						PrefsUtils.putValue(this.manager.context,
								"isSucessWriteInfo", "failed", "String");
						PrefsUtils.putValue(this.manager.context,
								"wirtePhoneInfo", "failed", "String");
						this.manager.requestGenCmd(bindVehicleBean.getBindNo(),
								bindVehicleBean.getAuthCode(),
								this.handler, 2);
						return ;
					}
					// Here genKeyAsync runs before isSucessWriteInfo is set to success, the
					// reverse of the order in the bind branch.
					this.manager.genKeyAsync(this.baseUrl, this.handler);
					PrefsUtils.putValue(this.manager.context,
							"isSucessWriteInfo", "success", "String");
					return ;
				}
			}
			// Code 3 (Bluetooth device not bound) means the lists were not both empty but no entry
			// matched the stored vin with a MAC address. State is reset as in the empty case.
			this.manager.postResult(this.handler, 3, "蓝牙设备未绑定");
			PrefsUtils.putValue(this.manager.context, "isSucessWriteInfo", "", "String");
			this.manager.bindingInProgress = false;
			this.manager.lastWriteResult = "";
			return ;
		} else {
			// The log line records extMessage and the stored hostAddress.
			if (this.manager.debugLog) {
				FileUtils.writeLog("getBindListOfLogin:"
						+ json.getString("extMessage") + ":"
						+ PrefsUtils.getValue(this.manager.context, "hostAddress", "").toString() + ":"
						+ this.manager.logDateFormat.format(new Date()));
			}
			// On errorCode 504 the manager logs in again with phone and the stored checkCode, vin
			// and hostAddress. Nothing is posted to the handler on this path, even when login
			// throws.
			if ("504".equals(json.getString("errorCode"))) {
				try {
					this.manager.login(this.manager.phone,
							PrefsUtils.getValue(this.manager.context, "checkCode", "").toString(),
							PrefsUtils.getValue(this.manager.context, "vin", "").toString(),
							PrefsUtils.getValue(this.manager.context, "hostAddress", "").toString(),this.handler);
					return;
				} catch (Exception e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension
							.printStackTrace(e);
					return;
				}
			}
			// Any other error code is posted as code 0, carrying the server's extMessage.
			this.manager.postResult(this.handler, 0,
					json.getString("extMessage"));
		}
	}
}
