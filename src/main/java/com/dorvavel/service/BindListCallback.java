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
	private final String baseUrl;
	private final Handler handler;
	private BleVehicleManager service;

	/**
	 * baseUrl is reused for genKeyAsync and the log line; every postResult code from this callback
	 * goes to handler.
	 */
	BindListCallback(BleVehicleManager paramBleVehicleManager,
			String paramString, Handler paramHandler) {
		this.service = paramBleVehicleManager;
		this.baseUrl = paramString;
		this.handler = paramHandler;
	}

	@Override
	public final void onFailure(HttpException paramHttpException,
			String paramString) {
		// Any transport failure is reported as code 2 and nothing is retried here.
		this.service.postResult(this.handler, 2, "网络异常");
	}

	@Override
	public final void onSuccess(ResponseInfo paramResponseInfo) {
		JSONObject localJSONObject = JSON
				.parseObject((String) paramResponseInfo.result);

		System.out.println("getDeviceInfo_bindList:"
				+ localJSONObject.toJSONString() + "==" + this.baseUrl
				+ "/bt/key/queryBindLists");

		// The raw reply is saved before errorCode is checked, so an error reply also overwrites
		// bindListJsonStr.
		PrefsUtils.putValue(this.service.context, "bindListJsonStr",
				localJSONObject.toJSONString(), "String");
		if ("200".equals(localJSONObject.getString("errorCode"))) {
			// The body is decrypted with the stored checkCode and backslashes are stripped before
			// parsing. The decrypted body replaces localJSONObject, so later reads see the
			// decrypted content.
			localJSONObject = JSON.parseObject(CryptoUtils.decrypt(PrefsUtils
					.getValue(this.service.context, "checkCode", "").toString(),
					localJSONObject.getString("body")).replace("\\", ""));

			JSONArray arrayBind = localJSONObject.getJSONArray("bindDtos");
			JSONArray arrayGrant = localJSONObject.getJSONArray("grantDtos");
			// A missing list counts as an empty one.
			if (arrayBind == null) arrayBind = new JSONArray();
			if (arrayGrant == null) arrayGrant = new JSONArray();

			System.out.println("getDeviceInfo_bindList:"
					+ localJSONObject.toJSONString());
			if (this.service.debugLog) {
				FileUtils.writeLog("getBindListOfLogin:绑定列表:" + arrayBind.toJSONString()
						+ "授权列表:" + arrayGrant.toJSONString() + ":"
						+ this.service.logDateFormat.format(new Date()));
			}
			//如果未查询到绑定或授权列表数据
			if (arrayBind.size() <= 0 && arrayGrant.size() <= 0){
				// If both lists are empty, report code 4 and clear the binding state so another
				// attempt can start.
				this.service.postResult(this.handler, 4, "车辆数据不存在");
				PrefsUtils.putValue(this.service.context, "isSucessWriteInfo", "", "String");
				this.service.bindingInProgress = false;
				this.service.lastWriteResult = "";
				return ;
			}
			int i;
			Object localObject;
			BindVehicleBean bindVehicleBean;
			// Bind entries are searched before grant entries. The first entry whose vin equals the
			// stored vin and whose macAddress array is non-empty is used, and the method returns
			// after it.
			for (i = 0; i < arrayBind.size(); i += 1) {
				bindVehicleBean = JSON.parseObject(arrayBind.getString(i),
						BindVehicleBean.class);
				localObject = arrayBind.getJSONObject(i);
				if ((((JSONObject) localObject)
						.containsKey("macAddress"))
						&& (PrefsUtils.getValue(this.service.context,"vin", "").toString()
								.equals(bindVehicleBean.getVin()))
						&& (((JSONObject) localObject).getJSONArray(
								"macAddress").size() > 0)){
					PrefsUtils.putValue(service.context, "bindNo",
							bindVehicleBean.getBindNo(), "String");
					PrefsUtils.putValue(service.context,
							"authCode", bindVehicleBean.getAuthCode(),
							"String");
					PrefsUtils.putValue(service.context,
							"matchCode", bindVehicleBean.getMatchCode(),
							"String");
					// This is always true here, because the outer condition already required
					// macAddress.
					if (((JSONObject) localObject)
							.containsKey("macAddress")) {
						this.service.addressList = ((JSONObject) localObject)
								.getJSONArray("macAddress")
								.toJSONString();
						PrefsUtils.putValue(service.context,
								"address_list",
								this.service.addressList, "String");
					}
					// learnStatus must be non-null. FAILURE asks for a new command (requestGenCmd
					// with mode 2) instead of generating a key.
					if (bindVehicleBean.getLearnStatus().equals(
							"FAILURE")) {
						PrefsUtils.putValue(service.context,
								"isSucessWriteInfo", "failed",
								"String");
						PrefsUtils.putValue(service.context,
								"wirtePhoneInfo", "failed", "String");
						this.service.requestGenCmd(
								bindVehicleBean.getBindNo(),
								bindVehicleBean.getAuthCode(),
								this.handler, 2);
					}else {
						PrefsUtils.putValue(service.context,
								"isSucessWriteInfo", "success", "String");
						this.service.genKeyAsync(
								this.baseUrl, this.handler);
					}
					return;
				}
			}
			// Grant entries use the same match rule. Unlike the bind loop, genKeyAsync runs here
			// before isSucessWriteInfo is set to success.
			for (i = 0; i < arrayGrant.size(); i += 1) {
				bindVehicleBean = JSON.parseObject(arrayGrant.getString(i),
						BindVehicleBean.class);
				localObject = arrayGrant.getJSONObject(i);
				if ((((JSONObject) localObject)
						.containsKey("macAddress"))
						&& (PrefsUtils.getValue(this.service.context, "vin", "").toString()
								.equals(bindVehicleBean.getVin()))
						&& (((JSONObject) localObject).getJSONArray("macAddress").size() > 0)) {
					PrefsUtils.putValue(this.service.context, "bindNo",
							bindVehicleBean.getBindNo(), "String");
					PrefsUtils.putValue(this.service.context, "authCode",
							bindVehicleBean.getAuthCode(), "String");
					PrefsUtils.putValue(this.service.context,
							"matchCode", bindVehicleBean.getMatchCode(),
							"String");
					this.service.addressList = ((JSONObject) localObject)
							.getJSONArray("macAddress")
							.toJSONString();
					PrefsUtils.putValue(this.service.context,
							"address_list", this.service.addressList,
							"String");
					if (bindVehicleBean.getLearnStatus().equals("FAILURE")) {
						PrefsUtils.putValue(this.service.context,
								"isSucessWriteInfo", "failed", "String");
						PrefsUtils.putValue(this.service.context,
								"wirtePhoneInfo", "failed", "String");
						this.service.requestGenCmd(bindVehicleBean.getBindNo(),
								bindVehicleBean.getAuthCode(),
								this.handler, 2);
						return ;
					}
					this.service.genKeyAsync(this.baseUrl, this.handler);
					PrefsUtils.putValue(this.service.context,
							"isSucessWriteInfo", "success", "String");
					return ;
				}
			}
			// No entry matched the stored vin, so report code 3 and reset the binding state.
			this.service.postResult(this.handler, 3, "蓝牙设备未绑定");
			PrefsUtils.putValue(this.service.context, "isSucessWriteInfo", "", "String");
			this.service.bindingInProgress = false;
			this.service.lastWriteResult = "";
			return ;
		} else {
			if (this.service.debugLog) {
				FileUtils.writeLog("getBindListOfLogin:"
						+ localJSONObject.getString("extMessage") + ":"
						+ PrefsUtils.getValue(this.service.context, "hostAddress", "").toString() + ":"
						+ this.service.logDateFormat.format(new Date()));
			}
			// A 504 triggers a fresh login with the stored checkCode, vin and hostAddress instead
			// of a result. If login throws, the exception is only printed and the handler gets
			// nothing.
			if ("504".equals(localJSONObject.getString("errorCode"))) {
				try {
					this.service.login(this.service.phone,
							PrefsUtils.getValue(this.service.context, "checkCode", "").toString(),
							PrefsUtils.getValue(this.service.context, "vin", "").toString(),
							PrefsUtils.getValue(this.service.context, "hostAddress", "").toString(),this.handler);
					return;
				} catch (Exception localException) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension
							.printStackTrace(localException);
					return;
				}
			}
			// Any other error code passes the server's extMessage on as code 0.
			this.service.postResult(this.handler, 0,
					localJSONObject.getString("extMessage"));
		}
	}
}
