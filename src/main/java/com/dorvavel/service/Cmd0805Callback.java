/*
 * Handles the server reply to a request for the 0805 command, and uses type to pick the next
 * manager step. A successful reply is decrypted with the stored checkCode, and its cmd805 value
 * becomes manager.pendingData and is cached under ssCMD0805. Type 1 then scans and type 2
 * generates a key. A network failure with type 1 falls back to the cached command, and a 504
 * during auth step 2 logs in again instead of reporting.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpCallback;
import com.dorvavel.Utils.CryptoUtils;
import com.dorvavel.Utils.FileUtils;
import com.dorvavel.Utils.PrefsUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

/**
 * 【获取0805指令回调】
 */
final class Cmd0805Callback implements HttpCallback {
    private BleVehicleManager manager;
    Cmd0805Callback(BleVehicleManager bleVehicleManager, int type, Handler handler) {
        this.manager=bleVehicleManager;
        this.type=type;
        this.resultHandler=handler;
    }

    /**
     * Selects the follow-up: 1 scans and 2 generates a key; any other value only caches the
     * command on success and posts nothing on failure.
     */
    private final int type;
    private final Handler resultHandler;

    @Override
    public final void onFailure(HttpException error, String outStr) {
        switch (type) {
            case 1:
                // A command cached by an earlier success lets a type 1 scan go ahead without the
                // server; with no cache, code 2 is posted with the network error text.
                if (!"".equals(PrefsUtils.getValue(manager.context, "ssCMD0805", "").toString())) {
                    manager.pendingData = PrefsUtils.getValue(manager.context, "ssCMD0805", "").toString();
                    manager.startScan();
                } else {
                    manager.postResult(resultHandler, 2, "网络异常");
                }
                break;

            case 2:
                manager.postResult(resultHandler, 2, "网络异常");
                break;

            default:
                break;
        }
    }

    @Override
    public final void onSuccess(ResponseInfo responseInfo) {
        JSONObject response = JSON.parseObject((String) responseInfo.result);
        if ("200".equals(response.getString("errorCode"))) {
            // The body is decrypted with the checkCode saved in preferences, so that value must be
            // stored before this reply arrives.
            JSONObject decrypted = JSONObject.parseObject(CryptoUtils.decrypt(
                    PrefsUtils.getValue(manager.context, "checkCode", "").toString(),
                    response.getString("body")).replace("\\", ""));
            manager.pendingData = decrypted.get("cmd805").toString();
            PrefsUtils.putValue(manager.context, "ssCMD0805", manager.pendingData,"String");
            switch (type) {
                case 1:
                    // autoReconnect is set before startScan, so the scan starts with it already
                    // true.
                    manager.autoReconnect=true;
                    manager.startScan();
                    break;
                case 2:
                    manager.genKeyAsync(PrefsUtils.getValue(manager.context,"hostAddress","").toString(),resultHandler);
                    break;
                default:
                    break;
            }
            if (manager.debugLog) {
                FileUtils.writeLog("get0805CMD:" + decrypted.toJSONString() + ":" + manager.logDateFormat.format(new Date()));
            }

        } else {
            if (manager.debugLog) {
                FileUtils.writeLog("get0805CMD:" + response.getString("extMessage") + ":" + manager.logDateFormat.format(new Date()));
            }
            // A 504 during auth step 2 runs login again with the stored phone, checkCode, vin and
            // hostAddress and the same handler, and posts nothing here; any other error posts code
            // 0 with extMessage.
            if ("504".equals(response.getString("errorCode")) && manager.authStep == 2) {
                try {
                    manager.login(PrefsUtils.getValue(manager.context,"phone","").toString(),
                            PrefsUtils.getValue(manager.context,"checkCode","").toString(),
                            PrefsUtils.getValue(manager.context,"vin","").toString(),
                            PrefsUtils.getValue(manager.context,"hostAddress","").toString(), resultHandler);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            } else {
                manager.postResult(resultHandler, 0, response.getString("extMessage"));
            }
        }
    }
}
