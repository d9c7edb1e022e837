/*
 * Handles the server's answer to a vehicle bind request. A 200 answer is decrypted with the stored
 * checkCode, and its bluetooth address, authCode, bindNo, cmd805, licenseNo, matchCode, sn and vin
 * are saved to preferences. Then, if a handler was given, the manager's outgoing frame is built
 * from cmd805 and code 11 is posted. Any other answer is logged when debugLog is set. A 504 while
 * manager.authStep is 2 triggers a fresh login from stored values; otherwise the pending frame
 * state is cleared and code 0 with the server's message is posted. A transport failure posts code
 * 2.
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

final class BindVehicleCallback implements HttpCallback {
    private BleVehicleManager manager;
    private final Handler handler;

    BindVehicleCallback(BleVehicleManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public final void onFailure(HttpException error, String message) {
        this.manager.postResult(this.handler, 2, "网络异常");
    }

    @Override
    public final void onSuccess(ResponseInfo info) {
        JSONObject content = JSON.parseObject((String) info.result);
        System.out.println("getDeviceInfo_BindBleVehicle" + content.toJSONString());
        StringBuilder logBuilder;
        if ("200".equals(content.getString("errorCode"))) {
            String result = CryptoUtils.decrypt(PrefsUtils.getValue(this.manager.context, "checkCode", "").toString(), content.getString("body"));
            result = result.replace("\\", "");
            JSONObject decrypted = JSON.parseObject(result);
            if (manager.debugLog) {
                // the decrypted payload carries authCode and matchCode, so it is not written to the log
                logBuilder = (new StringBuilder()).append("BindBleVehicle::");
                FileUtils.writeLog(logBuilder.append(manager.logDateFormat.format(new Date())).toString());
            }

            System.out.println("getDeviceInfo_BindBleVehicle:");
            // Each value is saved as a String under a fixed key. The 504 path below and the other
            // callbacks read values back by these same key names, so a renamed key would make
            // those reads return the empty default. The vin saved here replaces the one login
            // stored.
            PrefsUtils.putValue(this.manager.context, "bluetoothaddress", decrypted.get("btAddress"), "String");
            PrefsUtils.putValue(this.manager.context, "authCode", decrypted.get("authCode"), "String");
            PrefsUtils.putValue(this.manager.context, "bindNo", decrypted.get("bindNo"), "String");
            PrefsUtils.putValue(this.manager.context, "cmd805", decrypted.get("cmd805"), "String");
            PrefsUtils.putValue(this.manager.context, "licenseNo", decrypted.get("licenseNo"), "String");
            PrefsUtils.putValue(this.manager.context, "matchCode", decrypted.get("matchCode"), "String");
            PrefsUtils.putValue(this.manager.context, "sn", decrypted.get("sn"), "String");
            PrefsUtils.putValue(this.manager.context, "vin", decrypted.get("vin"), "String");
            // Device state is derived and code 11 posted only when a handler was given. cmd805 must
            // then be present, or toString() throws before code 11 is posted.
            if (handler != null) {
                // sendCount is reset to 1 before currentFrame is replaced, the same order
                // DeviceInfoRunnable uses for its query frame.
                this.manager.sendCount = 1;
                this.manager.currentFrame = CarStatusManager.getInstance().writeInfoFrame(decrypted.get("cmd805").toString());
                this.manager.postResult(this.handler, 11, "设备绑定成功");
            }
        } else {
            if (this.manager.debugLog) {
                logBuilder = (new StringBuilder()).append("BindBleVehicle::").append(content.getString("extMessage")).append(":").append("errorCode:").append(content.getString("errorCode")).append(":");
                FileUtils.writeLog(logBuilder.append(this.manager.logDateFormat.format(new Date())).toString());
            }

            // The relogin arguments all come from preferences, so they are whatever the last
            // successful login or bind saved, including the vin written by a bind.
            if ("504".equals(content.getString("errorCode")) && this.manager.authStep == 2) {
                try {
                    this.manager.login(PrefsUtils.getValue(this.manager.context, "phone", "").toString(), PrefsUtils.getValue(this.manager.context, "checkCode", "").toString(), PrefsUtils.getValue(this.manager.context, "vin", "").toString(), PrefsUtils.getValue(this.manager.context, "hostAddress", "").toString(), handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // On any other failure, lastFrame is emptied and isSucessWriteInfo is set to an
                // empty string before the error is reported. This happens even when there is no
                // handler to notify.
                this.manager.lastFrame = "";
                PrefsUtils.putValue(this.manager.context, "isSucessWriteInfo", "", "String");
                // Without a handler, the failure only clears state and is never reported.
                if (handler != null) {
                    this.manager.postResult(this.handler, 0, content.getString("extMessage"));
                }
            }
        }

    }
}
