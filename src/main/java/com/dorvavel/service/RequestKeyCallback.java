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
    BleVehicleManager service;
    /**
     * Results reach the handler as 1 on success, 0 with the server's extMessage on a rejected
     * request, and 2 on a network failure.
     */
    RequestKeyCallback(BleVehicleManager bleVehicleManager,Handler handler) {
        this.service=bleVehicleManager;
        this.handler=handler;
    }

    private final Handler handler;

    @Override
    public final void onFailure(HttpException error, String outStr) {
        service.postResult(handler, 2, "网络异常");
    }

    @Override
    public final void onSuccess(ResponseInfo responseInfo) {
        JSONObject o = JSON.parseObject((String) responseInfo.result);
        System.out.println("getDeviceInfo_requestKey:"+o.toJSONString());
        if ("200".equals(o.getString("errorCode"))) {
            // The body is decrypted with the stored checkCode. Backslashes are stripped before the
            // text is parsed as JSON.
            JSONObject obj = JSON.parseObject(
                    CryptoUtils.decrypt(
                            PrefsUtils.getValue(service.context, "checkCode", "").toString(),
                            o.getString("body")).replace("\\", ""));
            PrefsUtils.putValue(service.context, "keyCount", obj.getString("keyCount"),"String");
            PrefsUtils.putValue(service.context, "useTime", obj.getString("useTime"), "String");
            PrefsUtils.putValue(service.context, "key", obj.getString("key"), "String");
            // Stores the second character of phoneIndex minus one, so "03" gives 3 - 1 = 2. This
            // throws if phoneIndex is shorter than two characters or that character is not a
            // digit.
            PrefsUtils.putValue(service.context, "phoneIndexNew", Integer.toString(Integer.parseInt(obj.getString("phoneIndex").substring(1,2)) - 1), "String");
            // The values are read back from preferences, so CarStatusManager gets exactly what was
            // just stored. phoneInfo is not written by this callback.
            CarStatusManager.getInstance().setUserName(PrefsUtils.getValue(service.context, "keyCount", "").toString());
            CarStatusManager.getInstance().setPassword(PrefsUtils.getValue(service.context, "useTime", "").toString());
            CarStatusManager.getInstance().setAddress(PrefsUtils.getValue(service.context, "key", "").toString());
            CarStatusManager.getInstance().setPin(PrefsUtils.getValue(service.context, "phoneInfo", "").toString());
            PrefsUtils.putValue(service.context, "currentTime", service.logDateFormat.format(System.currentTimeMillis()), "String");
            // isOverdue stays true until OverdueCallback sets it false. The countdown treats
            // useTime as hours, so "24" gives 24 * 3600 * 1000 = 86,400,000 ms.
            PrefsUtils.putValue(service.context, "isOverdue", true, "Boolean");//是否失效
            //倒计时，通过time来判断是否过期
            CountdownManager.getInstance().setMillisInFuture(Long.parseLong(obj.getString("useTime")) * 3600 * 1000l).setFinishCallback(new OverdueCallback(this)).start();
            if (service.debugLog) {
                // 日志中不写入蓝牙钥匙
                JSONObject logObj = (JSONObject) obj.clone();
                // The key is removed from the clone, so obj still holds it.
                logObj.remove("key");
                FileUtils.writeLog("requestKey获取keyCount:"+logObj.toJSONString() + ":" + service.logDateFormat.format(new Date()));
            }
            service.postResult(handler, 1, "SDK登录成功");
        } else {
            if (service.debugLog) {
                FileUtils.writeLog("requestKey获取keyCount:"+o.getString("extMessage") + ":" + service.logDateFormat.format(new Date()));
            }
            // A 504 during auth step 2 logs in again with the same handler and returns without
            // posting a result. Here the phone comes from service.phone, not from preferences.
            if ("504".equals(o.getString("errorCode")) && service.authStep == 2) {
                try {
                    service.login(service.phone,
                            PrefsUtils.getValue(service.context,"checkCode","").toString(),
                            PrefsUtils.getValue(service.context,"vin","").toString(),
                            PrefsUtils.getValue(service.context,"hostAddress","").toString(), handler);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return;
            }
            // Matches the exact message text. The stored bluetoothaddress is cleared before the
            // failure is reported.
            if("无权限使用蓝牙钥匙".equals(o.getString("extMessage"))){
                PrefsUtils.putValue(service.context,"bluetoothaddress","","String");
            }
            service.postResult(handler, 0, o.getString("extMessage"));
        }
    }
}
