/*
 * Handles the server reply to a request that releases Bluetooth authorization, and reports the
 * outcome to the given handler. A 200 errorCode posts code 1 with a success message, a network
 * failure posts code 2, and any other error posts code 0 with the server's extMessage. A 504 while
 * manager.authStep is 2 instead logs in again with the credentials stored in preferences.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpCallback;
import com.dorvavel.Utils.FileUtils;
import com.dorvavel.Utils.PrefsUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

/**
 * 【解除蓝牙授权回调】
 */
final class ReleaseAuthCallback implements HttpCallback {
    private BleVehicleManager manager;
    ReleaseAuthCallback(BleVehicleManager bleVehicleManager,Handler handler) {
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
        if ("200".equals(response.getString("errorCode"))) {
            if (manager.debugLog) {
                FileUtils.writeLog("releaseAuthBLE:" + response.toJSONString() + ":" + manager.logDateFormat.format(new Date()));
            }
            manager.postResult(handler, 1, "解除授权成功！");
        } else {
            if (manager.debugLog) {
                FileUtils.writeLog("releaseAuthBLE:" + response.getString("extMessage") + ":" + manager.logDateFormat.format(new Date()));
            }
            if ("504".equals(response.getString("errorCode")) && manager.authStep == 2) {
                // An exception thrown by login is only printed, so in that case the caller's
                // handler gets nothing.
                try {
                    // The same handler is passed on to login, and the return below keeps code 0
                    // from also being posted.
                    manager.login(PrefsUtils.getValue(manager.context,"phone","").toString(),
                            PrefsUtils.getValue(manager.context,"checkCode","").toString(),
                            PrefsUtils.getValue(manager.context,"vin","").toString(),
                            PrefsUtils.getValue(manager.context,"hostAddress","").toString(), handler);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return;
            }
            manager.postResult(handler, 0, response.getString("extMessage"));
        }
    }
}
