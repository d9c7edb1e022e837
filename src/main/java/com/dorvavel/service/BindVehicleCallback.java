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

/**
 * Handles the bind response. Success stores the device fields and reports code 11. A 504 in
 * authStep 2 logs in again. Any other error clears progress and reports code 0.
 */
final class BindVehicleCallback implements HttpCallback {
    private BleVehicleManager sdkContext;
    private final Handler handler;

    BindVehicleCallback(BleVehicleManager manager, Handler handler) {
        this.sdkContext = manager;
        this.handler = handler;
    }

    @Override
    public final void onFailure(HttpException error, String message) {
        // A network failure reports code 2 and nothing retries.
        this.sdkContext.postResult(this.handler, 2, "网络异常");
    }

    @Override
    public final void onSuccess(ResponseInfo info) {
        JSONObject content = JSON.parseObject((String) info.result);
        System.out.println("getDeviceInfo_BindBleVehicle" + content.toJSONString());
        StringBuilder logBuilder;
        if ("200".equals(content.getString("errorCode"))) {
            // Decrypted with the checkCode saved at login. Backslashes are then removed so the
            // result parses as JSON.
            String result = CryptoUtils.decrypt(PrefsUtils.getValue(this.sdkContext.context, "checkCode", "").toString(), content.getString("body"));
            result = result.replace("\\", "");
            JSONObject et = JSON.parseObject(result);
            if (sdkContext.debugLog) {
                // the decrypted payload carries authCode and matchCode, so it is not written to the log
                logBuilder = (new StringBuilder()).append("BindBleVehicle::");
                FileUtils.writeLog(logBuilder.append(sdkContext.logDateFormat.format(new Date())).toString());
            }

            System.out.println("getDeviceInfo_BindBleVehicle:");
            // Each field is stored as received. A missing key reaches putValue as null.
            PrefsUtils.putValue(this.sdkContext.context, "bluetoothaddress", et.get("btAddress"), "String");
            PrefsUtils.putValue(this.sdkContext.context, "authCode", et.get("authCode"), "String");
            PrefsUtils.putValue(this.sdkContext.context, "bindNo", et.get("bindNo"), "String");
            PrefsUtils.putValue(this.sdkContext.context, "cmd805", et.get("cmd805"), "String");
            PrefsUtils.putValue(this.sdkContext.context, "licenseNo", et.get("licenseNo"), "String");
            PrefsUtils.putValue(this.sdkContext.context, "matchCode", et.get("matchCode"), "String");
            PrefsUtils.putValue(this.sdkContext.context, "sn", et.get("sn"), "String");
            PrefsUtils.putValue(this.sdkContext.context, "vin", et.get("vin"), "String");
            // Device state is derived and code 11 posted only when a handler was given. cmd805 must
            // then be present, or toString() throws before code 11 is posted.
            if (handler != null) {
                this.sdkContext.mode = 1;
                this.sdkContext.currentState = CarStatusManager.getInstance().getDeviceField(et.get("cmd805").toString());
                this.sdkContext.postResult(this.handler, 11, "设备绑定成功");
            }
        } else {
            if (this.sdkContext.debugLog) {
                logBuilder = (new StringBuilder()).append("BindBleVehicle::").append(content.getString("extMessage")).append(":").append("errorCode:").append(content.getString("errorCode")).append(":");
                FileUtils.writeLog(logBuilder.append(this.sdkContext.logDateFormat.format(new Date())).toString());
            }

            // A 504 triggers re-login only in authStep 2, using the stored phone, checkCode, vin
            // and host. An exception from login is only printed, and the caller gets no result.
            if ("504".equals(content.getString("errorCode")) && this.sdkContext.authStep == 2) {
                try {
                    this.sdkContext.login(PrefsUtils.getValue(this.sdkContext.context, "phone", "").toString(), PrefsUtils.getValue(this.sdkContext.context, "checkCode", "").toString(), PrefsUtils.getValue(this.sdkContext.context, "vin", "").toString(), PrefsUtils.getValue(this.sdkContext.context, "hostAddress", "").toString(), handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other error clears lastFrame and the isSucessWriteInfo flag. Code 0 is
                // reported only when a handler exists.
                this.sdkContext.lastFrame = "";
                PrefsUtils.putValue(this.sdkContext.context, "isSucessWriteInfo", "", "String");
                if (handler != null) {
                    this.sdkContext.postResult(this.handler, 0, content.getString("extMessage"));
                }
            }
        }

    }
}
