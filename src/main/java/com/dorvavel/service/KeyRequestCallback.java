/*
 * Handles the server's answer to a key request made for one of three actions, chosen by
 * requestType. On a 200 result it decrypts the body with the stored checkCode, saves keyCount,
 * useTime, key and a derived phone index in prefs, and loads them into CarStatusManager. It then
 * sets isOverdue to true and starts a countdown of useTime hours; when the countdown ends,
 * OverdueResetCallback sets isOverdue back to false. After both success and network failure, the
 * action's frame goes into controller.currentFrame and sendCount resets to 1. For types 1 and 2,
 * the code then either reports at once through replyHandler or posts a 1500 ms timeout task.
 */
package com.dorvavel.service;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpCallback;
import com.dorvavel.Utils.CountdownManager;
import com.dorvavel.Utils.CryptoUtils;
import com.dorvavel.Utils.FileUtils;
import com.dorvavel.Utils.PrefsUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

final class KeyRequestCallback implements HttpCallback {
	private final int requestType;
	BleVehicleManager controller;

	KeyRequestCallback(BleVehicleManager controller, int requestType) {
		this.controller = controller;
		this.requestType = requestType;
	}

	/**
	 * A network failure leaves stored key data and CarStatusManager untouched and prepares the
	 * frame from whatever they already hold.
	 */
	@Override
	public final void onFailure(HttpException error,
			String message) {
		switch (this.requestType) {
		// Unless the alarm mode already matches, armTimeoutTask fires after 1500 ms with
		// awaitingArmAck set.
		case 1:
            this.controller.currentFrame = CarStatusManager.getInstance().armFrame();
            this.controller.sendCount = 1;
            if (controller.armingFailedMessages[0].equals(this.controller.carState.getAlarmMode())) {
                this.controller.replyHandler.sendEmptyMessage(1);
                return;
            }
            this.controller.awaitingArmAck = true;
            controller.timeoutHandler.postDelayed(controller.armTimeoutTask, 1500);
			break;
		case 2:
			this.controller.currentFrame = CarStatusManager.getInstance().disarmFrame();
			this.controller.sendCount = 1;
			// Works like case 1, but with index 1, message 2, awaitingDisarmAck and
			// disarmTimeoutTask.
			if (controller.armingFailedMessages[1].equals(this.controller.carState.getAlarmMode())) {
				this.controller.replyHandler.sendEmptyMessage(2);
			} else {
				this.controller.awaitingDisarmAck = true;
				controller.timeoutHandler.postDelayed(controller.disarmTimeoutTask, 1500);
			}
			break;
		case 3:
			// Type 3 frames post no timeout and send no reply message.
			this.controller.currentFrame = CarStatusManager.getInstance().keyPressFrame();
			this.controller.sendCount = 1;
		}
	}

