/*
 * Handles the server reply to a key request. A 200 reply is decrypted with the stored checkCode,
 * and its keyCount, useTime, key and phone index are saved to preferences and copied into
 * CarStatusManager. It then records the current time, sets isOverdue to true and starts a
 * countdown of useTime hours; when that countdown ends, OverdueCallback sets the flag back to
 * false. Errors post code 0 with extMessage, except a 504 during auth step 2, and the
 * no-permission message also clears the stored Bluetooth address.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpCallback;
import com.dorvavel.Utils.CountdownManager;
import com.dorvavel.Utils.CryptoUtils;
import com.dorvavel.Utils.FileUtils;
import com.dorvavel.Utils.PrefsUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

/**
 * 【请求认证回调】
 */
final class RequestKeyCallback implements HttpCallback {
    /**
     * Package-visible so that OverdueCallback can reach the context through this callback.
     */
    BleVehicleManager manager;
    RequestKeyCallback(BleVehicleManager bleVehicleManager,Handler handler) {
        this.manager=bleVehicleManager;
        this.handler=handler;
    }

    private final Handler handler;

    @Override
    public final void onFailure(HttpException error, String outStr) {
        manager.postResult(handler, 2, "网络异常");
    }

    @Override
    public final void onSuccess(ResponseInfo responseInfo) {
        JSONObject response = JSON.parseObject((String) responseInfo.result);
        System.out.println("getDeviceInfo_requestKey:"+response.toJSONString());
        if ("200".equals(response.getString("errorCode"))) {
            JSONObject decrypted = JSON.parseObject(
                    CryptoUtils.decrypt(
                            PrefsUtils.getValue(manager.context, "checkCode", "").toString(),
                            response.getString("body")).replace("\\", ""));
            PrefsUtils.putValue(manager.context, "keyCount", decrypted.getString("keyCount"),"String");
            PrefsUtils.putValue(manager.context, "useTime", decrypted.getString("useTime"), "String");
            PrefsUtils.putValue(manager.context, "key", decrypted.getString("key"), "String");
            // phoneIndex must have at least two characters. Its second character is parsed as a
            // number and lowered by one, so "A3" is stored as "2".
            PrefsUtils.putValue(manager.context, "phoneIndexNew", Integer.toString(Integer.parseInt(decrypted.getString("phoneIndex").substring(1,2)) - 1), "String");
            // CarStatusManager is filled with the values just saved, read back from preferences;
            // phoneInfo is an earlier stored value, because this method does not write it.
            CarStatusManager.getInstance().setSourceId(PrefsUtils.getValue(manager.context, "keyCount", "").toString());
            CarStatusManager.getInstance().setTargetId(PrefsUtils.getValue(manager.context, "useTime", "").toString());
            CarStatusManager.getInstance().setKey(PrefsUtils.getValue(manager.context, "key", "").toString());
            CarStatusManager.getInstance().setPhoneInfo(PrefsUtils.getValue(manager.context, "phoneInfo", "").toString());
            // The saved time uses logDateFormat, the same format as the log lines.
            PrefsUtils.putValue(manager.context, "currentTime", manager.logDateFormat.format(System.currentTimeMillis()), "String");
            // The countdown uses long arithmetic on useTime hours: useTime 24 gives 24 * 3600 *
            // 1000 = 86,400,000 ms before OverdueCallback sets this flag back to false.
            PrefsUtils.putValue(manager.context, "isOverdue", true, "Boolean");//是否失效
            //倒计时，通过time来判断是否过期
            CountdownManager.getInstance().setMillisInFuture(Long.parseLong(decrypted.getString("useTime")) * 3600 * 1000l).setFinishCallback(new OverdueCallback(this)).start();
            if (manager.debugLog) {
                // 日志中不写入蓝牙钥匙
                JSONObject logObj = (JSONObject) decrypted.clone();
                // The key is removed from the clone, so decrypted still holds it.
                logObj.remove("key");
                FileUtils.writeLog("requestKey获取keyCount:"+logObj.toJSONString() + ":" + manager.logDateFormat.format(new Date()));
            }
            // Code 1 is posted only after the key values, preferences and countdown are all in
            // place.
            manager.postResult(handler, 1, "SDK登录成功");
        } else {
            if (manager.debugLog) {
                FileUtils.writeLog("requestKey获取keyCount:"+response.getString("extMessage") + ":" + manager.logDateFormat.format(new Date()));
            }
            // A 504 during auth step 2 logs in again with the same handler and returns without
            // posting a result. Here the phone comes from manager.phone, not from preferences.
            if ("504".equals(response.getString("errorCode")) && manager.authStep == 2) {
                try {
                    manager.login(manager.phone,
                            PrefsUtils.getValue(manager.context,"checkCode","").toString(),
                            PrefsUtils.getValue(manager.context,"vin","").toString(),
                            PrefsUtils.getValue(manager.context,"hostAddress","").toString(), handler);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return;
            }
            // Only this exact message clears the saved bluetoothaddress before the error is
            // posted.
            if("无权限使用蓝牙钥匙".equals(response.getString("extMessage"))){
                PrefsUtils.putValue(manager.context,"bluetoothaddress","","String");
            }
            manager.postResult(handler, 0, response.getString("extMessage"));
        }
    }
}