	@Override
	public final void onSuccess(ResponseInfo responseInfo) {
		JSONObject resultJson = JSON
				.parseObject((String) responseInfo.result);
		System.out.println("getDeviceInfo_requestKey000:"
				+ resultJson.toJSONString());
		// Any errorCode other than "200" goes to the error branch below.
		if ("200".equals(resultJson.getString("errorCode"))) {
			// Backslashes are stripped from the decrypted text before it is parsed as JSON.
			String jsonStr = CryptoUtils.decrypt(PrefsUtils.getValue(
					controller.context, "checkCode", "").toString(),
					resultJson.getString("body")).replace("\\", "");
			JSONObject keyJson = JSON.parseObject(jsonStr);
			// A second parse feeds the log copy, so removing "key" there leaves keyJson intact.
			if(controller.debugLog){
				// the key itself is kept out of the log
				JSONObject loggedResult = JSON.parseObject(jsonStr);
				loggedResult.remove("key");
				FileUtils.writeLog("requestKey:"+loggedResult.toJSONString()+":"+controller.logDateFormat.format(new Date()));
			}
			PrefsUtils.putValue(controller.context, "keyCount",
					keyJson.getString("keyCount"), "String");
			PrefsUtils.putValue(controller.context, "useTime",
					keyJson.getString("useTime"), "String");
			PrefsUtils.putValue(controller.context, "key",
					keyJson.getString("key"), "String");
			// phoneIndexNew is the second character of phoneIndex read as a digit, minus one, so
			// "A3" gives 3 - 1 = 2. A non-digit in that position, or a value shorter than two
			// characters, throws.
			PrefsUtils.putValue(
					controller.context,
					"phoneIndexNew",
					Integer.toString(Integer.parseInt((keyJson
							.getString("phoneIndex")).substring(1, 2)) - 1),
					"String");
			// These are filled from the prefs just stored: the source id gets keyCount, the target
			// id gets useTime, then key and phoneInfo.
			CarStatusManager.getInstance().setSourceId(
					PrefsUtils.getValue(controller.context, "keyCount", "")
							.toString());
			CarStatusManager.getInstance().setTargetId(
					PrefsUtils.getValue(controller.context, "useTime", "")
							.toString());
			CarStatusManager.getInstance().setKey(
					PrefsUtils.getValue(controller.context, "key", "")
							.toString());
			CarStatusManager.getInstance().setPhoneInfo(
					PrefsUtils.getValue(controller.context, "phoneInfo", "")
							.toString());
			// format receives a long millisecond count, which DateFormat.format(Object) accepts as
			// a Number.
			PrefsUtils.putValue(controller.context, "currentTime",
					controller.logDateFormat.format(System.currentTimeMillis()),
					"String");
			PrefsUtils.putValue(controller.context, "isOverdue", true,
					"Boolean");
			// Repeats onFailure's frame selection, with log lines added when debugLog is on.
			switch (requestType) {
			default:
				break;
			case 1:
				if(controller.debugLog){
					FileUtils.writeLog("requestKey:发送设防指令:"+controller.logDateFormat.format(new Date()));
				}
				controller.currentFrame = CarStatusManager.getInstance()
						.armFrame();
				controller.sendCount = 1;
				if (controller.armingFailedMessages[0].equals(controller.carState.getAlarmMode())) {
					controller.replyHandler.sendEmptyMessage(1);
					if(controller.debugLog){
						FileUtils.writeLog("requestKey:设防成功:"+controller.logDateFormat.format(new Date()));
					}
				}else{
					controller.awaitingArmAck = true;
					controller.timeoutHandler.postDelayed(controller.armTimeoutTask,1500);
				}
				break;
			case 2:
				if(controller.debugLog){
					FileUtils.writeLog("requestKey:发送解防指令:"+controller.logDateFormat.format(new Date()));
				}
				controller.currentFrame = CarStatusManager.getInstance()
						.disarmFrame();
				controller.sendCount = 1;
				if (controller.armingFailedMessages[1].equals(controller.carState.getAlarmMode())) {
					controller.replyHandler.sendEmptyMessage(2);
					if(controller.debugLog){
						FileUtils.writeLog("requestKey:解防成功:"+controller.logDateFormat.format(new Date()));
					}
				}else{
					controller.awaitingDisarmAck = true;
					controller.timeoutHandler.postDelayed(controller.disarmTimeoutTask,
							1500);
				}
				break;
			case 3:
				controller.currentFrame = CarStatusManager.getInstance()
						.keyPressFrame();
				controller.sendCount = 1;
			}
			// useTime counts hours, so "2" gives 2 × 3600 × 1000 = 7,200,000 ms; non-numeric text
			// makes parseLong throw.
			CountdownManager
					.getInstance()
					.setMillisInFuture(Long.parseLong(keyJson.getString("useTime"))* 3600L * 1000L)
					.setFinishCallback(new OverdueResetCallback(this)).start();
		} else {
			if(controller.debugLog){
				FileUtils.writeLog("requestKey:"+resultJson.getString("extMessage")+":"+controller.logDateFormat.format(new Date()));
			}
			if ("504".equals(resultJson.getString("errorCode"))) {
				// A 504 starts a new login only during auth step 2, using the stored checkCode,
				// vin and hostAddress, and returns without a toast. Any other 504 falls through to
				// the toast.
				if (controller.authStep == 2) {
					try {
						controller.login(controller.phone, PrefsUtils.getValue(controller.context, "checkCode", "").toString(),
										PrefsUtils.getValue(controller.context, "vin", "").toString(),
										PrefsUtils.getValue(controller.context, "hostAddress", "").toString(),
										controller.replyHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			}
			// This exact extMessage clears the stored bluetoothaddress before the toast is shown.
			if("无权限使用蓝牙钥匙".equals(resultJson.getString("extMessage"))){
				PrefsUtils.putValue(controller.context, "bluetoothaddress", "", "String");
			}
			Toast.makeText(controller.context, resultJson.getString("extMessage"),Toast.LENGTH_LONG).show();
		}
	}
}
